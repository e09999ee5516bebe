/*
 * Tests the chapter rows of ComicDetailActivity for a four-chapter comic, where row n holds
 * chapter 4−n: row 0 is chapter 4, row 1 chapter 3, row 2 chapter 2. Tapping a title opens the
 * vertical reader, records the row index as the reader position, adds a per-chapter history row
 * and keeps a single per-comic row pointing at the chapter read last. The overflow button toggles
 * read state, shown by the title's bold face. The report sheet refuses empty text, sends comic,
 * chapter and message, and survives failed sends. The share button sends a chapter link.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import kc.app.reader.db.DaoSession;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.HistoryDetailsDao;
import kc.app.reader.utils.MangaLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChapterRowTest extends ComicTestBase {

    @Test
    public void titleTapOpensVerticalReaderAndKeepsOneHistoryRowPerComic() {
        ComicDetailActivity a = detail("crimson-tower", "Crimson Tower", 4);
        // Row 1 is chapter 3, so the reader must receive "crimson-tower-chapter-3".
        row(a, 1, R.id.chapter_title).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderVerticalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("crimson-tower-chapter-3", i.getStringExtra("id"));
        // The loader position equals the tapped row index, here 1.
        assertEquals(1, (int) MangaLoader.getPosition());

        row(a, 0, R.id.chapter_title).performClick();
        DaoSession db = db();
        // Two chapters opened give two detail rows, one for each chapter.
        assertEquals(2, db.getHistoryDetailsDao().count());
        History h = db.getHistoryDao().queryBuilder().where(HistoryDao.Properties.ComicId.eq("crimson-tower")).unique();
        // The per-comic row is updated in place to the chapter opened last, chapter 4, rather than
        // a second row being added.
        assertEquals("crimson-tower-chapter-4", h.getChapterId());
        assertEquals(0, (int) MangaLoader.getPosition());
    }

    @Test
    public void readToggleMarksUnreadAndRead() {
        ComicDetailActivity a = detail("crimson-tower", "Crimson Tower", 4);
        TextView title = row(a, 2, R.id.chapter_title);
        // A bold title marks a chapter not yet read.
        assertTrue(bold(title));
        row(a, 2, R.id.chapterOverflow).performClick();
        // Marking read adds one detail row for chapter 2 and creates the comic's single history
        // row.
        assertFalse(bold(title));
        assertEquals(1, db().getHistoryDetailsDao().queryBuilder()
                .where(HistoryDetailsDao.Properties.ChapterId.eq("crimson-tower-chapter-2")).count());
        assertEquals(1, db().getHistoryDao().count());

        row(a, 2, R.id.chapterOverflow).performClick();
        assertTrue(bold(title));
        // Marking unread again removes both rows, leaving both tables empty.
        assertEquals(0, db().getHistoryDetailsDao().count());
        assertEquals(0, db().getHistoryDao().count());
    }

    /**
     * A view with no typeface set counts as not bold.
     */
    static boolean bold(TextView t) {
        return t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void reportNeedsTextThenSendsAndShareSendsLink() {
        ComicDetailActivity a = detail("crimson-tower", "Crimson Tower", 4);
        // Row 1 again, so the report concerns chapter 3.
        row(a, 1, R.id.report).performClick();
        // Drains the main looper so the sheet tagged "ComicReport" exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("ComicReport");
        View send = sheet.getView().findViewById(R.id.send_report);
        send.performClick();
        assertEquals(a.getString(R.string.feedback_required), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.getView().findViewById(R.id.feedback_chapter)).setText("Page 2 is missing");
        send.performClick();
        // The sheet closing is the sign that the success response was handled.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("ComicReport") == null);
        Map<String, String> report = api.reports().get(0);
        assertEquals("Crimson Tower", report.get("comic"));
        // The chapter is sent by its display name, not its id.
        assertEquals("Chapter 3", report.get("chapter"));
        assertEquals("Page 2 is missing", report.get("message"));

        // A server error fails the send, also when the sheet was closed before it came.
        System.setProperty("api.url", api.baseUrl() + "missing/");
        // A fresh sheet is needed because the successful send closed the first one.
        row(a, 1, R.id.report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = a.getSupportFragmentManager().findFragmentByTag("ComicReport");
        View resend = again.getView().findViewById(R.id.send_report);
        ((EditText) again.getView().findViewById(R.id.feedback_chapter)).setText("Page 3 is blank");
        ShadowToast.reset();
        // This send goes to the server path that does not exist and must end in the failed toast.
        resend.performClick();
        waitFor(resend::isEnabled);
        assertEquals(a.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        // Resent and dismissed before the reply arrives, so the button must be re-enabled even
        // with the sheet gone.
        resend.performClick();
        ((DialogFragment) again).dismiss();
        a.getSupportFragmentManager().executePendingTransactions();
        waitFor(resend::isEnabled);
        // Neither failed send added a report, so only the first one is recorded.
        assertEquals(1, api.reports().size());

        row(a, 1, R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the ending is checked, so the link's host can change without breaking the test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/chapter/crimson-tower-chapter-3"));
    }
}
