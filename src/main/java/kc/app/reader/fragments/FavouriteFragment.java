/*
 * Shows favourite comics from the greenDAO session in a three-column grid, sorted by title. Each
 * Favorite row becomes a Comic that holds only its id, title and thumbnail, and is added to the
 * list the adapter was built with. The adapter's callback reloads that list with clearing.
 */
package kc.app.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.adapters.ComicAdapter;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.models.Comic;
import kc.app.reader.utils.Callback;

import org.greenrobot.greendao.query.QueryBuilder;

public class FavouriteFragment extends Fragment {

    private RecyclerView recyclerView;
    private ComicAdapter adapter;
    private List<Comic> favouriteList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);
        recyclerView = v.findViewById(R.id.recycler_view_favourite);
        favouriteList = new ArrayList<>();
        adapter = new ComicAdapter(v.getContext(), favouriteList, new Callback() {
            @Override
            public void onInnerItemPressed() {
                // Reload with clearing so the grid matches the stored favourites without
                // duplicates.
                prepareData(true);
            }
        });
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        prepareData(false);
        return v;
    }

    private void prepareData(Boolean needToClear) {
        List<Favorite> results;
        // needToClear is false only on the first load, when favouriteList is still empty; passing
        // false on a filled list would add every favourite twice.
        if (needToClear) favouriteList.clear();
        QueryBuilder<Favorite> favorite = ((Komikcast)getActivity().getApplication()).getDaoSession().getFavoriteDao().queryBuilder();
        favorite.orderAsc(FavoriteDao.Properties.ComicTitle);
        results = favorite.list();
        for (int i = 0; i < results.size(); i++) {
            Favorite item = results.get(i);
            // Only these three values reach the adapter.
            favouriteList.add(new Comic(item.getComicId(), item.getComicTitle(), item.getThumbnail()));
        }
        // favouriteList is the adapter's own list, so changing it in place and then notifying
        // refreshes the grid.
        adapter.notifyDataSetChanged();
    }
}
