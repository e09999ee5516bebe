/*
 * Lists search results page by page. The "mode" extra picks the genre, type or title endpoint for
 * the "query" extra, and each response is appended to a list the adapter shares, so earlier pages
 * stay above. The first page loads in onCreate, and later pages load when the scroll listener
 * reports the end of the list, with pageNumber advanced first. isLoadingPagination is set for each
 * request and blocks new page requests until a 200 response or a failure clears it.
 */
package kc.app.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.adapters.ListAdapter;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search results for the "query" extra: by genre or type slug when "mode" says so, else by title.
 * The title shows "display" when given, else the query. More pages load on scroll, as in
 * ListFragment.
 */
public class SearchActivity extends AppCompatActivity {

    private ClientService clientService;
    private ListAdapter adapter;
    /**
     * The adapter holds this same list object, so appending here and calling notifyDataSetChanged
     * is how new rows appear; nothing in this class clears it.
     */
    private List<kc.app.reader.models.List> resultList = new ArrayList<>();
    private String query, mode;
    /**
     * Page sent with the next request: 1 for the load in onCreate, then 2, 3 and so on as the end
     * of the list is reached.
     */
    private Integer pageNumber = 1;
    /**
     * Keeps repeated end-of-list events during one request from firing a second request for the
     * following page.
     */
    private Boolean isLoadingPagination = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        query = getIntent().getStringExtra("query");
        mode = getIntent().getStringExtra("mode");
        String display = getIntent().getStringExtra("display");
        // Example: with display absent and query "romance", the title reads "romance".
        setTitle(display != null ? display : query);

        clientService = Client.getClientService(this);
        adapter = new ListAdapter(this, resultList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_search);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(1, layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                // Skipping while a request is running keeps pageNumber from advancing more than
                // once for a single page.
                if (!isLoadingPagination) {
                    pageNumber++;
                    prepareData();
                }
            }
        });
        // First page, fetched with pageNumber still 1.
        prepareData();
    }

    private void prepareData() {
        // Set before the request is built so any scroll event that arrives meanwhile is ignored by
        // the guard above.
        isLoadingPagination = true;
        Call<List<kc.app.reader.net.models.List>> call;
        // The constant comes first, so a missing "mode" extra (null) falls through to the title
        // search instead of throwing.
        if ("genre".equals(mode)) {
            call = clientService.genre(query, pageNumber);
        } else if ("type".equals(mode)) {
            call = clientService.type(query, pageNumber);
        } else {
            call = clientService.find(query, pageNumber);
        }
        call.enqueue(new Callback<List<kc.app.reader.net.models.List>>() {
            @Override
            public void onResponse(Call<List<kc.app.reader.net.models.List>> call, Response<List<kc.app.reader.net.models.List>> response) {
                // Each entry becomes an app-side list item carrying thumbnail, id, title, last
                // chapter and hot, with two empty strings in the middle slots.
                if (response.code() == 200) {
                    for (kc.app.reader.net.models.List entry : response.body()) {
                        resultList.add(new kc.app.reader.models.List(
                                entry.getThumbnail(),
                                entry.getId(),
                                entry.getTitle(),
                                entry.getLastChapter(),
                                "",
                                "",
                                entry.getHot()));
                    }
                    adapter.notifyDataSetChanged();
                    isLoadingPagination = false;
                }
            }

            @Override
            public void onFailure(Call<List<kc.app.reader.net.models.List>> call, Throwable t) {
                // Clearing the flag lets the next end-of-list event start another request.
                isLoadingPagination = false;
            }
        });
    }
}
