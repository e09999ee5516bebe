/*
 * Declares the Retrofit endpoints that Client binds to its versioned base URL. Each path has no
 * leading slash, so it resolves under that version path. GET calls return Gson-parsed models, and
 * the two report calls send form-encoded POST bodies. Every method returns a Call, which the
 * caller must execute or enqueue itself.
 */
package kc.app.reader.net;

import java.util.List;

import kc.app.reader.net.models.BetaEliglible;
import kc.app.reader.net.models.ChapterContent;
import kc.app.reader.net.models.Comic;
import kc.app.reader.net.models.DownloadChapter;
import kc.app.reader.net.models.Hot;
import kc.app.reader.net.models.Latest;
import kc.app.reader.net.models.Random;
import kc.app.reader.net.models.ReportStatus;
import kc.app.reader.net.models.Status;
import kc.app.reader.net.models.SystemMessage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClientService {

    @GET("get-message")
    Call<SystemMessage> getSystemMessage();

    @GET("hot")
    Call<List<Hot>>getHot();

    @GET("komik/{id}")
    Call<Comic> getComic(@Path("id") String id);

    @GET("chapter/{id}")
    Call<ChapterContent> getChapter(@Path("id") String id);

    /**
     * Paging is passed as a query parameter here, while the search and browse endpoints below put
     * the page in the path.
     */
    @GET("latest")
    Call<List<Latest>> getLatest(@Query("page") Integer page);

    @GET("genre")
    Call<List<String>> getAllGenres();

    @GET("type")
    Call<List<String>> getAllTypes();

    /**
     * The element type is the app's own List model, not java.util.List. The same holds for type,
     * genre and getList. The query string is inserted as a path segment, so Retrofit URL-encodes
     * it.
     */
    @GET("search/{query}/{page}")
    Call<List<kc.app.reader.net.models.List>> find(@Path("query") String query, @Path("page") Integer page);

    @GET("type/{query}/{page}")
    Call<List<kc.app.reader.net.models.List>> type(@Path("query") String query, @Path("page") Integer page);

    @GET("genre/{query}/{page}")
    Call<List<kc.app.reader.net.models.List>> genre(@Path("query") String query, @Path("page") Integer page);

    @GET("list/{mode}/{page}")
    Call<List<kc.app.reader.net.models.List>> getList(@Path("mode") String mode, @Path("page") Integer page);

    @GET("random-comic")
    Call<Random> getRandomComic();

    /**
     * Both download-chapter and delete-files are plain GET calls keyed by a single path segment.
     */
    @GET("download-chapter/{query}")
    Call<DownloadChapter> downloadZipChapter(@Path("query") String query);

    @GET("delete-files/{query}")
    Call<Status> deleteFiles(@Path("query") String query);

    @GET("beta-eliglible")
    Call<BetaEliglible> getBetaEliglible();


    /**
     * FormUrlEncoded requires at least one Field parameter. Each Field becomes one key of the form
     * body.
     */
    @POST("report/chapter")
    @FormUrlEncoded
    Call<ReportStatus> sendReportChapter(
            @Field("device") String device,
            @Field("os") String os,
            @Field("comic") String comic,
            @Field("chapter") String chapter,
            @Field("message") String message
    );

    @POST("report/app")
    @FormUrlEncoded
    Call<ReportStatus> sendReportApp(
            @Field("device") String device,
            @Field("os") String os,
            @Field("message") String message
    );

    @GET("project-list")
    Call<List<Hot>>getProjectList();

}
