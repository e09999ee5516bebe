/*
 * Tests favouriting from the overflow menus of comic cards on the Home, Latest and A-Z tabs and
 * from the Favourites tab, which lists favourites ordered by title. After each change, the next
 * menu shows only the add or the remove item that fits the stored state, and the last posted
 * notification is checked. Favourites made on one tab carry over to the next within the single
 * test, so its steps depend on their order.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import kc.app.reader.utils.Notifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class FavouritesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Scrolls the list to the row whose title view shows `title`. */
    private static View row(RecyclerView rv, int titleId, String title) {
        // A one-element array lets the lambda hand back the found row, since a captured local
        // variable cannot be reassigned.
        View[] found = new View[1];
        waitFor(() -> {
            // Scrolls to each position and idles the main looper so that row gets laid out. A row
            // that is not laid out has no holder, hence the null check. The scan stops at the
            // first match, and waitFor repeats it until the title has been bound.
            for (int i = 0; i < rv.getAdapter().getItemCount() && found[0] == null; i++) {
                rv.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
                TextView t = vh == null ? null : vh.itemView.findViewById(titleId);
                if (t != null && t.getText().toString().equals(title)) found[0] = vh.itemView;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the card's menu, checks that only `shown` of add / remove is offered, picks `action`. */
    private static void menu(View card, int overflowId, int shown, int action) {
        card.findViewById(overflowId).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Add and remove form a pair: whichever of them is expected must be visible and the other
        // hidden.
        int hidden = shown == R.id.action_add_favourite ? R.id.action_remove_favourite : R.id.action_add_favourite;
        assertTrue(menu.findItem(shown).isVisible());
        assertFalse(menu.findItem(hidden).isVisible());
        assertTrue(menu.findItem(R.id.share_menu).isVisible());
        menu.performIdentifierAction(action, 0);
    }

    private void assertNotified(String text) {
        List<Notification> all = shadowOf(Notifications.getManager(app)).getAllNotifications();
        // Earlier notifications are still posted, so only the newest one is compared.
        assertEquals(text, all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cardMenusAddRemoveAndShareAcrossListsAndFavouritesTabSortsByTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recycler_view_inner_home);
        waitFor(() -> home.getAdapter().getItemCount() == 2);
        // Home rows are sections, each with its own nested sectionRV grid, so the search first
        // finds a section holding the title and then the card inside it.
        View section = row(home, R.id.comicCardTitle, "Azure Blade");
        menu(row(section.findViewById(R.id.sectionRV), R.id.comicCardTitle, "Azure Blade"),
                R.id.comicCardOverflow, R.id.action_add_favourite, R.id.action_add_favourite);
        assertNotified("Azure Blade has been added from your Favorite list");

        TabLayout tabs = main.findViewById(R.id.home_tabs);
        tabs.getTabAt(1).select();
        RecyclerView latest = main.findViewById(R.id.recycler_view_latest);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Azure Blade, added on Home, now offers remove on the Latest tab; share is picked instead
        // of remove, leaving it a favourite.
        menu(row(latest, R.id.latestTitle, "Azure Blade"), R.id.latestOverview, R.id.action_remove_favourite, R.id.share_menu);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://reader.example/komik/azure-blade", share.getStringExtra(Intent.EXTRA_TEXT));
        menu(row(latest, R.id.latestTitle, "Frost Knight"), R.id.latestOverview, R.id.action_add_favourite, R.id.action_add_favourite);

        tabs.getTabAt(2).select();
        RecyclerView list = main.findViewById(R.id.rvList);
        // Removes Azure Blade on the A-Z tab and adds Bakery on the Hill, leaving Bakery on the
        // Hill and Frost Knight as the favourites.
        menu(row(list, R.id.listTitle, "Azure Blade"), R.id.listOverview, R.id.action_remove_favourite, R.id.action_remove_favourite);
        assertNotified("Azure Blade has been removed from your Favorite list");
        menu(row(list, R.id.listTitle, "Bakery on the Hill"), R.id.listOverview, R.id.action_add_favourite, R.id.action_add_favourite);

        main.findViewById(R.id.bottom_menu_favorite).performClick();
        waitFor(() -> main.findViewById(R.id.recycler_view_favourite) != null);
        RecyclerView favs = main.findViewById(R.id.recycler_view_favourite);
        waitFor(() -> favs.getChildCount() == 2);
        // Frost Knight was added before Bakery on the Hill, yet it comes second, so the tab sorts
        // by title and not by the order items were added.
        assertEquals("Bakery on the Hill", ((TextView) favs.getChildAt(0).findViewById(R.id.comicCardTitle)).getText().toString());
        assertEquals("Frost Knight", ((TextView) favs.getChildAt(1).findViewById(R.id.comicCardTitle)).getText().toString());
        menu(favs.getChildAt(0), R.id.comicCardOverflow, R.id.action_remove_favourite, R.id.action_remove_favourite);
        assertNotified("Bakery on the Hill has been removed from your Favorite list");
        // Removing from the Favourites tab itself also drops the card from that list.
        waitFor(() -> favs.getChildCount() == 1);
        assertEquals("Frost Knight", ((TextView) favs.getChildAt(0).findViewById(R.id.comicCardTitle)).getText().toString());
    }
}
