/*
 * Lists a comic's chapters as RecyclerView rows and drives every per-chapter action: opening the
 * reader, toggling read state, sharing, reporting, and offline download. Each bind queries the
 * local greenDAO tables for the chapter, so the row shows whether it is already saved offline and
 * whether it has been read. Opening a chapter hands the whole list and the clicked index to
 * MangaLoader before the reader activity starts. It also writes a reading-log row and the comic's
 * single last-read row. A download is a chain: beginDownload asks the server for a zip URL,
 * downloads the zip with a notification showing progress, then calls beginUnzip, which extracts
 * the pages, stores an OfflineChapter row, and asks the server to delete its copy.
 */
package kc.app.reader.adapters;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kc.app.reader.Komikcast;
import kc.app.reader.R;
import kc.app.reader.ReaderActivity;
import kc.app.reader.ReaderVerticalActivity;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.HistoryDetails;
import kc.app.reader.db.HistoryDetailsDao;
import kc.app.reader.db.OfflineChapter;
import kc.app.reader.db.OfflineChapterDao;
import kc.app.reader.fragments.report.ComicReportBottomSheetFragment;
import kc.app.reader.models.Chapter;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.net.models.DownloadChapter;
import kc.app.reader.net.models.Status;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.MangaLoader;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {

    /**
     * Backing list for the rows, held by reference; it is also handed to MangaLoader whole, so a
     * row's index here is the reader's chapter position.
     */
    private List<Chapter> chapterList;
    private Context mContext;
    /**
     * Set on every bind from the item view's context; beginDownload and beginUnzip use it, which
     * works because their clicks can only come from a row that was already bound.
     */
    ClientService clientService = null;
    /**
     * Only used to show the report bottom sheet from a row.
     */
    private FragmentManager fragmentManager;


    /**
     * Stores the caller's list without copying it, so changes the caller makes later show up once
     * the adapter is notified.
     */
    public ChapterAdapter(Context mContext,List<Chapter>data,FragmentManager fragmentManager) {
        this.mContext  = mContext;
        chapterList = data;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items of the given type. You can either
     * create a new View manually or inflate it from an XML layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using {@link #onBindViewHolder(ViewHolder, int, List)} . Since it will
     * be re-used to display different items in the data set, it is a good idea to cache references to sub views of the View to avoid
     * unnecessary {@link View#findViewById(int)} calls.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType  The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chapter_layout,viewGroup,false);
        return new ViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the contents of the {@link ViewHolder#itemView} to
     * reflect the item at the given position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method again if the position of the item changes in the data
     * set unless the item itself is invalidated or the new position cannot be determined. For this reason, you should only use the <code>position</code> parameter while acquiring the related data item inside this method and should
     * not keep a copy of it. If you need the position of an item later on (e.g. in a click listener), use
     * {@link ViewHolder#getAdapterPosition()} which will have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can handle efficient partial bind.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Every click listener below captures this chapter, so each bind replaces the previous
        // row's listeners.
        final Chapter chapter = chapterList.get(position);
        viewHolder.chapterTitle.setText(chapter.getChapterName());

        try{
            // Any stored OfflineChapter row with this chapter id means the chapter is already
            // downloaded, so the download button is hidden.
            Komikcast application = ((Komikcast) mContext.getApplicationContext());
            DaoSession daoSession = application.getDaoSession();
            QueryBuilder<OfflineChapter> qb = daoSession.getOfflineChapterDao().queryBuilder();
            qb.where(OfflineChapterDao.Properties.ChapterId.eq(chapter.getChapterId()));

            if(qb.list().size() > 0){
                viewHolder.downloadChapter.setVisibility(View.GONE);
            }
            // Clears the shared session's identity scope so entities loaded here are not reused by
            // later queries.
            daoSession.clear();
        }catch (Exception e){
            Logger.d("APPERROR",e.getMessage());
        }

        // Read state comes from the per-chapter reading log: no HistoryDetails row gives a bold
        // (unread) title, and one or more rows give a normal title.
        try{
            Komikcast application = ((Komikcast) mContext.getApplicationContext());
            DaoSession daoSession = application.getDaoSession();
            QueryBuilder<HistoryDetails> qb = daoSession.getHistoryDetailsDao().queryBuilder();
            qb.where(HistoryDetailsDao.Properties.ChapterId.eq(chapter.getChapterId()));


            if(qb.list().size() == 0){
                viewHolder.chapterTitle.setTypeface(null,Typeface.BOLD);
            }else{
                viewHolder.chapterTitle.setTypeface(null,Typeface.NORMAL);
            }
            daoSession.clear();
        }catch (Exception e){
            Logger.d("APPERROR",e.getMessage());
        }



        // Replaces the shared service each time a row binds; beginDownload and beginUnzip read
        // this field.
        clientService = Client.getClientService(viewHolder.itemView.getContext());

        viewHolder.overflowChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // This listener replaces the one set just above, because a view keeps only one click
        // listener. It toggles the read state by adding or deleting history rows.
        viewHolder.overflowChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Komikcast application = ((Komikcast) mContext.getApplicationContext());
                    DaoSession daoSession = application.getDaoSession();
                    QueryBuilder<HistoryDetails> qb = daoSession.getHistoryDetailsDao().queryBuilder();
                    qb.where(HistoryDetailsDao.Properties.ChapterId.eq(chapter.getChapterId()));

                    // Read means at least one log row exists. Both this test and the delete match
                    // on chapter id, so every log entry for the chapter is removed at once.
                    if(qb.list().size() >= 1){
                        //Mark as Unread if already read
                        viewHolder.chapterTitle.setTypeface(null,Typeface.BOLD);
                        Toast.makeText(mContext, chapter.getChapterName() + " sukses ditandai Belum Dibaca",Toast.LENGTH_SHORT).show();

                        QueryBuilder<HistoryDetails> queryBuilder = daoSession.getHistoryDetailsDao().queryBuilder();
                        queryBuilder.where(HistoryDetailsDao.Properties.ChapterId.eq(chapter.getChapterId()));
                        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

                        // Removes the comic's last-read row only when it points at this chapter; a
                        // last-read row for another chapter of the same comic is kept.
                        QueryBuilder<History> queryBuilderHistory = daoSession.getHistoryDao().queryBuilder();
                        queryBuilderHistory.where(HistoryDao.Properties.ChapterId.eq(chapter.getChapterId()));
                        queryBuilderHistory.buildDelete().executeDeleteWithoutDetachingEntities();
                    }else{
                        //Mark as read or insert read chapter into database
                        viewHolder.chapterTitle.setTypeface(null,Typeface.NORMAL);
                        Toast.makeText(mContext, chapter.getChapterName() + " sukses ditandai Sudah Dibaca",Toast.LENGTH_SHORT).show();
                        // Marking as read writes one log row and a new last-read row. Unlike
                        // opening a chapter, it inserts the History row without checking for an
                        // existing row for the comic.
                        HistoryDetails historyDetails = new HistoryDetails();

                        historyDetails.setThumbnail("");
                        historyDetails.setComicId(chapter.getComicId());
                        historyDetails.setComicTitle(chapter.getComicName());

                        historyDetails.setChapterId(chapter.getChapterId());
                        historyDetails.setChapterTitle(chapter.getChapterName());

                        historyDetails.setCreatedAt(new Date());

                        ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDetailsDao().insert(historyDetails);

                        History history = new History();
                        history.setThumbnail("");
                        history.setComicId(chapter.getComicId());
                        history.setComicTitle(chapter.getComicName());

                        history.setChapterId(chapter.getChapterId());
                        history.setChapterTitle(chapter.getChapterName());

                        history.setCreatedAt(new Date());

                        ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDao().insert(history);
                    }
                    // Runs only when no exception was thrown; a failure skips it and is just
                    // logged.
                    daoSession.clear();
                }catch (Exception e){
                    Logger.d("APPERROR",e.getMessage());
                }

            }
        });


        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system share chooser with a plain-text address made of a fixed chapter
                // page prefix and this chapter's id.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://comics.example/chapter/" + chapter.getChapterId());
                sendIntent.setType("text/plain");
                mContext.startActivity(sendIntent);
            }
        });

        viewHolder.chapterTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader gets the full list plus the index of this chapter, and every match is
                // checked, so with duplicate ids the last one wins. For example, with ids [30, 20,
                // 10], tapping 20 sets position 1.
                MangaLoader.setChapter(chapterList);

                for(int i = 0; i<chapterList.size(); i++){
                    if(chapterList.get(i).getChapterId() == chapter.getChapterId()){
                        MangaLoader.setPosition(i);
                    }
                }

                Intent intent;

                // The stored preference picks the reader; when it is unset, the default false
                // opens the vertical reader.
                if(Prefs.getBoolean("scroll_horizontal",false)) {
                    intent= new Intent(v.getContext(), ReaderActivity.class);
                }else{
                    intent = new Intent(v.getContext(), ReaderVerticalActivity.class);
                }

                // Every open adds a new log row, so reopening a chapter adds another entry rather
                // than updating one.
                HistoryDetails historyDetails = new HistoryDetails();
                historyDetails.setThumbnail("");
                historyDetails.setComicId(chapter.getComicId());
                historyDetails.setComicTitle(chapter.getComicName());

                historyDetails.setChapterId(chapter.getChapterId());
                historyDetails.setChapterTitle(chapter.getChapterName());

                historyDetails.setCreatedAt(new Date());

                ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDetailsDao().insert(historyDetails);

                History history = new History();
                history.setThumbnail("");
                history.setComicId(chapter.getComicId());
                history.setComicTitle(chapter.getComicName());

                history.setChapterId(chapter.getChapterId());
                history.setChapterTitle(chapter.getChapterName());

                history.setCreatedAt(new Date());

                Komikcast application = ((Komikcast) mContext.getApplicationContext());
                DaoSession daoSession = application.getDaoSession();
                // History holds one last-read row per comic. When none exists for this comic, a
                // new one is inserted.
                QueryBuilder<History> qb = daoSession.getHistoryDao().queryBuilder();
                qb.where(HistoryDao.Properties.ComicId.eq(chapter.getComicId()));
                List<History> historyList = qb.list();
                viewHolder.chapterTitle.setTypeface(null,Typeface.NORMAL);
                if(historyList.size() < 1) {
                    ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDao().insert(history);
                }else{
                    // Otherwise the first existing row's id is reused, so update overwrites that
                    // row with this chapter. For example, comic 7's row id 3 pointing at chapter
                    // 10 becomes row 3 pointing at chapter 11 when chapter 11 is opened.
                    history.setId(historyList.get(0).getId());
                    daoSession.update(history);
                }
                // The reader receives a display title of the form "comic - chapter" and the
                // chapter id.
                intent.putExtra("name", chapter.getComicName() + " - " + chapter.getChapterName());
                intent.putExtra("id", chapter.getChapterId());
                daoSession.clear();
                v.getContext().startActivity(intent);

            }
        });

        // Same open flow as tapping the title. The reader test is written negated, but it maps the
        // preference to the same activities.
        viewHolder.goToChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MangaLoader.setChapter(chapterList);

                for(int i = 0; i<chapterList.size(); i++){
                    if(chapterList.get(i).getChapterId() == chapter.getChapterId()){
                        MangaLoader.setPosition(i);
                    }
                }

                Intent intent;

                if(!Prefs.getBoolean("scroll_horizontal",false)) {
                    intent= new Intent(v.getContext(), ReaderVerticalActivity.class);
                }else{
                    intent = new Intent(v.getContext(), ReaderActivity.class);
                }

                HistoryDetails historyDetails = new HistoryDetails();
                historyDetails.setThumbnail("");
                historyDetails.setComicId(chapter.getComicId());
                historyDetails.setComicTitle(chapter.getComicName());

                historyDetails.setChapterId(chapter.getChapterId());
                historyDetails.setChapterTitle(chapter.getChapterName());

                historyDetails.setCreatedAt(new Date());

                ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDetailsDao().insert(historyDetails);

                History history = new History();
                history.setThumbnail("");
                history.setComicId(chapter.getComicId());
                history.setComicTitle(chapter.getComicName());

                history.setChapterId(chapter.getChapterId());
                history.setChapterTitle(chapter.getChapterName());

                history.setCreatedAt(new Date());

                Komikcast application = ((Komikcast) mContext.getApplicationContext());
                DaoSession daoSession = application.getDaoSession();
                QueryBuilder<History> qb = daoSession.getHistoryDao().queryBuilder();

                qb.where(HistoryDao.Properties.ComicId.eq(chapter.getComicId()));
                List<History> historyList = qb.list();
                viewHolder.chapterTitle.setTypeface(null,Typeface.NORMAL);
                if(historyList.size() < 1) {
                    ((Komikcast) mContext.getApplicationContext()).getDaoSession().getHistoryDao().insert(history);
                }else{
                    history.setId(historyList.get(0).getId());
                    daoSession.update(history);
                }
                intent.putExtra("name", chapter.getComicName() + " - " + chapter.getChapterName());
                intent.putExtra("id", chapter.getChapterId());
                v.getContext().startActivity(intent);

            }
        });

        // Starts the request, download, and unzip chain for this row's chapter.
        viewHolder.downloadChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beginDownload(chapter);
            }
        });

        viewHolder.reportChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sheet receives the comic and chapter names as string arguments and is shown
                // with the tag "ComicReport".
                ComicReportBottomSheetFragment bottomSheetFragment = new ComicReportBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putString("comic",chapter.getComicName());
                bundle.putString("chapter",chapter.getChapterName());
                bottomSheetFragment.setArguments(bundle);
                bottomSheetFragment.show(fragmentManager,"ComicReport");
            }
        });

    }

    private void beginDownload(Chapter chapter) {

        // Creates the notification channels before the builder below names one, so the channel
        // exists on Android 8.0 and later.
        Notifications.createChannels(mContext);

        final Notification.Builder builder;

        // From Android 8.0 (API 26) a notification must name a channel. createChannels runs first
        // and registers this one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(mContext, Notifications.FAVORITE_CHANNEL_ID)
                    .setContentTitle("Comic Reader Downloader")
                    .setContentText("Fetching Data from Server")
                    .setProgress(100, 0, true)
                    .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
                    .setOnlyAlertOnce(true).setAutoCancel(true);
        }else{
            builder = new Notification.Builder(mContext)
                    .setContentTitle("Comic Reader Downloader")
                    .setContentText("Fetching Data from Server")
                    .setProgress(100, 0, true)
                    .setSmallIcon(R.drawable.ic_cloud_download_black_24dp)
                    .setOnlyAlertOnce(true).setAutoCancel(true);
        }
        Logger.d("APP","Notification!");
        // nextInt(1024) yields 0 to 1023, so ids fall between 1 and 1024. The same id is used to
        // update, cancel and untrack this download's notification.
        Random rand = new Random();
        int notificationId = rand.nextInt(1024) + 1;
        // Records the id in the shared list of running download notifications; every exit path
        // below removes it again.
        Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.add(notificationId);

        Notifications.getManager(mContext).notify(notificationId,builder.build());

        // A non-cancellable dialog blocks the screen until the server answers or the request
        // fails.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Requesting Files to Server...");
        progressDialog.show();

        // Asks the server for a download URL for this chapter's zip; the callback runs on the main
        // thread, which the dialog and toasts rely on.
        Call<DownloadChapter> fetch_files_request = clientService.downloadZipChapter(chapter.getChapterId());
        fetch_files_request.enqueue(new Callback<DownloadChapter>() {
            @Override
            public void onResponse(Call<DownloadChapter> call, Response<DownloadChapter> response) {
                // Only HTTP 200 moves on to the download. Any other code is handled as a network
                // failure.
                if(response.code() == 200){
                    progressDialog.dismiss();
                    // The zip URL comes from the response body and is also passed to beginUnzip so
                    // the server copy can be deleted later.
                    Uri downloadUri = Uri.parse(response.body().getUrl());
                    // The zip is saved as downloads/<chapterId>.zip in app-specific external
                    // storage, so a second download of the same chapter uses the same path.
                    Uri destinationUri = Uri.parse(mContext.getExternalFilesDir("downloads")
                            .getAbsolutePath()+"/"+chapter.getChapterId()+".zip");
                    Logger.d("APP",destinationUri.toString());
                    // A new manager is created for each download; the request retries under the
                    // library's default policy.
                    ThinDownloadManager downloadManager = new ThinDownloadManager();
                    DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                            .setRetryPolicy(new DefaultRetryPolicy())
                            .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                            .setDownloadListener(new DownloadStatusListener() {
                                @Override
                                public void onDownloadComplete(int id) {
                                    progressDialog.dismiss();
                                    // Removes by index every tracked entry equal to this id before
                                    // cancelling the notification.
                                    for(int i = 0; i<Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.size();i++) {
                                        if(Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.get(i) == notificationId) {
                                            Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.remove(i);
                                        }
                                    }

                                    Notifications.getManager(mContext).cancel(notificationId);
                                    // The zip is extracted only after the download has finished,
                                    // and the server's URL is passed along for the later delete
                                    // call.
                                    beginUnzip(response.body().getUrl(),destinationUri,chapter);
                                }

                                @Override
                                public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                    progressDialog.dismiss();
                                    for(int i = 0; i<Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.size();i++) {
                                        if(Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.get(i) == notificationId) {
                                            Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.remove(i);
                                        }
                                    }
                                    Notifications.getManager(mContext).cancel(notificationId);
                                    Toast.makeText(mContext, "Unable to Download, Check your Connection", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                                    // Switches from the initial indeterminate bar to a determinate
                                    // 0 to 100 percentage. Because of setOnlyAlertOnce, these
                                    // repeated notify calls do not sound again.
                                    builder.setProgress(100, progress, false);
                                    Notifications.getManager(mContext).notify(notificationId, builder.build());
                                }
                            });
                    // Queues the download and relabels the notification with the chapter name.
                    // Progress and completion arrive through the listener above.
                    downloadManager.add(downloadRequest);
                    builder.setContentText("Downloading " + chapter.getChapterName());
                    Notifications.getManager(mContext).notify(notificationId,builder.build());

                } else {
                    // Reuses the failure path with a null throwable, which onFailure never reads,
                    // so non-200 replies are handled like network errors.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<DownloadChapter> call, Throwable t) {
                progressDialog.dismiss();
                // Drops the id and the notification, as a failed download does.
                Notifications.CURRENT_RUNNING_NOTIFICATIONS_ID.remove(Integer.valueOf(notificationId));
                Notifications.getManager(mContext).cancel(notificationId);
                Toast.makeText(mContext, "Unable to Download, Check your Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Extracts the downloaded zip into comics/<chapterId>, saves an OfflineChapter row listing the
     * page files, deletes the zip, and then asks the server to delete its file. The server delete
     * runs after the try block, so it is sent whether or not extraction succeeded.
     */
    private void beginUnzip(String target,Uri destinationUri, Chapter chapter){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try{
            dialog.setCancelable(false);
            dialog.setMessage("Unzipping...");
            dialog.show();
            // Blocks the main thread while extracting; the dialog stays up until the steps below
            // finish or fail.
            ZipArchive.unzip(destinationUri.getPath(),
                    mContext.getExternalFilesDir("comics").toString()+"/"+chapter.getChapterId(),"");
            Logger.d("APP",chapter.getComicName()+ " - " + chapter.getChapterName() + " downloaded");

            File directory = new File(mContext.getExternalFilesDir("comics").toString()+
                    "/"+chapter.getChapterId());
            // listFiles returns null when the directory is missing. The loop then throws, the
            // catch shows a toast, and no OfflineChapter row is saved.
            File[] files = directory.listFiles();
            List<String> fileList = new ArrayList<>();
            for(int i=0; i < files.length; i++) {
                fileList.add(files[i].getName());
            }

            List<String> filenames = new ArrayList<>();

            // Keeps only files named 0 to 99 and adds them in numeric order. For example, files
            // "10", "2", "0" and "cover" become paths ending /0, /2 and /10, and "cover" is left
            // out.
            for(int i=0;i<100;i++){
                if(fileList.contains(String.valueOf(i))){
                    filenames.add(mContext.getExternalFilesDir("comics").toString()+
                            "/"+chapter.getChapterId()+"/"+i);
                }
            }
            Logger.d("APPLL",String.valueOf(filenames.size()));
            // The ordered page paths are stored as a JSON array string in the row's file path
            // column.
            String jsonarray = new Gson().toJson(filenames);
            Logger.d("JSON",jsonarray);
            OfflineChapter offlineChapter = new OfflineChapter();
            offlineChapter.setComicName(chapter.getComicName());
            offlineChapter.setComicId(chapter.getComicId());
            offlineChapter.setChapterName(chapter.getChapterName());
            offlineChapter.setChapterId(chapter.getChapterId());
            // Stores the extraction directory alongside the page list, so both the folder and each
            // page path are kept.
            offlineChapter.setPath(mContext.getExternalFilesDir("comics").toString()+
                    "/"+chapter.getChapterId());
            offlineChapter.setFilePath(jsonarray);
            ((Komikcast) mContext.getApplicationContext()).getDaoSession()
                    .getOfflineChapterDao().insert(offlineChapter);

            // Delete Zip
            deleteRecursive(new File(destinationUri.getPath()));
            // Reached only if extraction, listing, insert and zip deletion all succeeded; the
            // notification then reports the chapter as added.
            dialog.dismiss();
            Notifications.showDownloadAddedRemoved(mContext, chapter.getChapterName(),true);
        } catch (Exception e) {
            // Any failure in the steps above lands here: the dialog is closed and a toast names
            // the chapter, with no notification and no database row.
            dialog.dismiss();
            Toast.makeText(mContext, "An Error occured when processing " +
                    chapter.getChapterName(), Toast.LENGTH_SHORT).show();
        }

        // Strips the fixed server prefix from the download URL so only the relative path is sent;
        // a URL without that prefix is sent unchanged.
        target = target.replace("http://203.0.113.10:5120/","");
        // Fire-and-forget request: the reply is read only on HTTP 200, and failures are ignored.
        clientService.deleteFiles(target).enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {
                if(response.code() == 200){
                    response.body().getStatus();
                }
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {

            }
        });
    }

    /**
     * Deletes a file, or a directory tree depth-first, so each directory is already empty when its
     * own delete runs, as File.delete requires.
     */
    void deleteRecursive(File fileOrDirectory) {
        // The directory test keeps listFiles from being called on a plain file, where it would
        // return null.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // The boolean result of delete is not checked, so a failed delete goes unreported.
        fileOrDirectory.delete();
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // Row count follows the shared list directly.
        return chapterList.size();
    }

    /**
     * Caches the row's child views once per inflated row, so binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public Context ctx;
        public TextView chapterTitle;
        public ImageView downloadChapter,overflowChapter,share,reportChapter;
        public ImageView goToChapter;

        /**
         * Looks up every clickable child once; onBindViewHolder then replaces their listeners for
         * each chapter.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ctx = itemView.getContext();
            chapterTitle = itemView.findViewById(R.id.chapter_title);
            goToChapter =  itemView.findViewById(R.id.goToChapter);
            overflowChapter = itemView.findViewById(R.id.chapterOverflow);
            share = itemView.findViewById(R.id.share);
            reportChapter = itemView.findViewById(R.id.report);
            downloadChapter = itemView.findViewById(R.id.downloadChapter);
        }
    }
}
