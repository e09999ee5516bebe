/*
 * Checks the main screen's navigation drawer. Each of two link items starts an ACTION_VIEW intent
 * for its own address and leaves the drawer closed. Back first closes an open drawer and finishes
 * the activity only on a second press.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DrawerTest extends AppTestBase {

    /** Runs the drawer's slide to its end, as frames on a device would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of main-looper time, and computeScroll after each
        // step advances the drawer's slide so that the open or close completes before isDrawerOpen
        // is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerLinksOpenAndCloseTheDrawerAndBackClosesItFirst() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.drawerAbout, R.id.drawerRateUs};
        String[] urls = {"https://comic-reader.example/", "https://play.google.com/store/apps/details?id=kc.app.reader.lite"};
        for (int i = 0; i < 2; i++) {
            drawer.openDrawer(GravityCompat.START);
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // The loop just above drained intents left from earlier steps, so the next read
            // returns the one this item starts.
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // With the drawer open, Back only closes it and leaves the activity running; the second
        // Back finishes it.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
