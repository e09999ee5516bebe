/*
 * Shows one comic's details. onCreate fills the labels with placeholders, then beginPopulate
 * fetches the comic by the "id" extra through the Retrofit client service, and its callback fills
 * the labels, thumbnail, chapter list and genre chips. The chapter list is shared with
 * ChapterAdapter, so rows appear only after the callback appends to it and notifies the adapter.
 * The favorite button reads and writes the application's greenDAO session, and updateStarState
 * re-queries after each toggle so the star icon matches the database. The menu actions use ids
 * saved by the fetch, and banner and interstitial ads load alongside when ads are enabled.
 */
package kc.app.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.adapters.ChapterAdapter;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.FavoriteDao;
import kc.app.reader.models.Chapter;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.net.models.Comic;
import kc.app.reader.utils.AdUtil;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.Notifications;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Response;

public class ComicDetailActivity extends AppCompatActivity {
    TextView nativeTitle, totalChapter, status, author, type, rating, releaseDate;
    FloatingActionButton fab;

    ImageView thumbnail;

    RecyclerView rv_chapter;
    /**
     * Starts empty and is replaced by the server's genre list; chips are added in this list's
     * order, so a chip index is also an index here.
     */
    List<String> genres = new ArrayList<>();
    ChipCloud genreChips;
    /**
     * The same list object is held by chapterAdapter, so the callback appends to it rather than
     * replacing it, or the adapter would keep showing the old, empty list.
     */
    List<Chapter> chapterList;
    ChapterAdapter chapterAdapter;
    ClientService clientService = null;

    InterstitialAd mInterstitialAd;

    AdView mAdView;
    /**
     * Set from the "id" extra in beginPopulate and read by the share action, which does nothing
     * while it is null.
     */
    private String comicID = null;
    /**
     * Discussion id taken from the fetched comic; it stays null until a 200 response, so the
     * comment action does nothing before then.
     */
    private String disqus = null;


    /**
     * Lets beginPopulate set the toolbar title from the server response without holding the
     * toolbar itself.
     */
    private interface OnPopulateFinished {
        void changeTitle(String string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        thumbnail = findViewById(R.id.comicThumbnail);
        clientService = Client.getClientService(this);

        nativeTitle = findViewById(R.id.detailNativeTitle);
        totalChapter = findViewById(R.id.detailTotalChapter);
        status = findViewById(R.id.detailStatus);
        author = findViewById(R.id.detailAuthor);
        type = findViewById(R.id.detailType);
        rating = findViewById(R.id.detailRating);
        releaseDate = findViewById(R.id.detailReleaseDate);
        fab = findViewById(R.id.fab);
        genreChips = findViewById(R.id.comic_tags);
        // Single mode plus the immediate deselect below makes each chip act like a button instead
        // of a toggle.
        genreChips.setMode(ChipCloud.Mode.SINGLE);
        ComicDetailActivity comicActivity = this;
        genreChips.setChipListener(new ChipListener() {
            @Override public void chipSelected(int i) {
                genreChips.chipDeselected(i);
                // For example "Slice of Life" becomes "slice of life" and then the query
                // "slice-of-life", while the unchanged name is passed as "display".
                String genre = genres.get(i).toLowerCase();
                String slug = genre.replace(' ', '-');

                Intent intent = new Intent(comicActivity, SearchActivity.class);
                intent.putExtra("mode", "genre");
                intent.putExtra("query", slug);
                intent.putExtra("display", genres.get(i));
                comicActivity.startActivity(intent);
            }
            @Override public void chipDeselected(int i) {
            }
        });
      //Check if title presented ?
        String title = getIntent().getStringExtra("title");
        // finish() only asks for the activity to close, so the rest of onCreate still runs after
        // it.
        if(title == null || title.isEmpty()){
            finish();
        } else {
            setTitle(title);
        }

        Resources resources = getResources();
        // Each format string takes one value; "Loading" fills it until the response supplies the
        // real value.
        nativeTitle.setText(String.format(resources.getString(R.string.native_title), "Loading"));
        totalChapter.setText(String.format(resources.getString(R.string.total_chapter), "Loading"));
        status.setText(String.format(resources.getString(R.string.status), "Loading"));
        author.setText(String.format(resources.getString(R.string.author), "Loading"));
        type.setText(String.format(resources.getString(R.string.type), "Loading"));
        rating.setText(String.format(resources.getString(R.string.rating), "Loading"));
        releaseDate.setText(String.format(resources.getString(R.string.release_date), "Loading"));

        chapterList = new ArrayList<>();
        chapterAdapter = new ChapterAdapter(this, chapterList, getSupportFragmentManager());

        rv_chapter = findViewById(R.id.rv_chapter);
        rv_chapter.setLayoutManager(new LinearLayoutManager(this));
        rv_chapter.setItemAnimator(new DefaultItemAnimator());
        rv_chapter.setAdapter(chapterAdapter);

        
        // Must come after the adapter and RecyclerView are set up, because the response callback
        // appends to chapterList and notifies chapterAdapter.
        beginPopulate(this, new OnPopulateFinished(){

            @Override public void changeTitle(String s) {
                toolbar.setTitle(s);
                setSupportActionBar(toolbar);
                toolbar.refreshDrawableState();
            }
        });

        // ADS is a build-time flag from BuildConfig; when false, mInterstitialAd and mAdView are
        // never created and stay null.
        if(BuildConfig.ADS) {
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdUtil.getAdmobAdapterExtras()).build();

            // Create the InterstitialAd and set the adUnitId.
            mInterstitialAd = new InterstitialAd(getApplicationContext());

            mInterstitialAd.setAdUnitId(getApplicationContext().getString(R.string.admob_interestial_comic_page));
                
            // The interstitial shows itself as soon as it finishes loading, with no user action
            // needed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
            mInterstitialAd.loadAd(adRequest);


            AdRequest bannerRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, AdUtil.getAdmobAdapterExtras()).build();
                    
