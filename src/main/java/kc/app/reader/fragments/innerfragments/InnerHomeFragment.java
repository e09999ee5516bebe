/*
 * Builds the home screen as a vertical list of sections, each a titled row of comics. prepareData
 * sends two independent network requests, one for the hot list and one for the project list. Each
 * success turns its entries into Comic objects, appends one Section to the shared sectionList and
 * refreshes the adapter, so the two sections appear in whichever order their replies arrive. Two
 * completion flags are reset before each load, so the shared listener stops the spinner and
 * scrolls to the top only after both requests have succeeded. Pull-to-refresh clears the list and
 * runs the load again.
 */
package kc.app.reader.fragments.innerfragments;

import android.content.Intent;
import android.net.Uri;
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

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.R;
import kc.app.reader.adapters.SectionAdapter;
import kc.app.reader.models.Comic;
import kc.app.reader.models.Section;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.net.models.Hot;
import kc.app.reader.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InnerHomeFragment extends Fragment {

    /**
     * Created with the fragment rather than with its view, so the sections outlive a rebuilt view
     * and the empty check in onCreateView can skip reloading them.
     */
    private List<Section> sectionList = new ArrayList<>();
    private RecyclerView rv = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ClientService clientService;
    private SectionAdapter sectionAdapter;
    /**
     * One boxed flag per request. Only that request's success handler sets it true, and it is
     * reset to false before every load.
     */
    private Boolean isHotComplete = false,
                    isProjectComplete = false;

    /**
     * Each successful request calls this after setting its own flag, and the implementation
     * decides whether both requests have finished.
     */
    private interface OnLoadCompleteListener {
        void onLoadComplete();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_inner_home, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.inner_home_swipe);
        rv = rootView.findViewById(R.id.recycler_view_inner_home);
        clientService = Client.getClientService(rootView.getContext());
        // The adapter wraps sectionList itself, so the request handlers change what it shows by
        // adding to that list and calling notifyDataSetChanged.
        sectionAdapter = new SectionAdapter(sectionList);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        rv.setLayoutManager(manager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(sectionAdapter);
        AdView mAdView = rootView.findViewById(R.id.adView);

        // Stops the refresh indicator once both requests have finished
        final OnLoadCompleteListener olc = new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                // If one request fails, its flag stays false and this block does not run for that
                // load. The failure handler has already stopped the spinner instead.
                if (isHotComplete && isProjectComplete) {
                    swipeRefreshLayout.setRefreshing(false);
                    manager.scrollToPosition(0);
                }
            }
        };
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flags are reset before prepareData so that a success left over from the
                // previous load cannot count toward this one.
                isProjectComplete = false;
                isHotComplete = false;
                prepareData(true, olc);
            }
        });
        // Loads only when the list is empty. A view rebuilt on the same fragment instance keeps
        // showing the sections it already holds.
        if(sectionList.size() == 0) {
            isProjectComplete = false;
            isHotComplete = false;
            prepareData(false, olc);
        }else{
            Logger.d("APP", "RecyclerView Stopped to Prepare Data");
        }

        return rootView;

    }

    private void prepareData(final Boolean destroyOnUpdate, final OnLoadCompleteListener onLoadCompleteListener) {
        swipeRefreshLayout.setRefreshing(true);
        // On refresh the old sections are removed at once, before the requests are sent, so the
        // list stays empty while they run. The first load passes false because there is nothing to
        // clear.
        if(destroyOnUpdate){
            sectionList.clear();
            rv.getRecycledViewPool().clear();
            sectionAdapter.notifyDataSetChanged();
        }
        // The two requests run at the same time, and neither waits for the other.
        clientService.getHot().enqueue(new Callback<List<Hot>>() {
            @Override
            public void onResponse(Call<List<Hot>> call, Response<List<Hot>> response) {
                Logger.d("APP", String.valueOf(response.code()));
                if (response.code() == 200) {
                    Logger.d("APP", "RESPONSE GET");
                    // This ACTION_VIEW intent is stored in the section so that the full list can
                    // be opened as a web page.
                    Intent viewHot = new Intent(android.content.Intent.ACTION_VIEW);
                    viewHot.setData(Uri.parse("https://reader.example/daftar-komik/?views"));
                    final List<Comic> comicList = new ArrayList<>();
                    for (int i = 0; i < response.body().size(); i++) {
                        Hot entry = response.body().get(i);
                        // Hot entries use the Comic constructor with an extra true argument.
                        // Project entries below use the three-argument one.
                        comicList.add(new Comic(entry.getId(), entry.getTitle(), entry.getThumbnail(),true));
                    }
                    Section sectHot = new Section("Hot", "Enjoy Hottest Comic", viewHot,comicList);
                    sectionList.add(sectHot);
                    // Drops recycled row views before the whole list is rebound from the updated
                    // sections.
                    rv.getRecycledViewPool().clear();
                    sectionAdapter.notifyDataSetChanged();
                    isHotComplete = true;
                    onLoadCompleteListener.onLoadComplete();


                } else {
                    try {
                        Log.d("APPERROR", String.valueOf(response.code()));
                        Log.d("APPERROR", response.toString());
                    } catch (Exception e) {

                    }

                    // A non-200 reply stops the spinner but leaves isHotComplete false, so this
                    // load adds no Hot section.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<List<Hot>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        // The project list is read with the same Hot model that the hot list uses.
        clientService.getProjectList().enqueue(new Callback<List<kc.app.reader.net.models.Hot>>() {
            @Override
            public void onResponse(Call<List<kc.app.reader.net.models.Hot>> call, Response<List<kc.app.reader.net.models.Hot>> response) {
                if (response.code() == 200) {
                    Intent viewProject = new Intent(android.content.Intent.ACTION_VIEW);
                    viewProject.setData(Uri.parse("https://reader.example/project-list/"));
                    final List<Comic> comicList = new ArrayList<>();
                    for (int i = 0; i < response.body().size(); i++) {
                        kc.app.reader.net.models.Hot entry = response.body().get(i);
                        comicList.add(new Comic(entry.getId(), entry.getTitle(), entry.getThumbnail()));
                    }
                    sectionList.add(new Section("Project", "Our Project List", viewProject, comicList));
                    rv.getRecycledViewPool().clear();
                    sectionAdapter.notifyDataSetChanged();
                    isProjectComplete = true;
                    onLoadCompleteListener.onLoadComplete();


                } else {
                    // As with the hot request, an error reply only stops the spinner, and
                    // isProjectComplete stays false.
                    swipeRefreshLayout.setRefreshing(false);

                }
            }

            @Override
            public void onFailure(Call<List<kc.app.reader.net.models.Hot>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }
}
