/*
 * Exercises chapter downloads from the detail screen. A successful download stores one
 * OfflineChapter row with its page paths, posts a notification and hides that row's download
 * button. A file blocking the target folder produces an error toast and no row. The Downloads tab
 * lists the offline chapter, opens it in the reader and removes it. The shared download helper
 * clears notification state first, so each test sees only the notification its own download
 * posted.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import kc.app.reader.db.OfflineChapter;
import kc.app.reader.utils.Notifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends ComicTestBase {

    /** Taps the download view of azure-blade's Chapter 1 and waits for the server copy to go. */
    OfflineChapter download() {
        // Cancelling every notification and emptying the running-ID set lets the later isEmpty
        // check and get(0) refer only to this download.
        Notifications.getManager(RuntimeEnvironment.getApplication()).cancelAll();
        Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.clear();
        ComicDetailActivity a = detail("azure-blade", "Azure Blade", 3);
        // Of the three chapters listed newest first, position 2 is Chapter 1, whose chapter ID the
        // first test checks.
        row(a, 2, R.id.downloadChapter).performClick();
        // Both the stored row and the server's files directory listing nothing are awaited before
        // the helper goes on.
        waitFor(() -> db().getOfflineChapterDao().count() == 1 && api.filesDir().list().length == 0);
        assertTrue(Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.isEmpty());
        // A fresh detail screen shows the stored state: only the downloaded row's download view is
        // gone, while Chapter 2's stays visible.
        ComicDetailActivity again = detail("azure-blade", "Azure Blade", 3);
        assertEquals(View.GONE, row(again, 2, R.id.downloadChapter).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1, R.id.downloadChapter).getVisibility());
        return db().getOfflineChapterDao().loadAll().get(0);
    }

    @Test
    public void downloadUnzipsPagesInOrderAndNotifies() {
        OfflineChapter c = download();
        Context app = RuntimeEnvironment.getApplication();
        String dir = app.getExternalFilesDir("comics") + "/azure-blade-chapter-1";
        assertEquals("azure-blade-chapter-1", c.getChapterId());
        // Page paths are stored as a Gson JSON array of files named 0, 1 and 2 under the chapter
        // folder, in page order.
        assertEquals(new Gson().toJson(Arrays.asList(dir + "/0", dir + "/1", dir + "/2")), c.getFilePath());
        assertTrue(new File(dir, "2").length() > 0);
        // Index 0 is this download's notification, because the helper cancelled every earlier one.
        Notification n = shadowOf(Notifications.getManager(app)).getAllNotifications().get(0);
        assertEquals("Chapter 1 has been added from your Download list", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void failedUnzipClosesItsDialog() throws Exception {
        // A file stands where the chapter's folder goes, so unzipping fails.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("comics"), "azure-blade-chapter-1").createNewFile());
        ComicDetailActivity a = detail("azure-blade", "Azure Blade", 3);
        row(a, 2, R.id.downloadChapter).performClick();
        waitFor(() -> "An Error occured when processing Chapter 1".equals(ShadowToast.getTextOfLatestToast()));
        // Even on failure the progress dialog must end up dismissed, and no offline row may be
        // written.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, db().getOfflineChapterDao().count());
    }

    @Test
    public void downloadsTabOpensOfflineAndRemoves() {
        OfflineChapter c = download();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_menu_downloads).performClick();
        waitFor(() -> main.findViewById(R.id.recycler_view_downloads) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view_downloads);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Chapter 1", text(list, "Chapter 1").getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        ReaderVerticalActivity r = ReaderTest.pages(follow(ReaderVerticalActivity.class), 3);
        // An offline chapter opened from the Downloads tab shows neither next nor previous
        // controls.
        assertEquals(View.GONE, r.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.prev).getVisibility());

        // The overflow menu's remove action must delete the chapter's files on disk and its row,
        // after which the list empties.
        list.getChildAt(0).findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.action_remove_download, 0);
        assertFalse(new File(c.getPath()).exists());
        assertEquals(0, db().getOfflineChapterDao().count());
        waitFor(() -> list.getChildCount() == 0);
    }
}
