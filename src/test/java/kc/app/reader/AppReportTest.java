/*
 * Drives the app report sheet end to end on MainActivity. An empty message is refused locally with
 * the "required" toast. A real message is sent with device and OS details, closes the sheet and is
 * recorded by the test API. Later sends that fail, through whitespace-only text or a server path
 * that does not exist, show the "failed" toast, keep the sheet open and re-enable the button,
 * including when the sheet is dismissed while the request is still running.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppReportTest extends AppTestBase {

    /**
     * Fires the drawer's report item, then drains the main looper so the dialog tagged "AppReport"
     * is committed and has a view to return.
     */
    private static View openSheet(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawerReport, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AppReport")).getView();
    }

    @Test
    public void reportSheetRefusesEmptySendsAndHandlesFailure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main);
        View send = sheet.findViewById(R.id.send_report);
        send.performClick();
        assertEquals(main.getString(R.string.feedback_required), ShadowToast.getTextOfLatestToast());
        // The button stays enabled because the empty check stops the send before any request
        // starts.
        assertTrue(send.isEnabled());

        ((EditText) sheet.findViewById(R.id.feedback_chapter)).setText("Pages load slowly");
        send.performClick();
        // The button is disabled as soon as a send starts, before any response.
        assertFalse(send.isEnabled());
        // The sheet closing is the sign that the success response has been handled.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AppReport") == null);
        assertEquals(main.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> report = api.reports().get(0);
        assertEquals("app", report.get("kind"));
        // Device and OS are filled from Build, so the expected values are read the same way.
        assertEquals(Build.DEVICE, report.get("device"));
        assertEquals(Build.VERSION.RELEASE, report.get("os"));
        assertEquals("Pages load slowly", report.get("message"));

        // A new sheet is opened because the successful send closed the first one.
        sheet = openSheet(main);
        View send2 = sheet.findViewById(R.id.send_report);
        ((EditText) sheet.findViewById(R.id.feedback_chapter)).setText("   ");
        send2.performClick();
        waitFor(send2::isEnabled);
        // Whitespace-only text gets past the "required" check but the send still fails, so the
        // sheet stays open.
        assertEquals(main.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AppReport") != null);
        // Still one report: the whitespace-only send was not recorded.
        assertEquals(1, api.reports().size());

        // A server error fails the send too, also when the sheet was closed before it came.
        System.setProperty("api.url", api.baseUrl() + "missing/");
        ShadowToast.reset();
        // RetrofitClient reads "api.url" each time it builds a client, so this send goes to the
        // path that does not exist.
        send2.performClick();
        waitFor(send2::isEnabled);
        assertEquals(main.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        // This send starts and the sheet is dismissed before its reply, so the button must still
        // be re-enabled afterwards.
        send2.performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AppReport")).dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(send2::isEnabled);
    }
}
