/*
 * Binds entries of the app's own List model, written with its full name because java.util.List is
 * also imported, to cards with title, chapter, thumbnail and a hot label. Tapping a card starts
 * ComicDetailActivity for that comic, while the overflow icon opens a popup whose add or remove
 * favourite entry is chosen by querying the Favorite table for the comic id. Menu choices go to
 * the inner listener, which writes to or deletes from that table through the Komikcast
 * application's DaoSession, or shares a link. The constructor's list is kept by reference and read
 * for both size and binding.
 */
package kc.app.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;

import java.util.List;

import kc.app.reader.ComicDetailActivity;
import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>{

    /**
     * Needed by Glide and PopupMenu; its application context has to be Komikcast, since the menu
     * code casts it to that type.
     */
    private Context mContext;
    private List<kc.app.reader.models.List> comicList;


    public ListAdapter(Context mContext, List<kc.app.reader.models.List> comicList) {
        this.mContext = mContext;
        this.comicList = comicList;
    }

    @NonNull
    @Override
    public ListAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_card, parent, false);

        return new ListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListAdapter.ViewHolder viewHolder, int position) {
        final kc.app.reader.models.List item = comicList.get(position);
        viewHolder.comicTitle.setText(item.getComicTitle());
        viewHolder.comicChapter.setText(item.getChapterTitle());

        // The listener holds the item bound at this position, and rebinding a recycled holder
        // swaps in a fresh one; the extras "id" and "title" identify the comic for the detail
        // screen.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", item.getComicID());
                intent.putExtra("title", item.getComicTitle());
                view.getContext().startActivity(intent);
            }
        });
        // Caching is off in memory and on disk, so the image is fetched on every bind; a half-size
        // load of the same image is shown until the full one is ready.
        Glide.with(mContext)
                .load(item.getThumbnail())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .thumbnail(0.5f)
                .into(viewHolder.thumbnail);
        // Every bind hides the ad card, so it is never visible in this list.
        viewHolder.cardview_ad.setVisibility(View.GONE);

        // Any exception thrown while reading getHot falls back to hiding the label; each path sets
        // visibility, so a recycled card never keeps an old state.
        try {
            if(item.getHot()) {
                viewHolder.hot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            viewHolder.hot.setVisibility(View.GONE);
        }

        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateComicMenu(viewHolder.overflow, item);
            }
        });
    }

    /**
     * Called on each overflow tap, so the favourite check is synchronous and current at that
     * moment.
     */
    private void populateComicMenu(View v, kc.app.reader.models.List comic) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_comic, popupMenu.getMenu());

        QueryBuilder<Favorite> query = ((Komikcast) mContext.getApplicationContext()).getDaoSession().getFavoriteDao().queryBuilder();
        query.where(FavoriteDao.Properties.ComicId.eq(comic.getComicID()));
        List<Favorite> favorites = query.list();
        Logger.d("APP", String.valueOf(favorites.size()));

        // A non-empty result, even several rows for one comic, hides add; an empty one hides
        // remove, so exactly one of the two is offered.
        if(favorites.size() > 0) {
            popupMenu.getMenu().findItem(R.id.action_add_favourite).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_remove_favourite).setVisible(false);
        }

        // The listener takes the anchor view's context; share uses it to start an activity.
        popupMenu.setOnMenuItemClickListener(new ComicMenuClickListener(comic, v.getContext()));
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return comicList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView comicTitle, comicChapter, hot;
        public ImageView thumbnail, overflow;
        public AdView adView;
        public CardView cardview_ad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            comicTitle = itemView.findViewById(R.id.listTitle);
            comicChapter = itemView.findViewById(R.id.listChapter);
            thumbnail = itemView.findViewById(R.id.listIV);
            overflow = itemView.findViewById(R.id.listOverview);
            hot = itemView.findViewById(R.id.listHot);
            cardview_ad = itemView.findViewById(R.id.cvAdView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

    /**
     * Acts on the popup choice for the comic captured at menu build time; ids with no case are
     * ignored.
     */
    class ComicMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private kc.app.reader.models.List comic;
        private Context context;

        public ComicMenuClickListener(kc.app.reader.models.List comic, Context context) {
            this.comic = comic;
            this.context = context;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    // The inserted row copies thumbnail, id and title, and stores empty strings
                    // for both chapter fields.
                    Favorite fav = new Favorite();
                    fav.setThumbnail(comic.getThumbnail());
                    fav.setComicId(comic.getComicID());
                    fav.setComicTitle(comic.getComicTitle());
                    fav.setChapterId("");
                    fav.setChapterTitle("");
                    ((Komikcast) context.getApplicationContext()).getDaoSession().getFavoriteDao().insert(fav);
                    Notifications.showFavouriteAddedRemoved(context, comic.getComicTitle(), true);
                    break;
                case R.id.action_remove_favourite:
                    DaoSession daoSession = ((Komikcast) context.getApplicationContext()).getDaoSession();
                    QueryBuilder<Favorite> query = daoSession.getFavoriteDao().queryBuilder();
                    query.where(FavoriteDao.Properties.ComicId.eq(comic.getComicID()));
                    // The delete query removes all rows whose comic id matches in one statement
                    // without detaching loaded entities, so daoSession.clear() then empties the
                    // identity scope; otherwise a later load could hand back a cached Favorite
                    // whose row is gone.
                    DeleteQuery<Favorite> bd = query.buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                    daoSession.clear();
                    Notifications.showFavouriteAddedRemoved(context, comic.getComicTitle(), false);
                    break;
                case R.id.share_menu:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Sends a plain-text URL built by appending the comic id, for any app that
                    // accepts ACTION_SEND.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/"+comic.getComicID());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                    break;
            }
            return false;
        }
    }

}
