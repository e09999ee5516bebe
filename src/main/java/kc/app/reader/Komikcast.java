/*
 * Sets up the services the rest of the app shares, once per process. onCreate opens the local
 * greenDAO database through DatabaseUpgradeHelper and keeps one DaoSession that activities get
 * from getDaoSession. It then starts mobile ads when BuildConfig.ADS is set, configures Prefs and
 * starts OneSignal. A private handler, registered for both activity lifecycle and component
 * callbacks, logs events, cancels the tracked notifications when MainActivity is destroyed, and
 * passes memory trim levels to Glide.
 */
package kc.app.reader;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.pixplicity.easyprefs.library.Prefs;

import kc.app.reader.db.DaoMaster;
import kc.app.reader.db.DaoSession;
import kc.app.reader.utils.DatabaseUpgradeHelper;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.database.Database;

public class Komikcast extends MultiDexApplication {

    /**
     * Set at the start of onCreate; the handler uses it to reach Glide.
     */
    private Context mContext;
    /**
     * A single session shared by every caller, created before any activity can ask for it.
     */
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        DatabaseUpgradeHelper mOpenHelper = new DatabaseUpgradeHelper(this, "komikcast_dao.db");
        Database db = mOpenHelper.getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();

        if (BuildConfig.ADS) {
            MobileAds.initialize(this, getString(R.string.admob_application_id));
        }

        // Shared preferences are private to the app and named after the package.
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // Notifications that arrive while the app is open still show as system notifications, and
        // the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // One instance serves both registrations, so activity events and memory events reach the
        // same object.
        AppLifeCycleHandler lifeCycleHandler = new AppLifeCycleHandler();
        registerActivityLifecycleCallbacks(lifeCycleHandler);
        registerComponentCallbacks(lifeCycleHandler);
    }

    public DaoSession getDaoSession() { return mDaoSession; }

    private class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

        /** Activity Lifecycle Callbacks **/
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Logger.d("LIFECYCLER", "onActivityCreated");
        }
        @Override
        public void onActivityStarted(Activity activity) {
            Logger.d("LIFECYCLER", "onActivityStarted");
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d("LIFECYCLER", "onActivityResumed");
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d("LIFECYCLER", "onActivityPaused");
        }
        @Override
        public void onActivityStopped(Activity activity) {
            Logger.d("LIFECYCLER", "onActivityStopped");
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Logger.d("LIFECYCLER", "onActivitySaveInstance");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.d("LIFECYCLER", "onActivityDestroyed");
            Logger.d("LIFECYCLER", activity.getLocalClassName());
            // Compares exact classes, so only MainActivity itself triggers the cleanup and a
            // subclass would not.
            if(activity.getClass().equals(MainActivity.class)){
                Logger.d("LIFECYCLER", "SAME!");
                // Cancels each id in the list but leaves the list as it is.
                for (int id : Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID) {
                    Logger.d("LIFECYCLER","Removing " + id);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);
                }
            }
        }

        /** Android Component Callbacks **/
        @Override
        public void onTrimMemory(int level) {
            Logger.d("LIFECYCLER", "onTrimMemory");
            // Glide decides from the level how much of its memory cache to release.
            Glide.get(mContext).trimMemory(level);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            Logger.d("LIFECYCLER", "onConfigChanged");
        }

        @Override
        public void onLowMemory() {
            Logger.d("LIFECYCLER", "onLowMemory");
        }
    }
}
