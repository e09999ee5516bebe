/*
 * Lists reading history from the greenDAO session in a vertical list, newest first by CreatedAt.
 * Each History row is copied into a Recent model with its comic and chapter ids, titles, thumbnail
 * and timestamp. The list loads once each time the view is created and has no reload callback.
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
import kc.app.reader.adapters.RecentAdapter;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.models.Recent;

import org.greenrobot.greendao.query.QueryBuilder;

public class RecentFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecentAdapter adapter;
    private List<Recent> recentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent, container, false);
        recyclerView = v.findViewById(R.id.recycler_view_recent);
        // A fresh list is made each time the view is built, so prepareData can append without
        // clearing.
        recentList = new ArrayList<>();
        adapter = new RecentAdapter(v.getContext(), recentList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        prepareData();
        return v;
    }

    private void prepareData() {
        List<History> results;
        QueryBuilder<History> history = ((Komikcast)getActivity().getApplication()).getDaoSession().getHistoryDao().queryBuilder();
        // Descending order puts the most recently created entry at the top.
        history.orderDesc(HistoryDao.Properties.CreatedAt);
        results = history.list();
        for (int i = 0; i < results.size(); i++) {
            History item = results.get(i);
            recentList.add(new Recent(item.getComicId(), item.getChapterId(), item.getComicTitle(), item.getChapterTitle(), item.getThumbnail(), item.getCreatedAt()));
        }
        // recentList is the list the adapter was built with, so appending to it and notifying
        // fills the rows.
        adapter.notifyDataSetChanged();
    }
}
