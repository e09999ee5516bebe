/*
 * Lists chapters saved for offline reading, read from the app's greenDAO session and sorted by
 * comic name. onCreateView builds the list that a DownloadAdapter is given, then loads it once.
 * Whenever the adapter reports an inner item press, the whole list is reloaded from the database
 * and the adapter is notified.
 */
package kc.app.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.adapters.DownloadAdapter;
import kc.app.reader.db.OfflineChapter;
import kc.app.reader.db.OfflineChapterDao;
import kc.app.reader.utils.Callback;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownloadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private List<OfflineChapter> downloadList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_downloads, container, false);
        recyclerView = v.findViewById(R.id.recycler_view_downloads);
        downloadList = new ArrayList<>();
        // Each inner-item press triggers a full reload, clearing first so that rows are not
        // duplicated.
        adapter = new DownloadAdapter(v.getContext(), downloadList, new Callback() {
            @Override
            public void onInnerItemPressed() {
                prepareData(true);
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // downloadList was just created empty, so no clear is needed on this first load.
        prepareData(false);
        return v;
    }

    /**
     * Pass false only when downloadList is still empty, as on the first load. Pass true to empty
     * the list before refilling it from the database.
     */
    private void prepareData(Boolean needToClear) {
        List<OfflineChapter> results;
        // getActivity() must be non-null here, so this runs only while the fragment is attached.
        // The application object is cast to Komikcast to reach the DAO session.
        QueryBuilder<OfflineChapter> offline = ((Komikcast)getActivity().getApplication()).getDaoSession().getOfflineChapterDao().queryBuilder();
        offline.orderAsc(OfflineChapterDao.Properties.ComicName);
        results = offline.list();
        // Clearing comes after the query, so an exception from list() leaves the current rows in
        // place. Passing false on a filled list would add every chapter twice.
        if (needToClear) downloadList.clear();
        for (int i = 0; i < results.size(); i++) {
            OfflineChapter item = results.get(i);
            downloadList.add(item);
        }
        // downloadList is the same list the adapter was given. Changing it in place and then
        // notifying is what refreshes the rows.
        adapter.notifyDataSetChanged();
    }

}
