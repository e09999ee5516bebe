/*
 * Covers two app-wide lifecycle hooks. Destroying MainActivity cancels the notifications whose ids
 * are listed in Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID and leaves the others. A
 * memory-trim callback on the Application empties Glide's bitmap pool.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.Arrays;

import kc.app.reader.utils.Notifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends AppTestBase {

    @Test
    public void closingMainActivityCancelsRunningDownloadNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The id list is static and outlives a single test, so it is reset here and again in the
        // finally block.
        Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.clear();
        Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.addAll(Arrays.asList(7, 8));
        try {
            // Ids 7 and 8 are registered as running and 100 is not, so after MainActivity is
            // destroyed only 100 should remain.
            for (int id : new int[]{7, 8, 100}) {
                manager.notify(id, new Notification.Builder(app, Notifications.FAVORITE_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_cloud_download_black_24dp).build());
            }
            // Destroying a different activity must leave all three notifications in place.
            Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
            assertEquals(3, shadowOf(manager).size());
            main.pause().stop().destroy();
            assertEquals(1, shadowOf(manager).size());
            assertNotNull(shadowOf(manager).getNotification(100));
        } finally {
            Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.clear();
        }
    }

    @Test
    public void memoryTrimReachesGlide() {
        Application app = RuntimeEnvironment.getApplication();
        BitmapPool pool = Glide.get(app).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        // The pool hands back the very instance that was put, so the later not-same check shows
        // that the trim emptied it.
        assertSame(bitmap, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));
        pool.put(bitmap);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNotSame(bitmap, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));
    }
}
