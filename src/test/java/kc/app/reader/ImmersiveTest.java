/*
 * Checks that the reader's button2 switches the window into sticky immersive mode with the action
 * bar hidden, and that a second click restores both.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveTest {

    @Test
    public void buttonTogglesImmersiveFlagsAndActionBar() {
        ReaderImmersiveVerticalActivity activity = Robolectric.buildActivity(ReaderImmersiveVerticalActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Mask of the three flags that immersive mode sets; the asserts AND with it, so any other
        // visibility bits on the decor view are ignored.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertTrue(activity.getSupportActionBar().isShowing());
        activity.findViewById(R.id.button2).performClick();
        // Runs any main-looper tasks the click posted before the flags and the action bar are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility() & immersive);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
