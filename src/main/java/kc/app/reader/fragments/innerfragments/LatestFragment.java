/*
 * Shows the newest comic updates as an endlessly scrolling list. prepareData requests one page
 * from the server. On success each entry becomes a Latest row, built from the entry and its first
 * chapter, and is appended to latestList, which the adapter displays. The scroll listener asks for
 * the next page when the end of the list is reached. Pull-to-refresh goes back to page 1 and
 * replaces the list once the reply arrives. The listener and the callbacks share pageNumber and
 * isLoadingPagination: the flag blocks overlapping page loads, and a failed page load rolls
 * pageNumber back.
 */
package kc.app.reader.fragments.innerfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.R;
import kc.app.reader.adapters.LatestAdapter;
import kc.app.reader.models.Latest;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.net.models.Chapter;
import kc.app.reader.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestFragment extends Fragment {
    private LatestAdapter adapter;
    private List<Latest> latestList;
    private RecyclerView recyclerView;
    private ClientService clientService;
    LinearLayoutManager layoutManager = null;
    /**
     * The page last requested. It starts at 1 and rises by one for each scroll-to-end load.
     */
    Integer pageNumber = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a request is pending. It starts null and is first set by the prepareData call at
     * the end of onCreateView.
     */
    Boolean isLoadingPagination = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_latest,container,false);
        recyclerView = rootView.findViewById(R.id.recycler_view_latest);
        swipeRefreshLayout = rootView.findViewById(R.id.latest_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging. Page 1 with destroyOnUpdate true makes the success
                // handler clear the list before adding the new rows.
                pageNumber = 1;
                prepareData(true,pageNumber);
            }
        });
        pageNumber = 1;

        latestList = new ArrayList<>();
        adapter = new LatestAdapter(rootView.getContext(), latestList);
        clientService = Client.getClientService(rootView.getContext());
        layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(fetchScroll());

        prepareData(false,pageNumber);


        return rootView;
    }

    private InfiniteScrollListener fetchScroll() {
        return new InfiniteScrollListener(1,layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                // Example: page 2 is loaded and nothing is pending. Reaching the end sets
                // pageNumber to 3 and loads page 3, and any further scroll to the end before that
                // reply arrives is ignored.
                if(!isLoadingPagination){
                    Logger.d("APP","Scroll!");
                    pageNumber++;
                    isLoadingPagination = true;
                    prepareData(false,pageNumber);
                }else{
                    Logger.d("APP","Abort Scroll!");
                }

            }
        };
    }


    private void prepareData(final Boolean destroyOnUpdate, final Integer page){
        Log.d("APP_LOAD", "prepareData: "+page);
        swipeRefreshLayout.setRefreshing(true);
        // Set for every load, including refreshes, so scrolling cannot start a second request
        // while this one runs.
        isLoadingPagination = true;

        // Rebinds the current rows before the request is sent. The data has not changed yet, and
        // on refresh the old rows stay until a reply replaces them.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        clientService.getLatest(page).enqueue(new Callback<List<kc.app.reader.net.models.Latest>>() {
            @Override
            public void onResponse(Call<List<kc.app.reader.net.models.Latest>> call, final Response<List<kc.app.reader.net.models.Latest>> response) {
                if(response.code() == 200){
                    // The list is cleared only once a 200 reply arrives, so a refresh that fails
                    // keeps the old rows.
                    if(destroyOnUpdate){
                        latestList.clear();
                    }
                    try{
                        for(int i = 0; i < response.body().size(); i++){
                            kc.app.reader.net.models.Latest entry = response.body().get(i);
                            // Only each entry's first chapter is shown. An entry with no chapters
                            // is skipped.
                            if(entry.getChapters().isEmpty()){
                                continue;
                            }
                            Chapter firstChapter = entry.getChapters().get(0);
                            latestList.add(new Latest(
                                    entry.getThumbnail(),
                                    entry.getId(),
                                    entry.getTitle(),
                                    firstChapter.getTitle(),
                                    firstChapter.getId(),
                                    firstChapter.getDate(),
                                    entry.getHot()
                            ));

                        }
                    }catch(Exception e){
                        // a malformed entry ends the loop
                    }
                    // Runs even when the loop stopped early, so rows added before a bad entry are
                    // still shown.
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // Clearing the flag lets the next scroll-to-end fetch another page.
                    isLoadingPagination = false;
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    // A failed next page is asked for again on the next scroll to the end.
                    if(!destroyOnUpdate){
                        // Example: page 4 fails, pageNumber drops back to 3, and the next scroll
                        // raises it to 4 again. A failed refresh keeps page 1.
                        pageNumber--;
                    }
                    isLoadingPagination = false;
                }
            }

            @Override
            public void onFailure(Call<List<kc.app.reader.net.models.Latest>> call, Throwable t) {
                Logger.d("APP",t.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                if(!destroyOnUpdate){
                    pageNumber--;
                }
                isLoadingPagination = false;
            }
        });

    }
}
