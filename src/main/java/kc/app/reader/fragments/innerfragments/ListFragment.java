/*
 * Shows the comic catalogue as an endlessly scrolling list that can be limited to completed
 * titles. prepareData picks the order value from the switch, requests the current pageNumber,
 * turns each entry of the reply into a list model and appends it to comicList, which the adapter
 * displays. Creating the view, pull-to-refresh and toggling the switch each restart at page 1 and
 * replace the list, while reaching the end of the list loads the next page. isLoadingPagination
 * keeps scroll-triggered loads from overlapping, and the failure path rolls pageNumber back so
 * that the same page is requested again.
 */
package kc.app.reader.fragments.innerfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.R;
import kc.app.reader.adapters.ListAdapter;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListFragment extends Fragment {
    private ClientService clientService;
    private ListAdapter adapter;
    private RecyclerView recyclerView;
    private List<kc.app.reader.models.List> comicList;
    private Integer pageNumber = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts false. prepareData sets it before every request, and both result paths clear it.
     */
    private Boolean isLoadingPagination = false;
    private LinearLayoutManager layoutManager = null;
    /**
     * Its checked state is read on every load, so it applies to later pages as well, not only to
     * the reload that toggling starts.
     */
    private Switch onlyCompleted = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list,container,false);
        swipeRefreshLayout = rootView.findViewById(R.id.list_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d("APP","onRefresh");
                pageNumber = 1;
                prepareData(true);
            }
        });
        clientService = Client.getClientService(rootView.getContext());
        pageNumber = 1;
        recyclerView = rootView.findViewById(R.id.rvList);
        comicList = new ArrayList<>();
        adapter = new ListAdapter(rootView.getContext(),comicList);
        layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(fetchData());
        onlyCompleted = rootView.findViewById(R.id.switchComplete);
        onlyCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the filter restarts at page 1 and passes true, so the rows fetched with
                // the old filter are cleared.
                pageNumber = 1;
                prepareData(true);
            }
        });
        Logger.d("APP","onStart");
        // The first load passes true, which clears comicList; on a freshly created view that list
        // is already empty.
        prepareData(true);
        return rootView;
    }

    private InfiniteScrollListener fetchData() {
        return new InfiniteScrollListener(1,layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                // Example: pageNumber goes from 1 to 2 before page 2 is requested, and if that
                // request fails it drops back to 1.
                if(!isLoadingPagination){
                    Logger.d("APP","Scroll!");
                    pageNumber++;
                    isLoadingPagination = true;
                    prepareData(false);
                }else{
                    Logger.d("APP","Abort Scroll!");
                }

            }
        };
    }
    private void prepareData(final Boolean deleteOnUpdate){
        swipeRefreshLayout.setRefreshing(true);
        // Set for every load, so scrolling cannot start a second request alongside it.
        isLoadingPagination = true;
        // The switch picks the value sent to getList: completed when it is checked, ascending
        // otherwise.
        String order;
        if(onlyCompleted.isChecked()){
            order = "completed";
        }else{
            order = "ascending";
        }
        clientService.getList(order,pageNumber).enqueue(new Callback<List<kc.app.reader.net.models.List>>() {
            @Override
            public void onResponse(Call<List<kc.app.reader.net.models.List>> call, Response<List<kc.app.reader.net.models.List>> response) {
                // The list is cleared before the status is checked, so a refresh or filter change
                // that gets an error reply leaves the list empty.
                if(deleteOnUpdate){
                    comicList.clear();
                }
                if(response.code() == 200){
                    Logger.d("APP",String.valueOf(response.body().size()));
                    for(int i = 0; i < response.body().size(); i++){
                        kc.app.reader.net.models.List entry = response.body().get(i);
                        comicList.add(new kc.app.reader.models.List(
                                entry.getThumbnail(),
                                entry.getId(),
                                entry.getTitle(),
                                entry.getLastChapter(),
                                "",
                                "",
                                entry.getHot()));
                    }
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoadingPagination = false;
                }else{
                    // Error replies reuse onFailure with a null Throwable. onFailure never reads
                    // that Throwable, so both paths reset the spinner, the page and the flag in
                    // the same way.
                    adapter.notifyDataSetChanged();
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<kc.app.reader.net.models.List>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again on the next scroll to the end.
                if(!deleteOnUpdate){
                    pageNumber--;
                }
                isLoadingPagination = false;
            }
        });
    }
}
