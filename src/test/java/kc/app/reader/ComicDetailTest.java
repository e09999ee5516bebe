/*
 * Drives the comic detail screen under Robolectric. The first test reaches the screen from a home
 * card and checks the header text, the chapter order, favourite toggling stored in the database,
 * the share intent and a genre chip's search intent. The second test checks that the screen
 * finishes when either the id extra or the title extra is absent. Taps do not really start
 * activities, so each step reads the intent that was recorded and builds the next activity from it
 * with follow.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kc.app.reader.db.FavoriteDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ComicDetailTest extends ComicTestBase {

    @Test
    public void cardOpensDetailWithFavouriteShareAndGenreChips() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // The home list fills from the API after setup, so the card's title must be on screen
        // before it can be found.
        waitFor(() -> text(root, "Bakery on the Hill") != null);
        // Drops any intent recorded during launch, so that follow reads the one the card tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The loop below climbs from the title text to the view whose parent is the RecyclerView,
        // which is the whole card row, so the click lands on the row's item view.
        View card = text(root, "Bakery on the Hill");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        card.performClick();
        ComicDetailActivity a = follow(ComicDetailActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_chapter);
        // Azure-free comic with two chapters; the chapter rows load after the activity is set up,
        // so the test waits for both before asserting.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        assertEquals("Bakery on the Hill", a.getSupportActionBar().getTitle().toString());
        assertEquals("Status: Completed", ((TextView) a.findViewById(R.id.detailStatus)).getText().toString());
        assertEquals("Author: Yui Tanaka", ((TextView) a.findViewById(R.id.detailAuthor)).getText().toString());
        assertEquals("Total chapters: 2", ((TextView) a.findViewById(R.id.detailTotalChapter)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.sinopsis)).getText().toString().startsWith("Two friends run"));
        // Position 0 shows Chapter 2 of two, so the list puts the newest chapter first.
        assertEquals("Chapter 2", ((TextView) row(a, 0, R.id.chapter_title)).getText().toString());

        FloatingActionButton fab = a.findViewById(R.id.fab);
        // db() clears the session cache, so the counts below are read from the database and not
        // from cached entities.
        FavoriteDao favs = db().getFavoriteDao();
        // The resource ID the drawable was created from tells which star is shown: white before
        // the comic is a favourite, yellow after.
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertEquals(R.drawable.ic_star_yellow_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertEquals(1, favs.queryBuilder().where(FavoriteDao.Properties.ComicId.eq("bakery-on-the-hill")).count());
        fab.performClick();
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // Counting the whole table, not only this comic, shows that the second tap deleted the row
        // instead of leaving a duplicate or a stale entry.
        assertEquals(0, favs.count());

        shadowOf(a).clickMenuItem(R.id.share_menu);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked, so the test holds whatever base address the
        // app is configured with.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/komik/bakery-on-the-hill"));

        // The chip's label is the genre name, while the search intent carries the slug as query
        // and the label as display.
        text(a.findViewById(R.id.comic_tags), "Slice of Life").performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("genre", search.getStringExtra("mode"));
        assertEquals("slice-of-life", search.getStringExtra("query"));
        assertEquals("Slice of Life", search.getStringExtra("display"));
    }

    @Test
    public void missingIdOrTitleClosesTheScreen() {
        // Only the title is given here; the next intent gives only the id. Each must make the
        // activity finish during setup.
        Intent noId = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("title", "Azure Blade");
        assertTrue(Robolectric.buildActivity(ComicDetailActivity.class, noId).setup().get().isFinishing());
        Intent noTitle = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("id", "azure-blade");
        assertTrue(Robolectric.buildActivity(ComicDetailActivity.class, noTitle).setup().get().isFinishing());
    }
}
