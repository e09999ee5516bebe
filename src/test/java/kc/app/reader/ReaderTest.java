/*
 * Exercises the chapter reader opened from the comic detail screen. It covers moving between
 * chapters with next and prev, the toast shown at either end of the list, switching between the
 * vertical and horizontal readers, toggling the control overlay, and closing on a chapter id that
 * has no content. Readers are opened by tapping a row, following the activity it starts, and
 * waiting until its pager holds the expected page count.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Collections;

import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.HistoryDetailsDao;
import kc.app.reader.models.Chapter;
import kc.app.reader.utils.MangaLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends ComicTestBase {

    /** Taps a chapter row's title in the detail screen and opens the reader it starts. */
    static ReaderVerticalActivity read(ComicDetailActivity a, int position, int pages) {
        row(a, position, R.id.chapter_title).performClick();
        return pages(follow(ReaderVerticalActivity.class), pages);
    }

    static <T extends Activity> T pages(T reader, int pages) {
        ViewPager pager = reader.findViewById(R.id.fullscreen_content);
        // Waits on the page count because the pages arrive only some time after the reader is
        // created.
        waitFor(() -> pager.getAdapter().getCount() == pages);
        return reader;
    }

    @Test
    public void nextAndPreviousWalkChaptersAndStopAtTheEnds() {
        ComicDetailActivity a = detail("crimson-tower", "Crimson Tower", 4);
        ReaderVerticalActivity r = read(a, 1, 2);
        // In this four-chapter list, next from position 1 goes to position 0, Chapter 4. The
        // reader finishes and a new one opens. Reading records chapter 4 in the comic's History
        // row and once in HistoryDetails.
        r.findViewById(R.id.next).performClick();
        assertTrue(r.isFinishing());
        assertEquals("crimson-tower-chapter-4", db().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq("crimson-tower")).unique().getChapterId());
        assertEquals(1, db().getHistoryDetailsDao().queryBuilder()
                .where(HistoryDetailsDao.Properties.ChapterId.eq("crimson-tower-chapter-4")).count());
        r = pages(follow(ReaderVerticalActivity.class), 3);
        assertEquals("Chapter 4", r.getTitle().toString());
        // Position 0 has no next chapter, so the reader stays open and shows the minimum_chapter
        // toast.
        r.findViewById(R.id.next).performClick();
        assertFalse(r.isFinishing());
        assertEquals(r.getString(R.string.minimum_chapter), ShadowToast.getTextOfLatestToast());

        r = read(a, 3, 3);
        // Position 3, the other end of the list, has no previous chapter and shows maximum_chapter
        // instead.
        r.findViewById(R.id.prev).performClick();
        assertFalse(r.isFinishing());
        assertEquals(r.getString(R.string.maximum_chapter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateSwitchesReaderAndTapTogglesControls() {
        ComicDetailActivity a = detail("crimson-tower", "Crimson Tower", 4);
        ReaderVerticalActivity r = read(a, 0, 3);
        View controls = r.findViewById(R.id.fullscreen_content_controls);
        assertEquals(View.GONE, controls.getVisibility());
        ViewPager pager = r.findViewById(R.id.fullscreen_content);
        // A tap on the current page shows the controls, and a second tap hides them again.
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, controls.getVisibility());

        // Rotate flips the "scroll_horizontal" pref and replaces the reader with the other
        // orientation, keeping the same chapter and its three pages.
        r.findViewById(R.id.rotate).performClick();
        assertTrue(Prefs.getBoolean("scroll_horizontal", false));
        ReaderActivity h = pages(follow(ReaderActivity.class), 3);
        h.findViewById(R.id.rotate).performClick();
        assertFalse(Prefs.getBoolean("scroll_horizontal", true));
        pages(follow(ReaderVerticalActivity.class), 3);
    }

    @Test
    public void unknownChapterClosesReader() {
        // MangaLoader's static chapter list and position decide what the reader loads, so the
        // activity is built directly, without the detail screen.
        MangaLoader.setChapter(Collections.singletonList(new Chapter("no-such-chapter", "Chapter 9", "azure-blade", "Azure Blade")));
        MangaLoader.setPosition(0);
        ReaderVerticalActivity r = Robolectric.buildActivity(ReaderVerticalActivity.class).setup().get();
        waitFor(r::isFinishing);
    }
}
