/*
 * Builds the app's main screen: a toolbar with search and filter actions, a navigation drawer, a
 * bottom bar that swaps fragments into one frame, and a banner ad whose loading depends on the
 * build flavor. onCreate wires these views, selects the home tab by hand, then starts asynchronous
 * requests whose callbacks fill the genre and type tag lists, show an optional server message and,
 * on the beta flavor, check eligibility. The two tag lists are shared state: the callbacks write
 * them and the filter action reads them, and the filter stays unavailable until both have arrived.
 * Consent choices are written to preferences and passed to several ad SDKs.
 */
package kc.app.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.duapps.ad.base.DuAdNetwork;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.pixplicity.easyprefs.library.Prefs;
import com.tapjoy.Tapjoy;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kc.app.reader.fragments.DownloadsFragment;
import kc.app.reader.fragments.FavouriteFragment;
import kc.app.reader.fragments.FilterBottomSheetFragment;
import kc.app.reader.fragments.HomeFragment;
import kc.app.reader.fragments.RecentFragment;
import kc.app.reader.fragments.report.AppReportBottomSheetFragment;
import kc.app.reader.net.Client;
import kc.app.reader.net.models.BetaEliglible;
import kc.app.reader.net.models.SystemMessage;
import kc.app.reader.utils.AdUtil;
import kc.app.reader.utils.Logger;
import kc.app.reader.utils.UIUtils;
import kc.app.reader.utils.ViewPagerCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the drawer's item listener itself, registered in onCreate; the bottom bar uses the
 * separate bottomItemSelected field instead.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until onCreate looks it up, which is why the lifecycle methods check it before pausing,
     * resuming or destroying the ad.
     */
    AdView mAdView = null;
    BottomNavigationViewEx bottomNavigationView;
    /**
     * Null until the genre request's callback runs; a failed request leaves it null, and a
     * response without a body also sets it to null, since Retrofit's body() is null then.
     */
    List<String> tags = null;
    List<String> typetags = null;
    /**
     * Set in onCreateOptionsMenu and null before the menu exists; the bottom-bar listener checks
     * search for null and then uses filter too, so the two are set together.
     */
    MenuItem search;
    MenuItem filter;
    MenuItem random;
    /**
     * The consent form, kept so its listener can show it once it has loaded.
     */
    ConsentForm consentForm;


    /**
     * Handed to each new HomeFragment the bottom bar creates; switchTo requests reach this object
     * and have no effect here.
     */
    ViewPagerCallback cb = new ViewPagerCallback() {
        @Override
        public void switchTo(int position) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash screen is started on top at launch only (not when a rotation recreates this
        // activity), and this activity keeps building its UI underneath.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        }


        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_main_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bottomNavigationView = findViewById(R.id.mainBottomNavigation);

        // The listener has to be attached before the home tab is selected below, since the
        // selection path relies on it.
        bottomNavigationView.setOnNavigationItemSelectedListener(bottomItemSelected);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        bottomNavigationView.setSelectedItemId(R.id.bottom_menu_home);
        // Invokes the listener directly with the first menu item so a fragment is placed in the
        // frame during creation; the options menu has not been created yet, so the listener takes
        // its "Menu Is Empty" logging branch. This runs on every creation, including after a
        // rotation, so the home tab is shown again then.
        bottomItemSelected.onNavigationItemSelected(bottomNavigationView.getMenu().getItem(0));


        mAdView = findViewById(R.id.adView);

        //check for nsfw build
        if (BuildConfig.FLAVOR.equals("nsfw") || BuildConfig.FLAVOR.equals("playstore")) {
            if (BuildConfig.ADS) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AdUtil.getAdmobAdapterExtras())
                        .build();
                mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The frame's bottom margin is changed only once an ad has actually
                        // loaded, so without a banner the fragments keep their original layout;
                        // 104 dp is converted to pixels for the current screen density before use.
                        FrameLayout frame = findViewById(R.id.frame_layout);

                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
                        p.setMargins(0, 0, 0, Math.round(UIUtils.dpToPx(getApplicationContext(), 104f)));
                        frame.setLayoutParams(p);
                    }
                });


                mAdView.loadAd(adRequest);

            }
        } else {
            mAdView.setVisibility(View.GONE);

        }

        // The two tag requests run in parallel and may finish in either order; the filter action
        // waits for both lists to be non-null.
        getGenreTags();
        getTypeTags();

        // On the beta flavor the eligibility check is posted to run 1000 ms later on the main
        // thread through a Handler, so it starts after onCreate has returned.
        if (BuildConfig.FLAVOR.equals("beta"))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Client.getClientService(getApplicationContext()).getBetaEliglible().enqueue(new Callback<BetaEliglible>() {
                        @Override
                        public void onResponse(Call<BetaEliglible> call, Response<BetaEliglible> response) {
                            // Only an HTTP 200 response is acted on; any other status leaves the
                            // activity running. An eligible result just shows a welcome toast,
                            // while an ineligible one shows a toast and finishes the activity.
                            if (response.code() == 200) {
                                if (response.body().getEliglible()) {
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.beta_welcome), Toast.LENGTH_SHORT).show();
                                } else {
                                    // An empty reason gives the generic expiry text; a reason such
                                    // as "expired build" gives "Unable to Use Beta Version"
                                    // followed by "Reason : expired build".
                                    if (response.body().getReason().isEmpty()) {
                                        Toast.makeText(getApplicationContext(), "Beta Expire for This Version, Check the Latest Beta on Google Play Store / Website!", Toast.LENGTH_SHORT).show();

                                    } else {
                                        String msg = "Unable to Use Beta Version\n\n" + "Reason : " + response.body().getReason();
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                                    }
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BetaEliglible> call, Throwable t) {
                            // A network failure is treated like ineligibility: the user is told to
                            // switch to the stable version and the activity is finished.
                            Toast.makeText(getApplicationContext(), "Unable to Use Beta Version, Use Stable version instead", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }, 1000);

        // Both calls start work that completes asynchronously, so they come after the views they
        // later touch have been set up.
        fetchForSystemMessage(this);
        askForUserConsent(this);


    }

    /**
     * Refreshes consent status and, for EEA or unknown-location requests, builds, loads and shows
     * the consent form. A chosen status is copied into "npa" and into the Tapjoy, Vungle and DU ad
     * SDKs.
     */
    private void askForUserConsent(final Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // Passed to the consent library as the list of publisher IDs whose consent status is
        // requested.
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {


                // A status from the update is applied only after the user has closed the consent
                // form at least once, which sets "consent_filled"; before that, preferences and ad
                // SDKs are left untouched here.
                if (Prefs.getBoolean("consent_filled", false)) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            Prefs.putBoolean("npa", false);
                            Tapjoy.setUserConsent("1");
                            // Each SDK receives the same choice: personalized maps to "npa" false,
                            // Tapjoy "1", Vungle opted in and DU true, and non-personalized maps
                            // to the opposite of each.
                            VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, VungleConsent.getCurrentVungleConsentMessageVersion());
                            DuAdNetwork.setConsentStatus(context, true);


                            break;
                        case NON_PERSONALIZED:
                            Prefs.putBoolean("npa", true);
                            Tapjoy.setUserConsent("0");
                            VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_OUT, VungleConsent.getCurrentVungleConsentMessageVersion());
                            DuAdNetwork.setConsentStatus(context, false);

                            break;
                        // The default label falls through to UNKNOWN, so an unknown or unexpected
                        // status changes nothing.
                        default:
                        case UNKNOWN:
                            break;
                    }
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        if (consentInformation.isRequestLocationInEeaOrUnknown()) {

            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://comic-reader.example/privacy-policy/");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The form is kept in the consentForm field because the anonymous listener below
            // refers to it, and the field is assigned before load() is called, so it is set when
            // the loaded callback shows it.
            consentForm = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully, so it is shown to the user.
                            super.onConsentFormLoaded();
                            consentForm.show();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.

                            super.onConsentFormError(errorDescription);
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                            super.onConsentFormOpened();
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form was closed.
                            super.onConsentFormClosed(consentStatus, userPrefersAdFree);
                            // Recording that the form was filled lets later launches apply the
                            // status from the update callback above, using the same mapping as
                            // here.
                            Prefs.putBoolean("consent_filled", true);
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    Prefs.putBoolean("npa", false);
                                    Tapjoy.setUserConsent("1");
                                    VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, VungleConsent.getCurrentVungleConsentMessageVersion());
                                    DuAdNetwork.setConsentStatus(context, true);


                                    break;
                                case NON_PERSONALIZED:
                                    Prefs.putBoolean("npa", true);
                                    Tapjoy.setUserConsent("0");
                                    VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_OUT, VungleConsent.getCurrentVungleConsentMessageVersion());
                                    DuAdNetwork.setConsentStatus(context, false);

                                    break;
                                default:
                                case UNKNOWN:
                                    break;
                            }
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            consentForm.load();
        }


    }

    /**
     * Fetches a server message and shows it in an indefinite Snackbar unless it is disabled or its
     * exact text is already in the dismissed list, stored under "dismiss_message" as a JSON array
     * of strings; ctx is used to build the confirmation dialog.
     */
    private void fetchForSystemMessage(Context ctx) {

        Client.getClientService(this).getSystemMessage().enqueue(new Callback<SystemMessage>() {
            @Override
            public void onResponse(Call<SystemMessage> call, final Response<SystemMessage> response) {
                // Only a 200 response is handled, and any exception inside, such as stored text
                // that does not parse as a JSON string array, is caught and the message is
                // silently not shown.
                if (response.code() == 200) {
                    try {
                        if (!response.body().getEnabled())
                            return;

                        String dismissed = Prefs.getString("dismiss_message", null);

                        if (dismissed != null) {
                            // Example: stored ["Server maintenance tonight"] and a fetched message
                            // "Server maintenance tonight" match by exact text, so nothing is
                            // shown; any other wording, even one character different, is shown.
                            String[] res = new Gson().fromJson(dismissed, String[].class);

                            ArrayList<String> data = new ArrayList<String>(Arrays.asList(res));

                            if (data.contains(response.body().getMessage())) {
                                return;
                            }
                        }

                        //show system message
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), response.body().getMessage(), Snackbar.LENGTH_INDEFINITE);

                        // With an empty URL the action is "Dismiss", which records the message
                        // text; otherwise it is "Details", which asks before opening the URL.
                        if (response.body().getUrl().isEmpty())
                            snackbar.setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The list is re-read at click time rather than reused, so
                                    // dismissals saved since the message was shown are kept.
                                    String dismiss = Prefs.getString("dismiss_message", null);

                                    if (dismiss == null) {
                                        // The first dismissal creates a one-element list, e.g.
                                        // ["A"]; dismissing "B" later reads it back and stores
                                        // ["A","B"].
                                        ArrayList<String> dismiss_message = new ArrayList<>();
                                        dismiss_message.add(response.body().getMessage());

                                        Prefs.putString("dismiss_message", new Gson().toJson(dismiss_message));
                                    } else {
                                        //retrieve
                                        String[] res = new Gson().fromJson(dismiss, String[].class);
                                        ArrayList<String> data = new ArrayList<String>(Arrays.asList(res));

                                        data.add(response.body().getMessage());
                                        Prefs.putString("dismiss_message", new Gson().toJson(data));

                                    }
                                }
                            });
                        else
                            snackbar.setAction("Details", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Yes opens the URL with ACTION_VIEW, ignoring any exception
                                    // such as no app able to handle it; "Don't show me again"
                                    // records the message text the same way the Dismiss action
                                    // does; No does nothing.
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    //yes button clicked
                                                    try {
                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getUrl()));
                                                        startActivity(i);
                                                    } catch (Exception e) {

                                                    }

                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    String dismiss = Prefs.getString("dismiss_message", null);

                                                    if (dismiss == null) {
                                                        ArrayList<String> dismiss_message = new ArrayList<>();
                                                        dismiss_message.add(response.body().getMessage());

                                                        Prefs.putString("dismiss_message", new Gson().toJson(dismiss_message));
                                                    } else {
                                                        //retrieve
                                                        String[] res = new Gson().fromJson(dismiss, String[].class);
                                                        ArrayList<String> data = new ArrayList<String>(Arrays.asList(res));

                                                        data.add(response.body().getMessage());
                                                        Prefs.putString("dismiss_message", new Gson().toJson(data));

                                                    }

                                                    break;

                                                case DialogInterface.BUTTON_NEUTRAL:
                                                    //No button clicked
                                                    break;
                                            }
                                        }
                                    };

                                    // The dialog is built on ctx, the activity passed in by
                                    // onCreate, because an AlertDialog needs an activity context
                                    // to be shown.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    // The URL is cut to at most 36 characters before "..." is
                                    // appended: a 50-character URL shows its first 36, while a
                                    // 20-character URL is shown whole, still followed by "...".
                                    builder.setMessage("You will redirected to " + response.body().getUrl().substring(0, Math.min(36, response.body().getUrl().length())) + "...\n\n Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("Don't show me again", dialogClickListener).setNeutralButton("No", dialogClickListener).show();
                                }
                            });

                        // The action text color is applied before show() so the Snackbar appears
                        // with it from the start.
                        snackbar.setActionTextColor(Color.parseColor("#d13a30"));
                        snackbar.show();


                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<SystemMessage> call, Throwable t) {
            }
        });
    }

    /**
     * Stores the server's genre list into tags when the response arrives; a failure leaves tags as
     * it was, which after onCreate is null, so the filter stays unavailable.
     */
    public void getGenreTags() {
        Client.getClientService(this).getAllGenres().enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                tags = response.body();
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Same pattern as getGenreTags, filling typetags from the types endpoint; the filter needs
     * both lists.
     */
    public void getTypeTags() {
        Client.getClientService(this).getAllTypes().enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                typetags = response.body();

            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call, mirroring onResume, where it resumes only
        // after the superclass has resumed.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the superclass tears the activity down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it take the default
        // action of leaving the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.taskbar, menu);
        // menuItem is the same item as search, held in a final local so the anonymous query
        // listener can collapse it.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        search = menu.findItem(R.id.action_search);
        filter = menu.findItem(R.id.action_filter);



        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query opens SearchActivity with the text in the "query" extra, then
                // collapses the search view so the toolbar returns to its normal state.
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                menuItem.collapseActionView();
                // Returning false leaves the SearchView free to perform its default submit
                // handling after this listener runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers nothing; a search starts only on submit.
                return false;
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(getBaseContext(), SettingsActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_filter) {

            // The filter sheet opens only when both tag lists have arrived; empty lists are passed
            // as empty arrays under "tags" and "typetags". In every case the item then falls
            // through to the superclass call below.
            if (tags != null && typetags != null) {
                FilterBottomSheetFragment filterSheet = new FilterBottomSheetFragment();

                Bundle args = new Bundle();
                String[] tagArray = tags.toArray(new String[tags.size()]);
                String[] typeTagArray = typetags.toArray(new String[typetags.size()]);

                args.putStringArray("tags", tagArray);
                args.putStringArray("typetags", typeTagArray);
                filterSheet.setArguments(args);

                filterSheet.show(getSupportFragmentManager(),
                        "Filter");
            } else {
                Toast.makeText(getApplicationContext(), "Filter not yet Ready", Toast.LENGTH_SHORT).show();
            }
            //show filter

        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each handled item starts one screen, link or sheet, and unknown IDs do nothing, but the
        // drawer is closed afterwards in every case.
        switch (id) {
            case R.id.drawerAbout:

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://comic-reader.example/"));
                startActivity(browserIntent);
                break;
            case R.id.drawerSettings:
                Intent i = new Intent(getBaseContext(), SettingsActivity.class);
                startActivity(i);
                break;
            case R.id.drawerRateUs:

                // The rating link targets a fixed store package rather than one derived from the
                // running build.
                String url = "https://play.google.com/store/apps/details?id=kc.app.reader.lite";
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                break;

            case R.id.drawerReport:


                AppReportBottomSheetFragment reportSheet = new AppReportBottomSheetFragment();
                reportSheet.show(getSupportFragmentManager(),
                        "AppReport");

                break;

            default:
                break;
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped drawer item as selected.
        return true;
    }

    /**
     * A field initializer runs when the activity is constructed, so this listener exists before
     * onCreate attaches it, even though it is declared below onCreate.
     */
    BottomNavigationView.OnNavigationItemSelectedListener bottomItemSelected = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {

                // Each selection builds a new fragment and replaces the frame's content without
                // adding to the back stack, so Back does not return to the previous tab.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                switch (item.getItemId()) {

                    case R.id.bottom_menu_history:
                        transaction.replace(R.id.frame_layout, new RecentFragment());
                        transaction.commit();
                        break;

                    case R.id.bottom_menu_home:
                        transaction.replace(R.id.frame_layout, new HomeFragment(cb));
                        transaction.commit();
                        break;

                    case R.id.bottom_menu_favorite:
                        transaction.replace(R.id.frame_layout, new FavouriteFragment());
                        transaction.commit();
                        break;

                    case R.id.bottom_menu_downloads:
                        transaction.replace(R.id.frame_layout, new DownloadsFragment());
                        transaction.commit();
                        break;
                }


                // Search and filter are visible only on the home tab; before the options menu is
                // created search is null, so only a log line is written.
                if (search != null) {
                    //check for which item is clicked
                    if (item.getItemId() != R.id.bottom_menu_home) {
                        search.setVisible(false);
                        filter.setVisible(false);
                    } else {
                        //enable it
                        search.setVisible(true);
                        filter.setVisible(true);
                    }
                } else Logger.d("APP", "Menu Is Empty!");


            } catch (Exception e) {
                Log.d("APP", "Error On Click Menu");
            }
            return true;
        }
    };
}
