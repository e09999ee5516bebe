/*
 * Posts favorite and download notices through one notification channel. Each show method first
 * calls createChannels, which registers the channel on API 26 and above, then builds the notice
 * for the running API level. Both post it through a statically cached NotificationManager. They
 * share id 100, so each new notice replaces the one before.
 */
package kc.app.reader.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.R;

public class Notifications {

    /**
     * This one channel id is also used for download notices.
     */
    public static final String FAVORITE_CHANNEL_ID = "app.komikcast.androidreader.NOTIFICATIONS";
    public static final String FAVORITE_CHANNEL_NAME = "Notifications";

    public static List<Integer> CURRENT_RUNNING_NOTIFICATIONS_ID = new ArrayList<>();

    /**
     * Cached on first use; later calls ignore their context.
     */
    private static NotificationManager mManager;

    public static void createChannels(Context context) {
        // Channels only exist from API 26; on older versions nothing is registered and the
        // builders below take no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            NotificationChannel androidChannel = new NotificationChannel(FAVORITE_CHANNEL_ID,
                    FAVORITE_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this channel
            androidChannel.setLightColor(Color.BLUE);
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Registering an id that already exists does not reset the user's settings for it, so
            // the repeated calls from the show methods change nothing after the first.
            getManager(context).createNotificationChannel(androidChannel);
        }
    }

    public static NotificationManager getManager(Context context) {
        if (mManager == null) {
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public static void showFavouriteAddedRemoved(Context context, String name, Boolean isAdded) {
        createChannels(context);
        // Example: name "Naruto" with isAdded false gives "Naruto has been removed from your
        // Favorite list".
        String text = name + " has been "+ (isAdded ? "added" : "removed") + " from your Favorite list";
        Notification.Builder notificationBuilder = null;
        // On API 26 and above the builder must name the channel, or the notice is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder =
                    new Notification.Builder(context, FAVORITE_CHANNEL_ID)
                            .setContentTitle("Komikcast Favourite")
                            .setContentText(text)
                            .setSmallIcon(R.drawable.ic_star_white_24dp)
                            .setAutoCancel(true);
        } else {
            notificationBuilder =
                    new Notification.Builder(context)
                            .setContentTitle("Komikcast Favourite")
                            .setContentText(text)
                            .setSmallIcon(R.drawable.ic_star_white_24dp)
                            .setAutoCancel(true);
        }

        Logger.d("APP","Notification!");
        // Fixed id 100, shared with showDownloadAddedRemoved, so a download notice replaces a
        // favorite notice still on screen.
        getManager(context).notify(
                100,
                notificationBuilder.build()
        );
    }

    /**
     * Same flow as showFavouriteAddedRemoved, with download text and icon, on the same channel and
     * with the same id.
     */
    public static void showDownloadAddedRemoved(Context context, String name, Boolean isAdded) {
        createChannels(context);
        String text = name + " has been "+ (isAdded ? "added" : "removed") + " from your Download list";
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder =
                    new Notification.Builder(context, FAVORITE_CHANNEL_ID)
                            .setContentTitle("Komikcast Download")
                            .setContentText(text)
                            .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
                            .setAutoCancel(true);
        } else {
            notificationBuilder =
                    new Notification.Builder(context)
                            .setContentTitle("Komikcast Download")
                            .setContentText(text)
                            .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
                            .setAutoCancel(true);
        }

        Logger.d("APP","Notification!");
        getManager(context).notify(
                100,
                notificationBuilder.build()
        );
    }
}
