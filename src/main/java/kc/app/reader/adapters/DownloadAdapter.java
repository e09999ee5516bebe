/*
 * Lists downloaded chapters (OfflineChapter rows) on download_card rows, and opens or removes
 * them. A tap uses the "scroll_horizontal" preference to choose the horizontal or vertical reader.
 * It hands the chapter's file path to that reader both through intent extras and through
 * MangaLoader's static chapter list. It also records the chapter in a History table, keeping one
 * row per comic. The overflow menu shares a chapter link or deletes the chapter's files and
 * database row, then calls the supplied Callback.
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

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.ReaderActivity;
import kc.app.reader.ReaderVerticalActivity;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.OfflineChapter;
import kc.app.reader.utils.Callback;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.MangaLoader;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    private Context mContext;
    private List<OfflineChapter> chapterList;
    /**
     * Called after a download is removed; the adapter's own chapterList is not changed here.
     */
    private Callback cb;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView comicTitle;
        public TextView comicChapter;
        public ImageView thumbnail;
        public ImageView overflow;

        public ViewHolder(@NonNull View view) {
            super(view);
            comicTitle = view.findViewById(R.id.recentTitle);
            comicChapter = view.findViewById(R.id.recentChapter);
            overflow = view.findViewById(R.id.overflow);
        }
    }

    public DownloadAdapter(Context mContext, List<OfflineChapter> chapterList, Callback cb) {
        this.mContext = mContext;
        this.chapterList = chapterList;
        this.cb = cb;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        final OfflineChapter chapter = chapterList.get(i);

        viewHolder.comicTitle.setText(chapter.getComicName());
        viewHolder.comicChapter.setText(chapter.getChapterName());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Logs the horizontal-scroll flag, then every stored preference as a key/value
                // line, before choosing a reader.
                final String TAG = "APP";

                Logger.d(TAG, String.valueOf(Prefs.getBoolean("scroll_horizontal", false)));
                for (Map.Entry<String, ?> entry : Prefs.getAll().entrySet()) {
                    Logger.d(TAG, entry.getKey() + "/" + entry.getValue());
                }

                // A missing preference reads as false, so the vertical reader is the default.
                if (Prefs.getBoolean("scroll_horizontal", false)) {
                    intent = new Intent(v.getContext(), ReaderActivity.class);
                } else {
                    intent = new Intent(v.getContext(), ReaderVerticalActivity.class);
                }

                // "name" joins comic and chapter names with " - ", for example "Title - Chapter
                // 5", and "override" carries the local file path.
                intent.putExtra("name", chapter.getComicName() + " - " + chapter.getChapterName());
                intent.putExtra("id", chapter.getChapterId());
                intent.putExtra("override", chapter.getFilePath());

                // MangaLoader gets a list holding only this chapter's path, with position 0. Both
                // are set before startActivity, so that state is already in place when the reader
                // is launched.
                List<String> chapters = new ArrayList<>();
                chapters.add(chapter.getFilePath());
                MangaLoader.setChapter(chapters);
                MangaLoader.setPosition(0);

                /** Save the reading history */
                History history = new History();
                // The history entry's thumbnail is stored as an empty string.
                history.setThumbnail("");
                history.setComicId(chapter.getComicId());
                history.setComicTitle(chapter.getComicName());
                history.setChapterId(chapter.getChapterId());
                history.setChapterTitle(chapter.getChapterName());
                history.setCreatedAt(new Date());

                DaoSession ds = ((Komikcast) mContext.getApplicationContext()).getDaoSession();
                QueryBuilder<History> hb = ds.getHistoryDao().queryBuilder();
                hb.where(HistoryDao.Properties.ComicId.eq(chapter.getComicId()));
                List<History> hr = hb.list();
                // This path keeps one History row per comic. With no row for the comic id, a new
                // one is inserted. Otherwise the new object takes the first match's id, and update
                // overwrites that row with this chapter and the current time.
                if (hr.size() < 1) {
                    ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDao().insert(history);
                } else {
                    history.setId(hr.get(0).getId());
                    ds.update(history);
                }
                v.getContext().startActivity(intent);
            }
        });

        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateDownloadMenu(viewHolder.overflow, chapter);
            }
        });
    }

    /**
     * Builds a fresh popup from menu_download on each tap, with a listener bound to this row's
     * chapter.
     */
    private void populateDownloadMenu(View v, OfflineChapter chapter) {

        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_download, popup.getMenu());

        popup.setOnMenuItemClickListener(new DownloadMenuClickListener(chapter, v.getContext()));
        popup.show();
    }

    /**
     * Removes the files under the chapter's path first, then shows the removal notification, then
     * deletes the OfflineChapter row by its primary key.
     */
    private void beginRemoveDownload(Context context, OfflineChapter chapter) {
        deleteRecursive(new File(chapter.getPath()));
        Notifications.showDownloadAddedRemoved(context, chapter.getChapterName(), false);
        ((Komikcast) context.getApplicationContext()).getDaoSession().getOfflineChapterDao().deleteByKey(chapter.getId());
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete only
     * removes empty directories. A plain file is simply deleted.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Handles the download menu's items for one chapter.
     */
    class DownloadMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Context context;
        private OfflineChapter chapter;

        public DownloadMenuClickListener(OfflineChapter chapter, Context context) {
            this.chapter = chapter;
            this.context = context;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {

                case R.id.share_menu:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Shares a link built from the chapter id as plain text through ACTION_SEND.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/chapter/" + chapter.getChapterId());
                    intent.setType("text/plain");
                    context.startActivity(intent);
                    return false;

                case R.id.action_remove_download:
                    // Only this case returns true. It removes the download and then notifies the
                    // owner through the callback.
                    beginRemoveDownload(this.context, chapter);
                    cb.onInnerItemPressed();
                    return true;

                default:
            }
            return false;
        }
    }
}
