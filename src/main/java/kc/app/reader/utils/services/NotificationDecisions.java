package kc.app.reader.utils.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.List;

import kc.app.reader.Komikcast;
import kc.app.reader.db.Favorite;

public class NotificationDecisions extends NotificationExtenderService {
    // Returning true suppresses the notification, false lets it be displayed.
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.d("APPNOTIF", receivedResult.payload.body);
        // This preference wins over everything, including payloads marked verified.
        if (preferences.getBoolean("disable_notifications", false)) {
            Log.d("APPNOTIF", "Notification Disabled");
            return true;
        } else {
            // A missing "komikcast" key or absent additionalData throws here; the exception is
            // only logged, and the favorites check below still decides.
            try {
                Log.d("APPNOTIF", receivedResult.payload.additionalData.getString("komikcast"));
                if (receivedResult.payload.additionalData.getString("komikcast").equals("verified")) {
                    Log.d("APPNOTIF", "onNotificationProcessing: Found");
                    return false;
                } else {
                    Log.d("APPNOTIF", "onNotificationProcessing: Fail");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Show the notification only if its title mentions a favorited comic
            List<Favorite> favorite = ((Komikcast)getApplication()).getDaoSession().getFavoriteDao().queryBuilder().list();
            for (int i=0; i< favorite.size();i++) {
                // Case-sensitive substring match, so any favorite whose title appears anywhere in
                // the notification title lets it through.
                // A push without a title, or a favorite without one, matches nothing.
                if (receivedResult.payload.title != null && favorite.get(i).getComicTitle() != null
                        && receivedResult.payload.title.contains(favorite.get(i).getComicTitle())) {
                    Log.d("APPNOTIF", "onNotificationProcessing: Found");
                    return false;
                }
            }
        }
        // Reached when no favorite matches, including when there are no favorites.
        return true;
    }
}