            mAdView = findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            mAdView.loadAd(bannerRequest);
        } else {
            // Without ads the card that holds the banner is hidden.
            CardView adCard = findViewById(R.id.adcard);
            adCard.setVisibility(View.GONE);
        }
    }

    // Shows the interstitial once it has finished loading.
    private void showInterstitial() {
        // Needs ads enabled, because mInterstitialAd is only created in that branch of onCreate.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause(){
        // mAdView is null when ads are off, hence the null checks here and in onResume and
        // onDestroy.
        if(mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item, or either action before the fetch has stored its id, falls through and
        // is still reported as handled.
        switch(id) {
            case R.id.comment_menu:
                if(disqus != null) {
                    String url = "https://api.reader.example/discussions?params=" + disqus;
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, Uri.parse(url));
                }
                break;
            case R.id.share_menu:
                if(comicID != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://reader.example/komik/" + comicID);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
        }
            
        return true;
    }

    @Override public void onResume(){
        super.onResume();
        if(mAdView != null) {
            mAdView.resume();
        }
        Log.d("APP", "Rebinding Dataset");
        // Redraws every chapter row each time the screen comes back to the foreground.
        rv_chapter.getAdapter().notifyDataSetChanged();
    }

    @Override public void onDestroy(){
        if(mAdView != null){
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Any favorite row with this comic id gives a yellow star; zero rows gives a white one.
     */
    private void updateStarState(Context context, String comicID){
        Komikcast application = (Komikcast) context.getApplicationContext();
        DaoSession daoSession = application.getDaoSession();
      // Yellow star when the comic is already a favorite
        QueryBuilder<Favorite> comicBuilder = daoSession.getFavoriteDao().queryBuilder();
        comicBuilder.where(FavoriteDao.Properties.ComicId.eq(comicID));
        if(comicBuilder.list().size() < 1) {
            fab.setImageResource(R.drawable.ic_star_white_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_star_yellow_24dp);
        }
    }

    private void beginPopulate(Context ctx, OnPopulateFinished onFinished){

        // The id goes into the field for the share action and into a local that the callbacks
        // below capture.
        String cmid = this.comicID = getIntent().getStringExtra("id");

        if(cmid == null || cmid.isEmpty()){
            finish();
            return;
        }

        // The dialog cannot be cancelled, so it blocks input until one of the two callbacks
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();

        clientService.getComic(cmid).enqueue(new retrofit2.Callback<Comic>(){
            @Override public void onResponse(Call<Comic> call, Response<Comic> response){
                // Only status 200 fills the screen; any other code just dismisses the dialog and
                // leaves the "Loading" placeholders.
                if(response.code() == 200){
                    Comic comic = response.body();

                    genres = comic.getGenre();
                    disqus = comic.getDisqus(); // Disqus ID!
                    TextView synopsis = findViewById(R.id.sinopsis);
                    synopsis.setText(comic.getSinopsis());

                    Resources resources = getResources();
                    // Replaces the intent's title with the one from the server.
                    onFinished.changeTitle(comic.getTitle());

                    nativeTitle.setText(String.format(resources.getString(R.string.native_title), comic.getNativeTitle()));
                    totalChapter.setText(String.format(resources.getString(R.string.total_chapter), comic.getTotalChapter()));
                    status.setText(String.format(resources.getString(R.string.status), comic.getStatus()));
                    author.setText(String.format(resources.getString(R.string.author), comic.getAuthor()));
                    type.setText(String.format(resources.getString(R.string.type), comic.getType()));
                    rating.setText(String.format(resources.getString(R.string.rating), comic.getRating()));
                    releaseDate.setText(String.format(resources.getString(R.string.release_date), comic.getReleaseDate()));

                    // Loading can throw when the activity is no longer usable by the time the
                    // response arrives, such as after a rotation, so the error is only logged.
                    try {
                        Glide.with(ctx).load(comic.getImage()).into(thumbnail);
                    } catch(Exception e) {
                        Logger.d("APP", "Seems Glide trying to Load on Rotate");
                    }

                    // Each server chapter becomes a local Chapter that also carries this comic's
                    // id and title for later screens.
                    for(int i = 0; i < comic.getChapters().size(); i++){
                        kc.app.reader.net.models.Chapter serverChapter = comic.getChapters().get(i);
                        chapterList.add(new Chapter(serverChapter.getId(),
                                serverChapter.getTitle(),
                                cmid,
                                comic.getTitle()));
                    }

                    updateStarState(ctx, cmid);
                    // The listener is attached only after a successful fetch, so before that the
                    // button does nothing.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Komikcast application = (Komikcast) ctx.getApplicationContext();
                            DaoSession daoSession = application.getDaoSession();

                            QueryBuilder<Favorite> comicBuilder = daoSession.getFavoriteDao().queryBuilder();
                            comicBuilder.where(FavoriteDao.Properties.ComicId.eq(cmid));
                            // Toggles the favorite: with no row it inserts one with empty chapter
                            // fields, otherwise it deletes every row for this comic id.
                            if(comicBuilder.list().size() < 1) {
                                Favorite favorite = new Favorite();
                                favorite.setThumbnail(comic.getImage());
                                favorite.setComicId(cmid);
                                favorite.setComicTitle(comic.getTitle());

                                favorite.setChapterId("");
                                favorite.setChapterTitle("");
                                Komikcast appCtx = (Komikcast) ctx.getApplicationContext();
                                appCtx.getDaoSession().getFavoriteDao().insert(favorite);

                                Notifications.showFavouriteAddedRemoved(ctx, comic.getTitle(), true);
                            } else {
                                // Deletes straight in the database, then clear() empties the
                                // session's cached entities so later queries don't return the
                                // deleted favorite.
                                daoSession.getFavoriteDao().queryBuilder().where(FavoriteDao.Properties.ComicId.eq(cmid)).buildDelete().executeDeleteWithoutDetachingEntities();
                                daoSession.clear();

                                Notifications.showFavouriteAddedRemoved(ctx, comic.getTitle(), false);
                            }

                            // Re-reads the database so the icon shows the state after the insert
                            // or delete.
                            updateStarState(ctx, cmid);
                        }
                    });

                    // Notified once, after every chapter has been appended.
                    chapterAdapter.notifyDataSetChanged();

                    //Handling Chipsss
                    for(int i=0; i < genres.size(); i++) genreChips.addChip(genres.get(i));
                }
                // Dismissing can throw if the window is already gone, so the error is caught and
                // only logged.
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    Log.d("APP", "Handling on Window already closed");
                }
            }
            // On a network failure only a toast is shown, and the placeholders stay.
            @Override public void onFailure(Call<Comic> call, Throwable t){
                Toast.makeText(getApplicationContext(), "Unable to Load, Check your Connection", Toast.LENGTH_SHORT).show();
                try{
                    pd.dismiss();
                }catch(Exception e){}
            }
        });
    }
}
