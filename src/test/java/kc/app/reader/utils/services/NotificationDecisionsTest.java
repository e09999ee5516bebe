/*
 * Checks which pushes NotificationDecisions lets through. A push is shown when its extra data is
 * "verified" or its title matches a stored favourite's comic title, as "Frost Knight Chapter 4"
 * does for "Frost Knight". Every push is hidden once "disable_notifications" is on. A true return
 * from onNotificationProcessing keeps OneSignal from displaying the push, so the helper's result
 * reads as suppressed.
 */
package kc.app.reader.utils.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import kc.app.reader.Komikcast;
import kc.app.reader.db.Favorite;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDecisionsTest {

    private final NotificationDecisions service = Robolectric.buildService(NotificationDecisions.class).create().get();

    private boolean suppressed(String title, String komikcast) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.title = title;
        result.payload.body = "New chapter out now";
        // A null komikcast leaves additionalData null, which is the case of a push without extra
        // data.
        result.payload.additionalData = komikcast == null ? null : new JSONObject().put("komikcast", komikcast);
        return service.onNotificationProcessing(result);
    }

    @Test
    public void pushIsShownOnlyWhenVerifiedOrAboutAFavouriteAndNeverWhenDisabled() throws Exception {
        assertTrue(suppressed("Frost Knight Chapter 4", null));
        assertFalse(suppressed("Server news", "verified"));
        assertTrue(suppressed("Server news", "unverified"));

        ((Komikcast) RuntimeEnvironment.getApplication()).getDaoSession().getFavoriteDao()
                .insert(new Favorite(null, "", "frost-knight", "Frost Knight", "", ""));
        assertFalse(suppressed("Frost Knight Chapter 4", null));
        // An "unverified" tag does not block a push about a favourite.
        assertFalse(suppressed("Frost Knight Chapter 4", "unverified"));
        assertTrue(suppressed("Golden River Chapter 3", null));
        // A push without a title is hidden even when a favourite is stored.
        assertTrue(suppressed(null, null));
        ((Komikcast) RuntimeEnvironment.getApplication()).getDaoSession().getFavoriteDao()
                .insert(new Favorite(null, "", "untitled", null, "", ""));
        // A favourite whose comic title is null must not make unrelated titles match.
        assertTrue(suppressed("Golden River Chapter 3", null));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disable_notifications", true).commit();
        // Once notifications are disabled, even a verified push is hidden.
        assertTrue(suppressed("Server news", "verified"));
        assertTrue(suppressed("Frost Knight Chapter 4", null));
    }
}
