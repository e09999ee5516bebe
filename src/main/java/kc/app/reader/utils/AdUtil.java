package kc.app.reader.utils;

import android.os.Bundle;

import com.pixplicity.easyprefs.library.Prefs;

public class AdUtil {

    public static String READ_COUNTER_KEY = "read_counter";
    public static Integer JUMP_AMOUNT = 2;

    public static Bundle getAdmobAdapterExtras() {
        Bundle extras = new Bundle();
        // The "npa" extra is added only when consent was filled and the user chose non-personalized
        // ads ("npa" preference true). Otherwise the Bundle is empty.
        if (Prefs.getBoolean("consent_filled", false) && Prefs.getBoolean("npa", false)) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    /**
     * The first call stores 0 and returns true. After that, it returns true when counter+1 is a
     * multiple of JUMP_AMOUNT. With 2: stored -1 gives true, 0 gives false, 1 gives true.
     */
    public static Boolean showFullscrenAd() {
        Long counter = Prefs.getLong(READ_COUNTER_KEY, -1);
        if(counter == -1) {
            Prefs.putLong(READ_COUNTER_KEY, 0);
            return true;
        } else {
            if((counter + 1) % JUMP_AMOUNT == 0) {
                Prefs.putLong(READ_COUNTER_KEY, counter + 1);
                return true;
            }
        }

        Prefs.putLong(READ_COUNTER_KEY, counter + 1);
        return false;
    }
}
