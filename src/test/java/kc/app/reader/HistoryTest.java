/*
 * Reads the first chapter of two comics, reading one of them twice, then checks the History tab.
 * It expects one row per comic, with the most recently read comic first, each row showing a
 * formatted read time, and a tap on a row opening that comic's detail screen.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends AppTestBase {

    private void readFirstChapter(String id, String title) throws Exception {
        Intent intent = new Intent().putExtra("id", id).putExtra("title", title);
        ComicDetailActivity detail = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup().get();
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        waitFor(() -> chapters.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first chapter's title is the read that the History tab later lists.
        chapters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapter_title).performClick();
        // The 5 ms pause keeps successive reads from sharing a timestamp, so newest-first ordering
        // is well defined.
        Thread.sleep(5);
    }

    @Test
    public void historyListsOneRowPerComicNewestFirstAndOpensTheComic() throws Exception {
        readFirstChapter("golden-river", "Golden River");
        readFirstChapter("echo-of-stars", "Echo of Stars");
        // Golden River is read again last, so it must move ahead of Echo of Stars while the tab
        // still shows only two rows.
        readFirstChapter("golden-river", "Golden River");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_menu_history).performClick();
        waitFor(() -> true);
        RecyclerView rv = main.findViewById(R.id.recycler_view_recent);
        assertEquals(2, rv.getAdapter().getItemCount());
        String[] titles = {"Golden River", "Echo of Stars"};
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) row.itemView.findViewById(R.id.recentTitle)).getText().toString());
            String date = ((TextView) row.itemView.findViewById(R.id.recentDate)).getText().toString();
            // The expected format is two-digit day, month, hour, minute and second, with a
            // four-digit year.
            assertTrue(date, date.matches("Readed at \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        }

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Position 1 is Echo of Stars, so the opened detail screen must carry its id.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("echo-of-stars", opened.getStringExtra("id"));
    }
}
