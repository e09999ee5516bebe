/*
 * Shows one chapter's images in a ViewPager and lets the reader step between chapters. onCreate
 * wires the buttons and ads, then beginData gets the image list in one of two ways: it fetches a
 * Chapter's list over the network, or it parses a String entry as a JSON array of URLs. It fills
 * the list given to SlidePicAdapter and refreshes the adapter. Next and previous move
 * MangaLoader's position, mark the chapter with ComicMarker and restart the activity, which runs
 * beginData again. Tapping an image calls toggle, which flips immersive mode and the button bar.
 */
package kc.app.reader;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import kc.app.reader.adapters.SlidePicAdapter;
import kc.app.reader.models.Chapter;
import kc.app.reader.net.Client;
import kc.app.reader.net.ClientService;
import kc.app.reader.net.models.ChapterContent;
import kc.app.reader.utils.AdUtil;
import kc.app.reader.utils.Callback;
import kc.app.reader.utils.ComicMarker;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.MangaLoader;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Full-screen chapter reader that pages through the chapter images horizontally.
 */
public class ReaderActivity extends AppCompatActivity {
    private static final boolean AUTO_HIDE = false;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    private ViewPager mContentView;
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
        }
    };
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private View mControlsView;
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    SlidePicAdapter slidePicAdapter;
    ClientService clientService;
    List<String> imageUrl;
    FancyButton next;
    FancyButton prev;
    FancyButton rotate;
    FancyButton reload;
    FancyButton comment;

    AdView mAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features can't be requested once
        // content is set; layout() lets a subclass supply a different pager layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the window can draw past the screen edges and under the system bars,
            // so images can fill the display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        mVisible = true;
        clientService = Client.getClientService(this);
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        mContentView = findViewById(R.id.fullscreen_content);


        // The list starts empty; beginData adds image URLs to it and then calls
        // notifyDataSetChanged on the adapter built from it.
        imageUrl = new ArrayList<>();

        // Each tap on a page image calls toggle, which flips immersive mode and the control bar.
        slidePicAdapter = new SlidePicAdapter(imageUrl, this, new Callback() {
            @Override
            public void onInnerItemPressed() {
                Logger.d("APP", "Click!");
                toggle();
            }
        });

        mContentView.setAdapter(slidePicAdapter);

        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);

        rotate = findViewById(R.id.rotate);

        comment = findViewById(R.id.comment);
        reload = findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload restarts this reader with a fresh intent. The chapter to show is read
                // from MangaLoader's current position, not from intent extras.
                Intent intent = new Intent(ReaderActivity.this, ReaderActivity.this.getClass());
                ReaderActivity.this.finish();
                ReaderActivity.this.startActivity(intent);
            }
        });

        final Context activity = this;
        // disqusURL stays null until a chapter fetch returns 200, so before that, and for
        // String-type entries, a tap does nothing. Otherwise the discussion page opens in a Custom
        // Tab tinted with the accent color.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disqusURL != null) {
                    String url = "https://api.komikcast.com/discussions?params=" + disqusURL;
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(activity, Uri.parse(url));
                }
            }
        });

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This records that horizontal scrolling is off, then replaces this reader with
                // the vertical one.
                Prefs.putBoolean("scroll_horizontal", false);
                Intent intent = new Intent(activity, ReaderVerticalActivity.class);
                finish();
                startActivity(intent);
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEXT BUTTON

                String type = MangaLoader.getChapterList().get(0).getClass().getName();
                // The handler only acts when the loader holds Chapter objects. The next chapter
                // sits one index lower: at position 3 it moves to 2, while at position 0 it gives
                // -1 and shows the minimum-chapter toast instead.
                if (type.equals(Chapter.class.getName())) {
                    Integer nextChapter = MangaLoader.getPosition() - 1;

                    if (nextChapter < 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.minimum_chapter), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The position must be set before the restart, because the new instance's
                        // beginData reads the chapter from MangaLoader and not from the reused
                        // intent.
                        MangaLoader.setPosition(nextChapter);
                        ComicMarker.mark(activity, (Chapter) MangaLoader.getChapterAtPosition(nextChapter));
                        final Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
            }
        });


        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PREVIOUS BUTTON

                String type = MangaLoader.getChapterList().get(0).getClass().getName();
                if (type.equals(Chapter.class.getName())) {

                    List<?> list = MangaLoader.getChapterList();
                    // The previous chapter sits one index higher. With 10 chapters, position 8
                    // moves to 9, while position 9 gives 10, which is out of range and shows the
                    // maximum-chapter toast.
                    Integer previousChapter = MangaLoader.getPosition() + 1;
                    if (previousChapter >= list.size()) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.maximum_chapter), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        MangaLoader.setPosition(previousChapter);
                        ComicMarker.mark(activity, (Chapter) MangaLoader.getChapterAtPosition(previousChapter));
                        final Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
            }
        });

        // Loading starts here; beginData may finish the activity if the loader's list is empty or
        // its first element can't be read.
        beginData(this);

        mAdView = findViewById(R.id.adView);
        // Ads load only when ADS is set in the build. The banner is still looked up either way, so
        // the lifecycle methods can forward calls to it.
        if (BuildConfig.ADS) {
            Bundle extras = AdUtil.getAdmobAdapterExtras();
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            // The interstitial is shown as soon as its load completes, over the reader, and only
            // when AdUtil.showFullscrenAd() returns true.
            if (AdUtil.showFullscrenAd()) {
                final InterstitialAd mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(getApplicationContext().getString(R.string.admob_interestial_comic_page));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            }

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        // mAdView is null when the layout has no adView; otherwise the banner is paused, resumed
        // and destroyed along with the activity.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    String disqusURL = null;

    /**
     * The pager layout; ReaderVerticalActivity gives one that pages vertically.
     */
    protected int layout() {
        return R.layout.activity_reader;
    }

    private void beginData(Context ctx) {

        String type = null;
        // FETCHING STARTED ================================================
        try {
            // An empty or null list makes this throw, and the reader then closes. The class of the
            // first element decides which loading path below runs.
            type = MangaLoader.getChapterList().get(0).getClass().getName();
        } catch (Exception e) {
            Log.d("APP", "Unable to Resolve Class");
            finish();
            return;
        }

        if (type.equals(Chapter.class.getName())) {
            // The list is cleared and the adapter refreshed first, so the pager is empty while the
            // request runs. The dialog can't be cancelled, so the user waits for the result.
            imageUrl.clear();
            slidePicAdapter.notifyDataSetChanged();

            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Chapter chapter = (Chapter) MangaLoader.getChapterCurrentPosition();
            setTitle(chapter.getChapterName());


            Toast toast = Toast.makeText(ctx, chapter.getChapterName(), Toast.LENGTH_SHORT);
            toast.show();
            // enqueue returns at once, and the callbacks run later. Anything that needs the images
            // must therefore happen inside them, not after this call.
            clientService.getChapter(chapter.getChapterId()).enqueue(new retrofit2.Callback<ChapterContent>() {
                @Override
                public void onResponse(Call<ChapterContent> call, Response<ChapterContent> response) {
                    // Only a 200 counts as success. Any other code dismisses the dialog and closes
                    // the reader, and so does a transport failure in onFailure.
                    if (response.code() == 200) {
                        for (int i = 0; i < response.body().getImg().size(); i++) {
                            Logger.d("APPIMAGE", response.body().getImg().get(i));
                            imageUrl.add(response.body().getImg().get(i));
                        }
                        // The value is kept for the comment button, which appends it as the params
                        // query value of the discussion URL.
                        disqusURL = response.body().getDisqus();
                        slidePicAdapter.notifyDataSetChanged();

                        // dismiss is wrapped so that an exception there can't stop the rest of the
                        // handler from running.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }

                        // Immersive mode flips once the images are in. Starting from flags without
                        // IMMERSIVE, this hides the system bars and the control bar.
                        toggle();


                    } else {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ChapterContent> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
        } else if (type.equals(String.class.getName())) {
            // Here the current entry is a JSON array of image URLs, such as ["a.jpg","b.jpg"],
            // parsed with Gson. No request is made, so disqusURL stays null. If parsing yields
            // null, nothing is added and the buttons stay visible.
            Gson gson = new Gson();
            String json = (String) MangaLoader.getChapterCurrentPosition();


            List<String> datas = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    imageUrl.add(datas.get(i));
                }
                slidePicAdapter.notifyDataSetChanged();
                // DISABLE NEXT AND FORWARD BUTTON
                prev.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * toggle is the single entry point used both by image taps and after a chapter loads.
     */
    private void toggle() {
        immersiveSwitch();
    }

    private void hide() {
        immersiveHide();
    }

    @SuppressLint("InlinedApi")
    private void show() {
        immersiveShow();
    }

    /**
     * Any pending hide is cancelled before posting, so at most one hide runnable is queued at a
     * time.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private void immersiveSwitch() {
        // This is true only when the IMMERSIVE bit is already set, since OR-ing it in leaves the
        // value unchanged only then. With flags 0 it is false: the XORs below set all three bits
        // and the controls are hidden. The next call sees the bit, clears all three bits and shows
        // the controls again.
        boolean isImmersiveModeEnabled = (getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE) == getWindow().getDecorView().getSystemUiVisibility();

        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // XOR flips hide-navigation, fullscreen and immersive. Immersive is the same bit tested
        // above, so each call reverses the previous state.
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        // The action bar is flipped from its own showing state, separately from the flag test
        // above.
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }

        if (isImmersiveModeEnabled) {
            mControlsView.setVisibility(View.VISIBLE);
        } else {
            mControlsView.setVisibility(View.GONE);
        }

        // mVisible ends as the opposite of the immersive state that was read before the flip.
        mVisible = !isImmersiveModeEnabled;
    }

    private void immersiveShow() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // OR sets the three flags whatever their prior state, so repeated calls give the same
        // result, unlike immersiveSwitch.
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;


        getWindow().getDecorView().setSystemUiVisibility(flags);

        getSupportActionBar().hide();

        mVisible = false;
    }


    private void immersiveHide() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags &= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags &= View.SYSTEM_UI_FLAG_IMMERSIVE;


        getWindow().getDecorView().setSystemUiVisibility(flags);
        getSupportActionBar().hide();
        mVisible = true;
    }

}
