/*
 * Drives MainActivity end to end: the launch layout and tab switching, the splash screen it starts
 * on a fresh launch, the ad-consent flow, and the server-sent system message shown as a snackbar.
 * Most checks build a new activity through launch(), which uses the same launcher intent the home
 * screen would send. State that carries between launches lives in Prefs ("dismiss_message", "npa",
 * "consent_filled") and in the ConsentInformation singleton. The steps inside each test therefore
 * depend on running in the order written.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pixplicity.easyprefs.library.Prefs;

import java.time.Duration;

import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.fragments.HomeFragment;
import kc.app.reader.fragments.RecentFragment;
import kc.app.reader.utils.AdUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    /** Starts the app as the launcher does. */
    static MainActivity launch() {
        // Asks the package manager for the app's own launch intent, so the activity is started
        // with the launcher's action and category.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Text of view id in the row the list's own adapter binds for pos. */
    static String text(RecyclerView rv, int pos, int id) {
        RecyclerView.Adapter a = rv.getAdapter();
        // Creates the holder for the row's own view type, so an adapter with several layouts
        // returns the layout that pos actually uses; the row is bound off-screen and need not be
        // laid out.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Lets pending answers arrive (for checks that nothing showed). */
    static void settle() throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps, about half a second, give background answers
        // time to post their results; a fixed wait is used because the checks that follow expect
        // nothing to appear.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void startShowsMainScreenAndSplashClosesItself() {
        MainActivity activity = launch();

        FavoriteDao dao = ((Komikcast) activity.getApplication()).getDaoSession().getFavoriteDao();
        // Inserting and counting one favourite proves the application's DAO session is usable
        // before the UI checks.
        dao.insert(new Favorite(null, "t", "azure-blade", "Azure Blade", null, null));
        assertEquals(1, dao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq("azure-blade")).count());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("About", drawer.getItem(0).getTitle().toString());
        BottomNavigationView bottom = activity.findViewById(R.id.mainBottomNavigation);
        // The bottom menu must hold exactly these four titles in this order.
        String[] tabs = {"Home", "History", "Favourites", "Downloads"};
        assertEquals(tabs.length, bottom.getMenu().size());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], bottom.getMenu().getItem(i).getTitle().toString());
        }
        assertEquals(R.id.bottom_menu_home, bottom.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        // The same MenuItem object is kept across tab switches, so its later visibility reflects
        // what each fragment sets.
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        bottom.findViewById(R.id.bottom_menu_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof RecentFragment);
        assertEquals(R.id.bottom_menu_history, bottom.getSelectedItemId());
        // The history tab hides both the search and filter actions.
        assertFalse(search.isVisible() || toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        bottom.findViewById(R.id.bottom_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        assertTrue(search.isVisible());

        // The launch queued a SplashScreenActivity start; it is taken here, which leaves the queue
        // empty for the rotation check.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        SplashScreenActivity screen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // After 1000 ms the splash is still open and after 1600 ms it is finishing, so its timer
        // ends in between; the main activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isFinishing());
        assertFalse(activity.isFinishing());

        // A rotation recreates the screen without a second splash.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        // The first splash intent was already taken above, so this one comes from the newly built
        // instance; recreating that instance afterwards queues nothing.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rotated.recreate();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentFormShowsAndChosenStatusReachesAdRequests() {
        MainActivity first = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // With no "consent_filled" flag stored, launching shows the consent form.
        assertTrue(first.consentForm.isShowing());

        // Marks consent as given, so the next launch reads the stored status instead of asking
        // again.
        Prefs.putBoolean("consent_filled", true);
        ConsentInformation.getInstance(first).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // NON_PERSONALIZED is saved as the "npa" pref and turned into the ad extra npa = "1".
        assertTrue(Prefs.getBoolean("npa", false));
        assertEquals("1", AdUtil.getAdmobAdapterExtras().getString("npa"));

        ConsentInformation.getInstance(first).setConsentStatus(ConsentStatus.PERSONALIZED);
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // With PERSONALIZED, no extras are added at all.
        assertTrue(AdUtil.getAdmobAdapterExtras().isEmpty());
        // Puts the consent singleton back to UNKNOWN so the status chosen here does not reach
        // later launches.
        ConsentInformation.getInstance(first).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @Test
    public void systemMessageDismissDetailsAndDisabled() throws Exception {
        String welcome = "Welcome to the reader! New chapters every week.";
        MainActivity first = launch();
        waitFor(() -> first.findViewById(R.id.snackbar_text) != null);
        assertEquals(welcome, ((TextView) first.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = first.findViewById(R.id.snackbar_action);
        assertEquals("Dismiss", action.getText().toString());
        // Dismiss stores the message text in a JSON array under "dismiss_message", which the next
        // launch reads to skip that message.
        action.performClick();
        assertEquals("[\"" + welcome + "\"]", Prefs.getString("dismiss_message", null));

        MainActivity second = launch();
        // settle is used because the check is that no snackbar appears.
        settle();
        assertNull(second.findViewById(R.id.snackbar_text));

        String url = "https://news.example.org/2024/reader-news-and-updates";
        // A message with a link gets a Details action instead of Dismiss.
        api.setSystemMessage(true, "Big news", url);
        MainActivity third = launch();
        waitFor(() -> third.findViewById(R.id.snackbar_action) != null);
        TextView details = third.findViewById(R.id.snackbar_action);
        assertEquals("Details", details.getText().toString());
        details.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows only the first 36 characters of the link, followed by "...".
        assertEquals("You will redirected to " + url.substring(0, 36) + "...\n\n Are you sure?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Don't show me again", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // "Don't show me again" appends this title to the stored array after the welcome text.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"" + welcome + "\",\"Big news\"]", Prefs.getString("dismiss_message", null));

        // A message flagged as disabled is not shown, even though its text was never dismissed.
        api.setSystemMessage(false, "Hidden news", "");
        MainActivity fourth = launch();
        settle();
        assertNull(fourth.findViewById(R.id.snackbar_text));
    }
}
