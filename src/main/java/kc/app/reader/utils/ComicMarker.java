/*
 * Records that a chapter was opened. It keeps one History row per comic, keyed by comic id, by
 * inserting the first time and overwriting on later calls. It also appends a HistoryDetails row on
 * every call. Both go through the Komikcast application's DAO session, so the application object
 * must be Komikcast.
 */
package kc.app.reader.utils;

import android.content.Context;

import java.util.Date;
import java.util.List;

import kc.app.reader.Komikcast;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.HistoryDetails;
import kc.app.reader.models.Chapter;

import org.greenrobot.greendao.query.QueryBuilder;

public class ComicMarker {

    /**
     * The caller's context is used only to reach the application context.
     */
    public static void mark(Context context, Chapter chapter) {
        Context appCtx = context.getApplicationContext();

        History model = new History();
        model.setThumbnail("");
        model.setComicId(chapter.getComicId());
        model.setComicTitle(chapter.getComicName());
        model.setChapterId(chapter.getChapterId());
        model.setChapterTitle(chapter.getChapterName());
        // The created-at time is reset on every call, so an updated History row carries the latest
        // read time. The details row below gets no created-at value here.
        model.setCreatedAt(new Date());

        Logger.d("APP" , "Preparing to Add " + chapter.getComicName() + " " + chapter.getChapterId());

        DaoSession daoSession = ((Komikcast) appCtx.getApplicationContext()).getDaoSession();
        QueryBuilder<History> queryBuilder = daoSession.getHistoryDao().queryBuilder();
        queryBuilder.where(HistoryDao.Properties.ComicId.eq(chapter.getComicId()));
        List<History> listComic = queryBuilder.list();
        Logger.d("APP" , String.valueOf(listComic.size()));
        // With no row for this comic, a new one is inserted. Otherwise the first match's id is
        // copied into the model so that update overwrites that row instead of adding one. If
        // several rows share the comic id, only the first is updated.
        if(listComic.size()<1) {
            ((Komikcast) appCtx.getApplicationContext()).getDaoSession().getHistoryDao().insert(model);
            Logger.d("APP" , "Successfully Add " + chapter.getComicName() + " " + chapter.getChapterId());
        }else{
            model.setId(listComic.get(0).getId());
            daoSession.update(model);
        }

        // Inserted on every call with no duplicate check, so opening the same chapter twice adds
        // two detail rows.
        HistoryDetails detailModel =  new HistoryDetails();
        detailModel.setThumbnail("");
        detailModel.setComicId(chapter.getComicId());
        detailModel.setComicTitle(chapter.getComicName());
        detailModel.setChapterId(chapter.getChapterId());
        detailModel.setChapterTitle(chapter.getChapterName());
        ((Komikcast) appCtx.getApplicationContext()).getDaoSession().getHistoryDetailsDao().insert(detailModel);

    }
}
