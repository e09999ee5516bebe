/*
 * Covers the home tabs, pull-to-refresh, paging, failure handling, toolbar search and the filter
 * sheet against the local API server. Each step that starts another screen is checked by reading
 * the recorded intent and building that activity from it. Paging is triggered by scrolling a list
 * far past its end, which grows these lists by pages of four. Failures are produced by putting a
 * server that answers 500 on the API's port or by stopping the API, and the api field is restarted
 * so later steps reach a live server.
 */
package kc.app.reader;

import static kc.app.reader.MainActivityTest.launch;
import static kc.app.reader.MainActivityTest.settle;
import static kc.app.reader.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kc.app.reader.fragments.FilterBottomSheetFragment;
import kc.app.reader.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeSearchFilterTest extends AppTestBase {

    /**
     * Collects the given view's text for every adapter position, in adapter order.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(rv, i, id));
        }
        return out;
    }

    /**
     * Every child is cast to TextView, which fits the chip groups read here; any other child type
     * would throw.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** Follows the next screen MainActivity (or its sheet) started: SearchActivity. */
    private static SearchActivity openSearch(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the query into the toolbar's search field and submits it. */
    private static SearchActivity submit(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the action view sets up the SearchView. setQuery with submit set to true then
        // fires its submit handling, which must start SearchActivity.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return openSearch(main);
    }

    /** Runs the refresh the layout's pull gesture starts (the app's own listener). */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The pull gesture is not simulated, and setRefreshing(true) does not call the listener.
        // So the test reads the layout's private listener field by reflection and calls onRefresh
        // as the gesture would. The test depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the toolbar's filter action; answers the sheet it opened, if any. */
    private static FilterBottomSheetFragment filter(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        // Idling lets the fragment transaction commit before the lookup by the "Filter" tag, which
        // gives null when no sheet was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (FilterBottomSheetFragment) main.getSupportFragmentManager().findFragmentByTag("Filter");
    }

    private static MainActivity launchHome() {
        MainActivity main = launch();
        shadowOf(main).getNextStartedActivity(); // the splash screen
        return main;
    }

    @Test
    public void homeSectionsLatestPagingAndCompletedList() {
        MainActivity main = launchHome();
        TabLayout tabs = main.findViewById(R.id.home_tabs);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Latest", tabs.getTabAt(1).getText().toString());
        assertEquals("A-Z List", tabs.getTabAt(2).getText().toString());

        RecyclerView sections = main.findViewById(R.id.recycler_view_inner_home);
        waitFor(() -> sections.getAdapter().getItemCount() == 2);
        Map<String, List<String>> shown = new HashMap<>();
        Map<String, String> links = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            // Creating and binding a holder for each section position reads both sections whether
            // or not they are laid out on screen; view type 0 is assumed for every section.
            RecyclerView.ViewHolder h = sections.getAdapter().createViewHolder(sections, 0);
            sections.getAdapter().bindViewHolder(h, i);
            RecyclerView grid = h.itemView.findViewById(R.id.sectionRV);
            String title = ((TextView) h.itemView.findViewById(R.id.sectionTitle)).getText().toString();
            shown.put(title, texts(grid, R.id.comicCardTitle));
            // Each section's view-more control starts an intent whose data string is stored under
            // the section title.
            h.itemView.findViewById(R.id.sectionViewMore).performClick();
            links.put(title, shadowOf(main).getNextStartedActivity().getDataString());
        }
        Map<String, List<String>> expected = new HashMap<>();
        expected.put("Hot", Arrays.asList("Azure Blade", "Bakery on the Hill", "Crimson Tower", "Frost Knight"));
        expected.put("Project", Arrays.asList("Azure Blade", "Dream Garden", "Frost Knight", "Hidden Academy"));
        // Map comparison ignores the order of the sections.
        assertEquals(expected, shown);
        assertEquals("https://reader.example/daftar-komik/?views", links.get("Hot"));
        assertEquals("https://reader.example/project-list/", links.get("Project"));

        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.home_pager)).getCurrentItem());
        RecyclerView latest = main.findViewById(R.id.recycler_view_latest);
        waitFor(() -> latest.getAdapter().getItemCount() == 4);
        // Latest is ordered by update, not by title, and its first page holds four comics.
        assertEquals(Arrays.asList("Frost Knight", "Crimson Tower", "Azure Blade", "Dream Garden"),
                texts(latest, R.id.latestTitle));
        assertEquals("Chapter 4", text(latest, 1, R.id.latestChapter));
        // Scrolling 10000 px past the end asks for the next page, taking the count from 4 to 8.
        latest.scrollBy(0, 10000);
        waitFor(() -> latest.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("Golden River", "Bakery on the Hill", "Hidden Academy", "Echo of Stars"),
                texts(latest, R.id.latestTitle).subList(4, 8));

        tabs.getTabAt(2).select();
        RecyclerView list = main.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Azure Blade", "Bakery on the Hill", "Crimson Tower", "Dream Garden"),
                texts(list, R.id.listTitle));
        ((Switch) main.findViewById(R.id.switchComplete)).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Bakery on the Hill", "Echo of Stars", "Hidden Academy"),
                texts(list, R.id.listTitle));
    }

    @Test
    public void pullToRefreshReplacesLatestAndSections() throws Exception {
        MainActivity main = launchHome();
        TabLayout tabs = main.findViewById(R.id.home_tabs);
        RecyclerView sections = main.findViewById(R.id.recycler_view_inner_home);
        SwipeRefreshLayout homeSwipe = main.findViewById(R.id.inner_home_swipe);
        // The initial load must finish first, so that the pull starts a new refresh instead of
        // overlapping the first one.
        waitFor(() -> sections.getAdapter().getItemCount() == 2 && !homeSwipe.isRefreshing());
        pull(homeSwipe);
        // The adapter is emptied as soon as the refresh starts, before the new data arrives.
        assertEquals(0, sections.getAdapter().getItemCount());
        waitFor(() -> !homeSwipe.isRefreshing());
        assertEquals(2, sections.getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        RecyclerView latest = main.findViewById(R.id.recycler_view_latest);
        waitFor(() -> latest.getAdapter().getItemCount() == 4);
        latest.scrollBy(0, 10000);
        waitFor(() -> latest.getAdapter().getItemCount() == 8);
        // After two pages, a refresh returns the list to a single first page of four.
        latest.scrollToPosition(0);
        pull(main.findViewById(R.id.latest_swipe));
        waitFor(() -> latest.getAdapter().getItemCount() == 4);
        assertEquals("Frost Knight", text(latest, 0, R.id.latestTitle));
    }

    /** Scrolls from the top to the list's end, as a user's swipe does. */
    private static void toEnd(RecyclerView rv) {
        // Idling at position 0 first means the following scrollBy always moves the list from the
        // top to its end.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, 10000);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs step while the API's port answers every call with a server error. */
    private void withServerErrors(Step step) throws Exception {
        // The port is kept so the app's configured base URL still points at it, first at the
        // failing server and then at the restarted API.
        int port = URI.create(api.baseUrl()).getPort();
        api.stop();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        down.createContext("/", ex -> {
            // Status 500 with length -1 sends no response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        step.run();
        down.stop(0);
        // The API is brought back on the same port for the steps that follow.
        api = ApiServer.start(port);
    }

    @Test
    public void failedLoadsLeaveListsUsableAndPagesAreAskedForAgain() throws Exception {
        MainActivity main = launchHome();
        TabLayout tabs = main.findViewById(R.id.home_tabs);
        tabs.getTabAt(2).select();
        RecyclerView list = main.findViewById(R.id.rvList);
        SwipeRefreshLayout swipe = main.findViewById(R.id.list_swipe);
        waitFor(() -> list.getChildCount() > 0 && !swipe.isRefreshing());
        // A scroll to the end while a refresh is pending asks for no page of its own.
        pull(swipe);
        // A scroll to the end during the pending refresh; the count of 4 below shows that only the
        // refresh's page arrived.
        list.scrollBy(0, 10000);
        waitFor(() -> !swipe.isRefreshing());
        settle();
        assertEquals(4, list.getAdapter().getItemCount());

        // A refresh that fails empties the list and still stops the spinner.
        withServerErrors(() -> {
            pull(swipe);
            waitFor(() -> list.getChildCount() == 0 && !swipe.isRefreshing());
        });
        // A later pull recovers the first page.
        pull(swipe);
        waitFor(() -> list.getChildCount() > 0 && !swipe.isRefreshing());
        // Paging fails here, yet the next scroll to the end requests the same page again and
        // brings the count to 8, with Echo of Stars at position 4.
        withServerErrors(() -> {
            toEnd(list);
            waitFor(() -> !swipe.isRefreshing());
        });
        toEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Echo of Stars", text(list, 4, R.id.listTitle));

        tabs.getTabAt(1).select();
        RecyclerView latest = main.findViewById(R.id.recycler_view_latest);
        SwipeRefreshLayout latestSwipe = main.findViewById(R.id.latest_swipe);
        waitFor(() -> latest.getAdapter().getItemCount() == 4 && !latestSwipe.isRefreshing());
        int port = URI.create(api.baseUrl()).getPort();
        // This time the API is stopped outright, so the Latest tab's paging call meets no server
        // at all instead of a 500 reply.
        api.stop();
        toEnd(latest);
        waitFor(() -> !latestSwipe.isRefreshing());
        api = ApiServer.start(port);
        toEnd(latest);
        waitFor(() -> latest.getAdapter().getItemCount() == 8);
        assertEquals("Golden River", text(latest, 4, R.id.latestTitle));
    }

    @Test
    public void toolbarSearchOpensPagedResultsAndEmptyList() throws Exception {
        MainActivity main = launchHome();
        // The submitted query becomes both the intent's query extra and the screen title.
        SearchActivity search = submit(main, "Frost Knight");
        assertEquals("Frost Knight", search.getIntent().getStringExtra("query"));
        assertEquals("Frost Knight", search.getTitle().toString());
        RecyclerView results = search.findViewById(R.id.recycler_view_search);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Frost Knight", text(results, 0, R.id.listTitle));
        assertEquals("Chapter 3", text(results, 0, R.id.listChapter));

        // The query "a" matches five comics across two pages: at least four arrive first, and the
        // fifth comes after a scroll to the end.
        RecyclerView paged = submit(main, "a").findViewById(R.id.recycler_view_search);
        waitFor(() -> paged.getAdapter().getItemCount() >= 4);
        paged.scrollBy(0, 10000);
        waitFor(() -> paged.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("Azure Blade", "Bakery on the Hill", "Dream Garden", "Echo of Stars", "Hidden Academy"),
                texts(paged, R.id.listTitle));

        // "an" matches nothing. An empty count cannot be awaited, so settle lets the load finish
        // before the check.
        SearchActivity none = submit(main, "an");
        settle();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view_search)).getAdapter().getItemCount());
    }

    @Test
    public void filterWaitsForListsThenGenreChipOpensGenreSearch() {
        // With the API stopped before launch, the tag lists never load, so tapping filter only
        // shows a toast and opens no sheet.
        api.stop();
        assertNull(filter(launchHome()));
        assertEquals("Filter not yet Ready", ShadowToast.getTextOfLatestToast());

        // Port 0 takes any free port, so api.url is updated before the next MainActivity is
        // launched.
        api = ApiServer.start(0);
        System.setProperty("api.url", api.baseUrl());
        MainActivity main = launchHome();
        // The sheet can open only after both the genre and type tag lists have loaded into these
        // fields.
        waitFor(() -> main.tags != null && main.typetags != null);
        FilterBottomSheetFragment sheet = filter(main);
        ViewGroup genres = sheet.getView().findViewById(R.id.comic_tags);
        // Chips show the tag name with its comic count in parentheses, sorted by name.
        assertEquals(Arrays.asList("Action (3)", "Adventure (3)", "Comedy (2)", "Drama (4)", "Fantasy (3)",
                "Historical (1)", "Martial Arts (1)", "Romance (2)", "School (1)", "Sci-Fi (1)", "Slice of Life (2)"),
                texts(genres));
        assertEquals(Arrays.asList("Manga (3)", "Manhua (2)", "Manhwa (3)"),
                texts((ViewGroup) sheet.getView().findViewById(R.id.type_tags)));

        // Tapping a chip dismisses the sheet and starts a genre search. The query is the slug and
        // the title is the name without its count.
        genres.getChildAt(texts(genres).indexOf("Slice of Life (2)")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Filter"));
        SearchActivity search = openSearch(main);
        assertEquals("genre", search.getIntent().getStringExtra("mode"));
        assertEquals("slice-of-life", search.getIntent().getStringExtra("query"));
        assertEquals("Slice of Life", search.getTitle().toString());
        RecyclerView results = search.findViewById(R.id.recycler_view_search);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Bakery on the Hill", "Dream Garden"), texts(results, R.id.listTitle));

        ((ViewGroup) filter(main).getView().findViewById(R.id.type_tags)).getChildAt(1).performClick();
        // The filter was reopened just above and its second type chip tapped, which starts a type
        // search for Manhua.
        search = openSearch(main);
        assertEquals("type", search.getIntent().getStringExtra("mode"));
        assertEquals("manhua", search.getIntent().getStringExtra("query"));
        RecyclerView byType = search.findViewById(R.id.recycler_view_search);
        waitFor(() -> byType.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Dream Garden", "Frost Knight"), texts(byType, R.id.listTitle));
    }
}
