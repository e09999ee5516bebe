/*
 * Binds a list of Comic models to comic_card rows in a RecyclerView and handles taps on them.
 * Tapping a card or its thumbnail opens ComicDetailActivity with the comic's id and name. The
 * overflow icon builds a popup menu on each tap. Whether that menu shows "add" or "remove"
 * favourite depends on a lookup in the app-wide greenDAO session, reached through the Komikcast
 * application object. ComicMenuClickListener then inserts or deletes Favorite rows or shares a
 * link, and it calls the supplied Callback after either favourite change.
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
import kc.app.reader.models.Comic;
import kc.app.reader.utils.Callback;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.QueryBuilder;

public class ComicAdapter extends RecyclerView.Adapter<ComicAdapter.ViewHolder> {

    private Context context;
    private List<Comic> comicList;
    /**
     * Invoked after a favourite is added or removed from the popup menu; the share item does not
     * invoke it.
     */
    private Callback cb;

    /**
     * Holds the four views found once per inflated card, so binding doesn't repeat findViewById
     * for every row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        public ImageView overflow;
        public TextView hot;

        public ViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.comicCardTitle);
            thumbnail = v.findViewById(R.id.comicCardThumbnail);
            overflow = v.findViewById(R.id.comicCardOverflow);
            hot = v.findViewById(R.id.comicHot);
        }
    }

    public ComicAdapter(Context context, List<Comic> comicList, Callback cb) {
        this.context = context;
        this.comicList = comicList;
        this.cb = cb;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comic_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComicAdapter.ViewHolder viewHolder, int i) {
        final Comic comic = comicList.get(i);
        String title = comic.getName();
        // Titles over 24 characters keep their first 23 and gain "...". A 30-character name shows
        // as 26 characters, and a name of exactly 24 is shown whole.
        if (title.length() > 24) title = title.substring(0, 23) + "...";
        viewHolder.title.setText(title);
        // The badge is set in every branch because holders are recycled; without the GONE cases a
        // row could keep the badge of the comic bound to it before. Any exception while reading
        // the flag also hides the badge.
        try {
            if (comic.getHot()) {
                viewHolder.hot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            viewHolder.hot.setVisibility(View.GONE);
        }

        // The card and its thumbnail carry matching listeners, each passing the comic id and name
        // under "id" and "title".
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", comic.getId());
                intent.putExtra("title", comic.getName());
                v.getContext().startActivity(intent);
            }
        });

        // Both caches are skipped, so each bind loads the image from its source again.
        // thumbnail(0.5f) first shows a half-size version of the same image while the full one
        // loads.
        Glide.with(this.context).load(comic.getThumbnail())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .thumbnail(0.5f).into(viewHolder.thumbnail);

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", comic.getId());
                intent.putExtra("title", comic.getName());
                v.getContext().startActivity(intent);
            }
        });

        // The comic is captured per bind, so the menu acts on the comic this row showed when it
        // was bound.
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(viewHolder.overflow, comic);
            }
        });
    }

    private void showPopupMenu(View view, Comic comic) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_comic, popup.getMenu());

        // Determine correct menu
        DaoSession ds = ((Komikcast) context.getApplicationContext()).getDaoSession();
        QueryBuilder<Favorite> fb = ds.getFavoriteDao().queryBuilder();
        fb.where(FavoriteDao.Properties.ComicId.eq(comic.getId()));
        List<Favorite> result = fb.list();
        // Exactly one of the two items stays visible. Any Favorite row with this comic id hides
        // "add", and no matching row hides "remove".
        if (result.size() > 0) {
            popup.getMenu().findItem(R.id.action_add_favourite).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.action_remove_favourite).setVisible(false);
        }
        // set listener
        popup.setOnMenuItemClickListener(new ComicMenuClickListener(comic, view.getContext()));
        // The listener gets the anchor view's context, which it later uses for the database,
        // notifications and the share intent.
        popup.show();
    }

    @Override
    public int getItemCount() {
        return comicList.size();
    }

    /**
     * Handles the popup's items for one comic, keeping the context for application access and for
     * starting the share activity.
     */
    class ComicMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Context context;
        private Comic comic;

        public ComicMenuClickListener(Comic c, Context ctx) {
            comic = c;
            context = ctx;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    // The new Favorite stores thumbnail, comic id and title, with chapter id and
                    // chapter title set to empty strings.
                    Favorite f = new Favorite();
                    f.setThumbnail(comic.getThumbnail());
                    f.setComicId(comic.getId());
                    f.setComicTitle(comic.getName());
                    f.setChapterId("");
                    f.setChapterTitle("");
                    ((Komikcast) context.getApplicationContext())
                            .getDaoSession()
                            .getFavoriteDao().insert(f);
                    Notifications.showFavouriteAddedRemoved(context, comic.getName(), true);
                    cb.onInnerItemPressed();
                    return false;

                case R.id.action_remove_favourite:
                    DaoSession ds = ((Komikcast) context.getApplicationContext()).getDaoSession();
                    QueryBuilder<Favorite> fb = ds.getFavoriteDao().queryBuilder();
                    fb.where(FavoriteDao.Properties.ComicId.eq(comic.getId()));
                    // This runs one SQL delete that removes every Favorite row with this comic id,
                    // duplicates included, without detaching entities the session has cached.
                    // ds.clear() then drops that cache, so later queries don't hand back the
                    // deleted rows.
                    fb.buildDelete().executeDeleteWithoutDetachingEntities();
                    ds.clear();
                    Notifications.showFavouriteAddedRemoved(context, comic.getName(), false);
                    cb.onInnerItemPressed();
                    return false;

                case R.id.share_menu:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Builds a link from the comic id and sends it as plain text through
                    // ACTION_SEND, so the system picks the receiving app.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/" + comic.getId());
                    intent.setType("text/plain");
                    context.startActivity(intent);
                    return false;

                default:
            }
            // Every item, handled or not, returns false.
            return false;
        }
    }
}
