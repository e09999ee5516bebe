/*
 * Turns a list of Latest items into cards showing title, chapter, update time, thumbnail and a hot
 * label, and opens ComicDetailActivity when a card is tapped. A card's overflow icon builds a
 * popup menu whose favourite entries depend on a lookup of the Favorite table made at the moment
 * the icon is tapped. The inner listener then inserts or deletes Favorite rows through the
 * DaoSession of the Komikcast application, or passes a share link to another app. The list given
 * to the constructor is read directly for both counting and binding.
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
import kc.app.reader.models.Latest;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class LatestAdapter extends RecyclerView.Adapter<LatestAdapter.ViewHolder>{

    /**
     * Scopes Glide loads and anchors popups; its application context is cast to Komikcast to reach
     * the DAO session, so it must belong to that application.
     */
    private Context mContext;
    private List<Latest> latestList;


    public LatestAdapter(Context mContext, List<Latest> latestList) {
        this.mContext = mContext;
        this.latestList = latestList;
    }

    @NonNull
    @Override
    public LatestAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.latest_card, parent, false);

        return new LatestAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LatestAdapter.ViewHolder viewHolder, int position) {
        final Latest item = latestList.get(position);
        viewHolder.comicTitle.setText(item.getComicTitle());
        viewHolder.comicChapter.setText(item.getChapterTitle());
        viewHolder.lastUpdate.setText(item.getLastUpdated());
        // With memory and disk caching both off, each bind, recycled holders included, downloads
        // the thumbnail again; thumbnail(0.5f) first shows the same image loaded at half size.
        Glide.with(mContext)
                .load(item.getThumbnail())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .thumbnail(0.5f)
                .into(viewHolder.thumbnail);
        // Hidden on every bind, so the ad card never shows in this list.
        viewHolder.cardview_ad.setVisibility(View.GONE);

        // Captures the item bound now; a recycled holder gets a new listener on rebind, so a tap
        // opens the comic it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", item.getComicID());
                intent.putExtra("title", item.getComicTitle());
                view.getContext().startActivity(intent);
            }
        });

        // Both branches set visibility because a recycled holder keeps the previous item's label
        // state.
        if(item.getHot()) {
            viewHolder.hot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hot.setVisibility(View.GONE);
        }

        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateLatestMenu(viewHolder.overflow, item);
            }
        });
    }

    /**
     * The lookup runs synchronously on each overflow tap, on the thread handling the click, so it
     * sees the table as it is then.
     */
    private void populateLatestMenu(View v, Latest latest) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_comic, popupMenu.getMenu());

        QueryBuilder<Favorite> query = ((Komikcast) mContext.getApplicationContext()).getDaoSession().getFavoriteDao().queryBuilder();
        query.where(FavoriteDao.Properties.ComicId.eq(latest.getComicID()));
        List<Favorite> favorites = query.list();
        Logger.d("APP", String.valueOf(favorites.size()));

        // Only one of add and remove stays visible: any matching row hides add, and no match hides
        // remove. A comic stored twice gives a size of 2 and offers only remove.
        if(favorites.size() > 0) {
            popupMenu.getMenu().findItem(R.id.action_add_favourite).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_remove_favourite).setVisible(false);
        }

        // The listener keeps the anchor's context, which it later uses to start the share
        // activity.
        popupMenu.setOnMenuItemClickListener(new ComicMenuClickListener(latest, v.getContext()));
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return latestList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView comicTitle, comicChapter, hot, lastUpdate;
        public ImageView thumbnail, overflow;
        public AdView adView;
        public CardView cardview_ad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            comicTitle = itemView.findViewById(R.id.latestTitle);
            comicChapter = itemView.findViewById(R.id.latestChapter);
            thumbnail = itemView.findViewById(R.id.latestIV);
            overflow = itemView.findViewById(R.id.latestOverview);
            hot = itemView.findViewById(R.id.latestHot);
            lastUpdate = itemView.findViewById(R.id.latestLastUpdated);
            cardview_ad = itemView.findViewById(R.id.cvAdView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

    /**
     * Handles one popup choice for the comic captured when the menu was built; an id matching no
     * case does nothing.
     */
    class ComicMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Latest latest;
        private Context context;

        public ComicMenuClickListener(Latest latest, Context context) {
            this.latest = latest;
            this.context = context;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Favorite fav = new Favorite();
                    fav.setThumbnail(latest.getThumbnail());
                    fav.setComicId(latest.getComicID());
                    fav.setComicTitle(latest.getComicTitle());
                    // Chapter fields get empty strings rather than being left unset.
                    fav.setChapterId("");
                    fav.setChapterTitle("");
                    ((Komikcast) context.getApplicationContext()).getDaoSession().getFavoriteDao().insert(fav);
                    Notifications.showFavouriteAddedRemoved(context, latest.getComicTitle(), true);
                    break;
                case R.id.action_remove_favourite:
                    DaoSession daoSession = ((Komikcast) context.getApplicationContext()).getDaoSession();
                    QueryBuilder<Favorite> query = daoSession.getFavoriteDao().queryBuilder();
                    query.where(FavoriteDao.Properties.ComicId.eq(latest.getComicID()));
                    // One SQL delete removes every row with this comic id.
                    // executeDeleteWithoutDetachingEntities leaves already loaded Favorite objects
                    // in the session's identity scope, so clear() follows; without it, later loads
                    // could return cached rows that were deleted.
                    DeleteQuery<Favorite> bd = query.buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                    daoSession.clear();
                    Notifications.showFavouriteAddedRemoved(context, latest.getComicTitle(), false);
                    break;
                case R.id.share_menu:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is a URL ending in the comic id, handed to an app that
                    // handles ACTION_SEND with text/plain.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/"+latest.getComicID());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                    break;
            }
            return false;
        }
    }

}
