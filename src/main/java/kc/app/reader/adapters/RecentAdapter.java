/*
 * Shows reading-history entries as cards with the comic name, the chapter name and, when one is
 * stored, the time it was read; tapping a card opens ComicDetailActivity for that comic. An inner
 * listener handles the comic popup menu's choices for a Recent entry: adding a Favorite row,
 * deleting every Favorite row for the comic through the Komikcast DaoSession, or sharing a link.
 * The list passed in is kept by reference and drives both the item count and binding.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import kc.app.reader.ComicDetailActivity;
import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.models.Recent;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Kept as given; later edits appear only after the caller notifies the adapter.
     */
    private List<Recent> recentList;


    public RecentAdapter(Context context, List<Recent> recentList) {
        this.mContext = context;
        this.recentList = recentList;
    }

    @NonNull
    @Override
    public RecentAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_card, parent, false);

        return new RecentAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecentAdapter.ViewHolder viewHolder, int position) {
        final Recent item = recentList.get(position);
        viewHolder.comicTitle.setText(item.getComicName());
        viewHolder.comicChapter.setText(item.getChapterName());

        // The listener closes over the entry bound now and passes its comic id and name as the
        // "id" and "title" extras; rebinding a recycled holder replaces it.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ComicDetailActivity.class);
                intent.putExtra("id", item.getComicId());
                intent.putExtra("title", item.getComicName());
                view.getContext().startActivity(intent);
            }
        });

        // A null createdAt hides the date line; the other branch makes it visible again, which a
        // recycled holder needs after showing an undated entry.
        if(item.getCreatedAt() == null) {
            viewHolder.recentDate.setVisibility(View.GONE);
        } else {
            viewHolder.recentDate.setVisibility(View.VISIBLE);
            // Day/month/year with 24-hour time, formatted in the device's default time zone and
            // locale, and prefixed with "Readed at ".
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            viewHolder.recentDate.setText("Readed at " + dateFormat.format(item.getCreatedAt()));
        }
    }

    private void populateRecentMenu(View v, Recent recent) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_comic, popupMenu.getMenu());

        QueryBuilder<Favorite> query = ((Komikcast) mContext.getApplicationContext()).getDaoSession().getFavoriteDao().queryBuilder();
        query.where(FavoriteDao.Properties.ComicId.eq(recent.getComicId()));
        List<Favorite> favorites = query.list();

        if(favorites.size() > 0) {
            popupMenu.getMenu().findItem(R.id.action_add_favourite).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_remove_favourite).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new ComicMenuClickListener(recent, v.getContext()));
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return recentList.size();
    }

    /**
     * Looks up the title, chapter and date views once per inflated recent_card, so binding only
     * sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView comicTitle, comicChapter, recentDate;
        public ImageView thumbnail, overflow;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            comicTitle = itemView.findViewById(R.id.recentTitle);
            comicChapter = itemView.findViewById(R.id.recentChapter);
            recentDate = itemView.findViewById(R.id.recentDate);
        }
    }

    /**
     * Handles one choice from the comic menu for the Recent entry it was created with; ids with no
     * matching case do nothing.
     */
    class ComicMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Recent recent;
        private Context context;

        public ComicMenuClickListener(Recent recent, Context context) {
            this.recent = recent;
            this.context = context;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Favorite fav = new Favorite();
                    // The Favorite row takes the entry's thumbnail URL, id and name, with an empty
                    // chapter id and title.
                    fav.setThumbnail(recent.getThumbnailUrl());
                    fav.setComicId(recent.getComicId());
                    fav.setComicTitle(recent.getComicName());
                    fav.setChapterId("");
                    fav.setChapterTitle("");
                    ((Komikcast) context.getApplicationContext()).getDaoSession().getFavoriteDao().insert(fav);
                    Notifications.showFavouriteAddedRemoved(context, recent.getComicName(), true);
                    break;
                case R.id.action_remove_favourite:
                    DaoSession daoSession = ((Komikcast) context.getApplicationContext()).getDaoSession();
                    QueryBuilder<Favorite> query = daoSession.getFavoriteDao().queryBuilder();
                    query.where(FavoriteDao.Properties.ComicId.eq(recent.getComicId()));
                    // A single delete removes every Favorite row with this comic id but leaves
                    // loaded entities attached, so daoSession.clear() follows to drop cached
                    // copies that later queries might otherwise return.
                    DeleteQuery<Favorite> bd = query.buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                    daoSession.clear();
                    Notifications.showFavouriteAddedRemoved(context, recent.getComicName(), false);
                    break;
                case R.id.share_menu:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is a URL formed by appending the comic id, sent as
                    // text/plain through ACTION_SEND with the listener's context.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/"+recent.getComicId());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                    break;
            }
            // Returns false whatever the item, after its action has run.
            return false;
        }
    }

}
