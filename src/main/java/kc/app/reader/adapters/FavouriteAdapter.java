/*
 * Shows Recent entries on favourite_card rows with comic title, chapter name and thumbnail;
 * tapping a row opens ComicDetailActivity. The overflow popup reuses menu_comic. A greenDAO lookup
 * of Favorite rows by comic id decides whether "add" or "remove" is hidden. The nested listener
 * then inserts or deletes Favorite rows or shares a comic link. No callback is passed in, so
 * nothing here refreshes the list after a change.
 */
package kc.app.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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

import java.util.List;

import kc.app.reader.ComicDetailActivity;
import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.models.Recent;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.QueryBuilder;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Read at bind time and for the item count; this adapter never modifies it.
     */
    private List<Recent> recentList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView comicTitle;
        public TextView comicChapter;
        public ImageView thumbnail;
        public ImageView overflow;

        public ViewHolder(@NonNull View view) {
            super(view);
            comicTitle = view.findViewById(R.id.recentTitle);
            comicChapter = view.findViewById(R.id.recentChapter);
            thumbnail = view.findViewById(R.id.recentThumbnail);
            overflow = view.findViewById(R.id.recentOverflow);
        }
    }

    public FavouriteAdapter(Context mContext, List<Recent> recentList) {
        this.mContext = mContext;
        this.recentList = recentList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favourite_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FavouriteAdapter.ViewHolder viewHolder, int i) {
        final Recent recent = recentList.get(i);

        viewHolder.comicTitle.setText(recent.getComicName());
        viewHolder.comicChapter.setText(recent.getChapterName());

        // Both Glide caches are off, so each bind reloads from the URL, with a half-size version
        // shown first.
        Glide.with(mContext).load(recent.getThumbnailUrl())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .thumbnail(0.5f).into(viewHolder.thumbnail);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the comic id and name travel, under "id" and "title"; the chapter shown in
                // the row is not passed.
                Intent intent = new Intent(v.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", recent.getComicId());
                intent.putExtra("title", recent.getComicName());
                v.getContext().startActivity(intent);
            }
        });

        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateRecentMenu(viewHolder.overflow, recent);
            }
        });
    }

    private void populateRecentMenu(View view, Recent recent) {

        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_comic, popup.getMenu());

        // Determine correct menu
        DaoSession ds = ((Komikcast) mContext.getApplicationContext()).getDaoSession();
        QueryBuilder<Favorite> fb = ds.getFavoriteDao().queryBuilder();
        fb.where(FavoriteDao.Properties.ComicId.eq(recent.getComicId()));
        List<Favorite> result = fb.list();
        // One or more Favorite rows for the comic id hide "add", and none hides "remove", so
        // exactly one of the two shows.
        if (result.size() > 0) {
            popup.getMenu().findItem(R.id.action_add_favourite).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.action_remove_favourite).setVisible(false);
        }

        // set listener
        popup.setOnMenuItemClickListener(new FavouriteAdapter.ComicMenuClickListener(recent, view.getContext()));
        // The listener receives the anchor's context for the database, notifications and sharing.
        popup.show();
    }

    @Override
    public int getItemCount() {
        return recentList.size();
    }

    /**
     * Handles the popup's items for one Recent entry, taking comic id, name and thumbnail from it.
     */
    class ComicMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Context context;
        private Recent recent;

        public ComicMenuClickListener(Recent r, Context ctx) {
            this.recent = r;
            this.context = ctx;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    // The Favorite keeps the thumbnail URL, comic id and name. Its chapter fields
                    // are empty strings even though the Recent entry carries a chapter.
                    Favorite f = new Favorite();
                    f.setThumbnail(recent.getThumbnailUrl());
                    f.setComicId(recent.getComicId());
                    f.setComicTitle(recent.getComicName());
                    f.setChapterId("");
                    f.setChapterTitle("");
                    ((Komikcast) context.getApplicationContext())
                            .getDaoSession()
                            .getFavoriteDao().insert(f);
                    Notifications.showFavouriteAddedRemoved(context, recent.getComicName(), true);
                    return false;

                case R.id.action_remove_favourite:
                    DaoSession ds = ((Komikcast) context.getApplicationContext()).getDaoSession();
                    QueryBuilder<Favorite> fb = ds.getFavoriteDao().queryBuilder();
                    fb.where(FavoriteDao.Properties.ComicId.eq(recent.getComicId()));
                    // Deletes all Favorite rows for the comic id in SQL without detaching cached
                    // entities. The session is cleared afterwards so later queries don't return
                    // stale objects.
                    fb.buildDelete().executeDeleteWithoutDetachingEntities();
                    ds.clear();
                    Notifications.showFavouriteAddedRemoved(context, recent.getComicName(), false);
                    return false;

                case R.id.share_menu:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Shares the comic page link, not the chapter, as plain text.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/" + recent.getComicId());
                    intent.setType("text/plain");
                    context.startActivity(intent);
                    return false;

                default:
            }
            // All items, including unknown ones, return false.
            return false;
        }
    }
}
