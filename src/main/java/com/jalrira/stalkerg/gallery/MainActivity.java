/*
 * Runs a paged picture browser: a ViewPager whose page count comes from setMaxPages and whose grid
 * comes from computeGrid, with each page fetched from a URL that buildPageUrl assembles from the
 * search filters, language, login state and page-date cursor. onCreate sets up the locale, the
 * shared image and HTTP clients, the drawer, intent filters, ads, push registration, the billing
 * binding, invites and the storage permission. onCreateOptionsMenu wires the search view and
 * drawer actions and only then creates the pager, so resetPager, onNewIntent and page-state saving
 * depend on it having run. Login state lives in the "AuthFiles" preferences, and
 * applySessionCookie turns it into a session cookie and the static authorized flag read
 * throughout. Background AsyncTasks query subscription prices and owned subscriptions through the
 * billing service and show or hide the subscribe action.
 */
package com.jalrira.stalkerg.gallery;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate passes this activity
 * as the listener for invite client failures.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    LinearLayout leftDrawer;
    /**
     * Zero-based index of the last known page. The adapter shows maxPages+1 pages, so the default
     * of 1 gives two pages until setMaxPages or a restored bundle replaces it.
     */
    private int maxPages = 1;
    /**
     * Page number of the previous buildPageUrl call. A request uses a cursor date from pageDates
     * only when it asks for a higher page than this.
     */
    private int lastRequestedPage = 0;
    /**
     * Grid geometry written by computeGrid and shared statically; pageMargin is the vertical space
     * left after fitting whole rows, split over rows+1 gaps.
     */
    public static int pageMargin;
    public static int thumbWidth;
    public static int thumbHeight;

    /**
     * Created only in onCreate when no push token has been sent yet; onResume registers it for
     * "registrationComplete" only while authorized.
     */
    private BroadcastReceiver registrationReceiver;

    /**
     * Recent (page number, last post date) pairs, newest first, capped at six by addPageDate. It
     * is null until the first resetPager, so addPageDate ignores dates before then.
     */
    private ArrayList<Pair<Integer,String>> pageDates;

    int adLoadCount = 0;
    int pageChangeCount = 0;

    /**
     * Search filters set by handleIntent. buildPageUrl adds each non-null one as a query
     * parameter, so a null value leaves that filter out instead of sending it empty.
     */
    String searchTag = "";
    private String lang = "en";
    String sortBy = "date";
    String recentDays = "0";
    String resX = "";
    String resY = "";
    String color = "";
    String user = "";
    String favoriteBy = null;
    String favoriteFolder = null;
    String extJpg = null;
    String extPng = null;
    String extGif = null;

    Boolean wallpapersOnly = false;

    //size of page
    public static int imagesPerPage = 20;
    /**
     * imagesPerPage from the previous instance's saved state, or 0 when there was none.
     * onCreateOptionsMenu uses it to keep roughly the same images in view after the grid is
     * recomputed.
     */
    public int restoredImagesPerPage = 0;

    /**
     * Process-wide flags. authorized is set by applySessionCookie when a stored token exists;
     * adsRemoved is set by a completed or already-owned remove_ads or remove_ads_month
     * subscription.
     */
    public static boolean authorized = false;
    public static boolean adsRemoved = false;
    PagerAdapter pagerAdapter;
    ViewPager pager;

    IInAppBillingService billingService;
    ServiceConnection billingConnection;
    SearchView searchView;

    /**
     * Price strings keyed by product id, filled by PurchaseQueryTask; showSubscribeDialog needs
     * both subscription ids to be present.
     */
    private Map<String, String> skuPrices;

    private GoogleApiClient apiClient;

    /**
     * Created once per process by initNetwork. Picasso downloads through its own OkHttpClient with
     * a network interceptor, while okHttpClient carries the session cookie for API calls.
     */
    public static Picasso picasso;

    public static OkHttpClient okHttpClient;

    /**
     * The rate dialog appears in onResume only while appReloadCount equals exactly this value; the
     * count is kept in the "SettingsFile" preferences.
     */
    final int rateThreshold = 10;
    int appReloadCount = 0;
    boolean appRated = false;

    /**
     * Static, so one interstitial serves the whole process; initAd creates it only once.
     */
    static InterstitialAd interstitialAd;

    @Override
        protected void onCreate(Bundle savedInstanceState) {

            Log.v("MainActivity", "before onCreate");
            super.onCreate(savedInstanceState);
        // destroying fragments from old pagerAdapter
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation, super.onCreate has already restored the old page fragments. Removing
        // every PageFragment lets the adapter built later by resetPager create fresh pages instead
        // of mixing in stale ones. commitAllowingStateLoss avoids an exception if state was
        // already saved.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction tr = fm.beginTransaction();
            for (Fragment frag : fragments) {
                if (frag instanceof PageFragment) {
                    tr.remove(frag);
                }
            }
            tr.commitAllowingStateLoss();
        }

        Log.v("MainActivity", "after onCreate");

        setContentView(R.layout.activity_main);

        //restoring previous settings
        if (savedInstanceState != null) {
            // Restores the page count and the old page size saved by onSaveInstanceState. Both
            // keys are written only when the pager existed; otherwise getInt returns 0 for each.
            maxPages = savedInstanceState.getInt("arg_max_pages");
            restoredImagesPerPage = savedInstanceState.getInt("arg_image_per_page");
            Log.d("MainActivity", "MaxPages = "+maxPages);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.head_cat);
        // Maps the device language to the site's codes. "ja" becomes "jp", and any language
        // outside the six listed falls back to "en"; for example "de" stays "de" and "pt" becomes
        // "en".
        lang = Locale.getDefault().getLanguage();
        //but jp locale in android and jap language on website have differences
        if (lang.equals("ja")) lang = "jp";
        List<String> localesCodesList = Arrays.asList("ru", "en", "jp", "es", "de", "fr");
        if (!localesCodesList.contains(lang)) lang = "en";
        // inflating network stuff
        initNetwork(getApplicationContext());
        leftDrawer = (LinearLayout)findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // onPostCreate and onConfigurationChanged keep this toggle's icon state in step with the
        // drawer.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        //if search
        handleIntent(getIntent());

        initAd();

        // Launch counter and rated flag for the rate-the-app prompt; onSaveInstanceState
        // increments and stores them.
        SharedPreferences settings = getSharedPreferences("SettingsFile", Context.MODE_PRIVATE);
        appReloadCount = settings.getInt("appReloaded", 0);
        appRated = settings.getBoolean("appRated", false);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Push registration starts only when the token was never sent or none is stored. The
        // registration service starts only if checkPlayServices succeeds; otherwise that check may
        // show an error dialog or finish the activity.
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
        String token = sharedPreferences.getString("gcm_token", null);
        if (!sentToken || token == null) {
            registrationReceiver = new GcmTokenReceiver(this);
            if (checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
        // With a stored token and no search tag from the launch intent, AppOpenTask reports the
        // token to the server in the background.
        if (token != null && searchTag.equals("")) {
            new AppOpenTask().execute(new String[]{token});
        }
        //billing stuff
        billingConnection = new BillingServiceConnection(this);
        // Binds the billing service with an explicit package, which bindService requires for
        // implicit intents on Android 5.0 and later; onDestroy releases the connection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
        LinearLayout subscribeAction = (LinearLayout) findViewById(R.id.action_subscript);
        if (subscribeAction != null)
            subscribeAction.setOnClickListener(new ActionClickListener(this));

        //Invites stuff
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends failures to onConnectionFailed. With autoLaunchDeepLink true, a pending
        // invitation's deep link opens automatically.
        boolean autoLaunchDeepLink = true;
        AppInvite.AppInviteApi.getInvitation(apiClient, this, autoLaunchDeepLink)
                .setResultCallback(new InvitationResultListener(this));


        //permissions gain
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The runtime check applies only from API 23 (SDK above LOLLIPOP_MR1). Request code
            // 200 matches the case logged in onRequestPermissionsResult.
            int w = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (w != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                Log.v("PermissionsResult", "code:"+requestCode);
                break;
        }
        // Checks results regardless of request code. Once write access is granted, an alarm
        // relaunches the current intent one second later and System.exit ends the process, so the
        // restarted app starts with the permission.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Pic", "Restarting application");
                PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                System.exit(0);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called when the auto-managed invite client cannot connect; the result is only logged and
        // shown as a toast.
        Log.d("GoogleApi", "onConnectionFailed:" + result);
        Toast.makeText(this, "google play services error", Toast.LENGTH_LONG).show();

    }

    void showSubscribeDialog() {
        // Shows the price list only when prices for both subscription ids are loaded and the
        // billing service is bound; otherwise it does nothing. The ids array uses the same order
        // as prices, month then year, so a clicked index selects the matching product id.
        if (skuPrices != null && skuPrices.containsKey("remove_ads") && skuPrices.containsKey("remove_ads_month")
                && billingService != null) {
            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.subscribe_dialog_title));

            final String skuMonth = "remove_ads_month";
            final String skuYear = "remove_ads";

            final String ids[] = new String[]{skuMonth, skuYear};
            String prices[] = new String[2];
            prices[0] = skuPrices.get(skuMonth) + " " + getString(R.string.per_month);
            prices[1] = skuPrices.get(skuYear) + " " + getString(R.string.per_year);
            builder.setItems(prices, new PurchaseDialogClickListener(this, ids));

            builder.setCancelable(true);
            // 3. Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Builds each process-wide client only if it is still null, so every later call, including
     * from each onCreate, reuses the first instances.
     */
    public static void initNetwork(Context ctx) {
            if (picasso == null) {
                //picasso lib
                OkHttpClient picassoClient = new OkHttpClient();
                picassoClient.networkInterceptors().add(new NetworkInterceptor());
                picasso = new Picasso.Builder(ctx)
                        .downloader(new OkHttpDownloader(picassoClient))
                        .build();
            }
            //okhttp lib
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient();
            }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Request code 9000 goes with the error dialog. An error the user cannot resolve finishes
        // the activity. Any result other than success returns false, so onCreate skips starting
        // registration.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability
                .getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                Log.i("checkPlayServices", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
            // Filters from the new intent replace the current ones, and the pager is rebuilt;
            // resetPager needs the pager assigned in onCreateOptionsMenu.
            Log.v("MainActivity", "onNewIntent");
            handleIntent(intent);
            resetPager();
    }

    private void handleIntent(Intent intent) {
            // A search from the search view takes its text from EXTRA_DATA_KEY with <b> tags
            // stripped and keeps the other filters. Any other intent overwrites every filter from
            // its extras, so an intent without them sets each filter to null and wallpapersOnly to
            // false.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                searchTag = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
                searchTag = searchTag.replace("<b>", "").replace("</b>", "");
                if (searchView != null) searchView.setQuery(searchTag, false);

                // Moving focus to the main layout takes it away from the search field.
                View v = findViewById(R.id.mainLayout);
                v.requestFocus();

            } else {
                searchTag = intent.getStringExtra("org.example.ap.tag_name");
                sortBy = intent.getStringExtra("org.example.ap.search_sort_by");
                recentDays = intent.getStringExtra("org.example.ap.search_how_recent");
                resX = intent.getStringExtra("org.example.ap.search_res_x");
                resY = intent.getStringExtra("org.example.ap.search_res_y");
                color = intent.getStringExtra("org.example.ap.search_color");
                user = intent.getStringExtra("org.example.ap.search_user");
                wallpapersOnly = intent.getBooleanExtra("org.example.ap.wallpapers_search", false);
                favoriteBy = intent.getStringExtra("org.example.ap.search_favorite_by");
                favoriteFolder = intent.getStringExtra("org.example.ap.search_favorite_folder");
                extJpg = intent.getStringExtra("org.example.ap.search_ext_jpg");
                extPng = intent.getStringExtra("org.example.ap.search_ext_png");
                extGif = intent.getStringExtra("org.example.ap.search_ext_gif");
            }
            // buildPageUrl calls searchTag.length(), so a missing tag is stored as an empty string
            // rather than null.
            if (searchTag == null) searchTag = "";
            // Reapplies the stored session cookie so the next request reflects any login saved
            // since the last call.
            try {
                applySessionCookie(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
    }


    @Override
    protected void onResume() {
            super.onResume();
            // Fires while the counter sits at exactly rateThreshold. Once onSaveInstanceState
            // raises it to rateThreshold+1 the counting stops and the prompt no longer appears.
            // The dialog is not cancelable, so the user must choose yes or no.
            if (appReloadCount == rateThreshold && !appRated) {
                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.please_rate_app);
                builder.setMessage(R.string.rate_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Yes, new RateAppClickListener(this))
                        .setNegativeButton(R.string.No, new DismissDialogClickListener(this));

                // 3. Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();

            }
            try {
                // Reapplied on every resume so a token stored while the activity was paused takes
                // effect on return.
                applySessionCookie(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The push registration receiver is registered only while authorized; onPause
            // unregisters it on every pause.
            if (authorized) {
                LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                        new IntentFilter("registrationComplete"));
            }
    }

    @Override
    protected void onPause() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
            super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
            // Always call the superclass so it can save the view hierarchy state
            super.onSaveInstanceState(savedInstanceState);
            Log.v("MainActivity", "onSaveInstanceState");
            // Counts saved-state events, not launches. The counter rises by one per call until it
            // reaches rateThreshold+1 (11), then stays there. For example, the tenth save makes it
            // 10, so the next onResume shows the rate prompt, and the eleventh save makes it 11.
            if (appReloadCount < rateThreshold+1) {
                appReloadCount++;
                SharedPreferences settings = getSharedPreferences("SettingsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("appReloaded", appReloadCount);
                editor.putBoolean("appRated", appRated);
                editor.commit();
            }
            // Page state is saved only after onCreateOptionsMenu has created the pager.
            // imagesPerPage is saved so the next instance can map the current page onto its own
            // grid size.
            if (pager != null) {
                savedInstanceState.putInt("arg_max_pages", maxPages);
                savedInstanceState.putInt("arg_image_per_page", imagesPerPage);
            }
    }

    @Override
    protected void onStart() {
            super.onStart();
            // Get a Tracker
            Tracker mTracker;
            // Each start sends one screen-view hit for this activity through the app tracker.
            mTracker = ((PictureApplication) getApplication()).getTracker(PictureApplication.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.setScreenName("MainActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
            try {
                // Applies the cookie on start as well, so requests made before onResume already
                // carry a stored token.
                applySessionCookie(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // Runs after state restoration so the drawer icon matches whether the drawer is open.
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the JSON listing URL for one zero-based page. It also moves focus to the main layout,
     * hides the keyboard and records pageNumber in lastRequestedPage, so call order affects the
     * cursor check below. For example, page 2 with lang en and 15 images per page gives the base
     * path plus /2 with type=json, lang=en, posts_per_page=15, denied_tags and each non-null
     * filter.
     */
    public String buildPageUrl(int pageNumber) {
            View v = findViewById(R.id.mainLayout);
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && searchView != null)
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            Uri.Builder builder = baseUriBuilder();
            builder.appendPath(Integer.toString(pageNumber))
                    .appendQueryParameter("type", "json")
                    .appendQueryParameter("lang", lang)
                    .appendQueryParameter("posts_per_page", Integer.toString(imagesPerPage));
            // Authorized requests exclude only the "erotic" tag value; anonymous requests send
            // "light erotic" instead.
            if (authorized) {
                builder.appendQueryParameter("denied_tags", "erotic");
            } else {
                builder.appendQueryParameter("denied_tags", "light erotic");
            }
            if (searchTag.length() != 0) {
                builder.appendQueryParameter("search_tag", searchTag);
            }
            if (sortBy != null) {
                builder.appendQueryParameter("order_by", sortBy);
            }
            if (recentDays != null) {
                builder.appendQueryParameter("ldate", recentDays);
            }

            if (resX != null) {
                builder.appendQueryParameter("res_x", resX);
            }

            if (resY != null) {
                builder.appendQueryParameter("res_y", resY);
            }

            if (color != null) {
                builder.appendQueryParameter("color", color);
            }

            if (user != null) {
                builder.appendQueryParameter("user", user);
            }
            if (extJpg != null) {
                builder.appendQueryParameter("ext_jpg", extJpg);
            }
            if (extPng != null) {
                builder.appendQueryParameter("ext_png", extPng);
            }
            if (extGif != null) {
                builder.appendQueryParameter("ext_gif", extGif);
            }
            // Favorite filters are sent only while authorized, even if the intent supplied them.
            if (favoriteBy != null && authorized) {
                builder.appendQueryParameter("favorite_by", favoriteBy);
            }
            if (favoriteFolder != null && authorized) {
                builder.appendQueryParameter("favorite_folder", favoriteFolder);
            }

            // Wallpaper mode adds an aspect ratio from resX/resY with at most two decimals: 1920
            // and 1080 give 1.7777…, which formats as 1.78. This branch needs both resX and resY
            // to be numeric strings.
            if (wallpapersOnly) {
                builder.appendQueryParameter("res_x_n", "1");
                builder.appendQueryParameter("res_y_n", "1");
                float resXF = Float.parseFloat(resX);
                float resYF = Float.parseFloat(resY);
                builder.appendQueryParameter("aspect", new DecimalFormat("###.##").format(resXF/resYF));
            }
            // Only page 0 leaves out without_count.
            if (pageNumber > 0) {
                builder.appendQueryParameter("without_count", "1");
            }
            // When moving forward, the stored date of the previous page is sent as a cursor.
            // Requesting page 3 right after page 2, with pageDates holding (2, d), adds
            // last_post_date=d and last_page=2. Going back or reloading the same page sends no
            // cursor. If several entries share that page number, each adds its own pair of
            // parameters.
            if (pageDates != null && pageNumber > lastRequestedPage) {
                for (Pair<Integer, String> date : pageDates) {
                    if (date.first == pageNumber - 1) {
                        builder.appendQueryParameter("last_post_date", date.second);
                        builder.appendQueryParameter("last_page", date.first+"");
                    }
                }
            }
            lastRequestedPage = pageNumber;
            return builder.toString();
    }

    /**
     * Returns a fresh builder for the HTTPS listing path on each call, so callers can append
     * segments without affecting each other.
     */
    private Uri.Builder baseUriBuilder() {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("anime-pictures.net")
                    .appendPath("pictures")
                    .appendPath("view_posts");
            return builder;
    }


    /**
     * Besides the search menu, this wires every drawer action and creates the pager. Code that
     * needs the pager, such as resetPager, onNewIntent and the page-state saving, works only after
     * the menu has been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.action_search, menu);
            // Get the search menu action item.
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // Get SearchView action view.
            searchView =
                    (SearchView)MenuItemCompat.getActionView(searchItem);
            // Get the SearchManager.
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Configure the search info and add any event listeners...
            SearchableInfo searchableInfo =
                    searchManager.getSearchableInfo(getComponentName());
            // The SearchView uses this activity's searchable configuration, and its suggestions
            // come from SearchSuggestionsAdapter, which starts with a null cursor.
            searchView.setSearchableInfo(searchableInfo);
            searchView.clearFocus();
            //Suggestions
            Cursor cursor = null;
            SearchSuggestionsAdapter searchSugAdapter = new SearchSuggestionsAdapter(this, searchView,
                    searchManager.getSearchableInfo(getComponentName()), cursor);
            searchView.setSuggestionsAdapter(searchSugAdapter);
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
            searchView.setOnSearchClickListener(new NoOpClickListener(this));

            MenuItemCompat.setOnActionExpandListener(menu.getItem(0), new SearchExpandListener(this));

            // For an authorized user, the register entry is hidden, the auth entry reads Logout
            // and the favorite folders entry is shown.
            if (authorized) {
                TextView authText = (TextView)findViewById(R.id.action_auth_text);
                LinearLayout authImage = (LinearLayout)findViewById(R.id.action_register);
                LinearLayout favFolders = (LinearLayout)findViewById(R.id.fav_folders);
                authImage.setVisibility(View.GONE);
                authText.setText(R.string.Logout);
                favFolders.setVisibility(View.VISIBLE);
            }
            // Without stored profile data, the drawer shows "Anonymous" and a default avatar
            // image.
            SharedPreferences settings = getSharedPreferences("AuthFiles", Context.MODE_PRIVATE);
            TextView userName = (TextView) findViewById(R.id.user_name);
            ImageView userImage = (ImageView) findViewById(R.id.avatar_image);
            userName.setText(settings.getString("username","Anonymous"));
            picasso.load(settings.getString("avatar_url","http://static.anime-pictures.net/avatars/anonym.png"))
                    .into(userImage);
            LinearLayout filtersAction = (LinearLayout) findViewById(R.id.action_filters);
            if (filtersAction != null)
                filtersAction.setOnClickListener(new FiltersOpenListener(this));
            LinearLayout dayAction = (LinearLayout) findViewById(R.id.action_day_top);
            if (dayAction != null)
                dayAction.setOnClickListener(new DayTopClickListener(this));
            LinearLayout authAction = (LinearLayout) findViewById(R.id.action_auth);
            if (authAction != null)
                authAction.setOnClickListener(new AuthClickListener(this));
            LinearLayout regAction = (LinearLayout)findViewById(R.id.action_register);
            regAction.setOnClickListener(new RegisterClickListener2(this));
            EditText pageNum = (EditText) findViewById(R.id.edit_text_page_number);
            pageNum.setText("1");
            pageNum.setOnEditorActionListener(new PageNumberEditorActionListener(this));

            LinearLayout favFolderAction = (LinearLayout) findViewById(R.id.fav_folders);
            if (favFolderAction != null)
                favFolderAction.setOnClickListener(new FavoritesClickListener(this));

            // computeGrid reads the pager's measured width and height. resetPager follows it so
            // the pages are built after imagesPerPage is updated.
            pager = (ViewPager)findViewById(R.id.pager);
            pager.addOnPageChangeListener(new PageChangeListener(this));
            PagerTitleStrip pagerTitleStrip = (PagerTitleStrip)findViewById(R.id.pagerTitleStrip);
            computeGrid(this, pager, pagerTitleStrip);
            resetPager();
            // Keeps about the same images in view after a page-size change. With 20 images per
            // page before, page index 3 (images 60 onward) and 15 now, the new index is 20*3/15 =
            // 4; integer division rounds down.
            if (restoredImagesPerPage != 0 && imagesPerPage != restoredImagesPerPage) {
                pager.setCurrentItem(restoredImagesPerPage * pager.getCurrentItem() / imagesPerPage);
            }
            LinearLayout inviteOrRate = (LinearLayout) findViewById(R.id.action_invite);
            if (inviteOrRate != null)
                inviteOrRate.setOnClickListener(new InviteClickListener(this));
            return true;
    }

    /**
     * Fits 150dp square thumbnails with 4dp spacing into the pager area below the title strip.
     * Example at density 2 with a 1080x1600 pager and a 60px strip: thumbnails 300px, spacing 8px,
     * usable height 1540, rows 1540/308 = 5, columns floor(1080/300) = 3, imagesPerPage 15,
     * pageMargin (1540-1500)/6 = 6.
     */
    public static void computeGrid(Context ctx, View pager, PagerTitleStrip pagerTitleStrip) {
            WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            float density = ctx.getResources().getDisplayMetrics().density;
            Rect pagerTitleStripRect = new Rect();
            pagerTitleStrip.getLocalVisibleRect(pagerTitleStripRect);
            thumbWidth = (int)(150*density + 0.5f);
            thumbHeight = (int)(150*density + 0.5f);
            int spacing = (int)(4*density + 0.5f);
            //size of grid
            int heightOfPagerTitleStrip = pagerTitleStripRect.height();
            int heightOfPagerForRecycler = pager.getHeight() - heightOfPagerTitleStrip;
            int rows = heightOfPagerForRecycler/(thumbHeight+spacing);
            int columns = (int)Math.floor( (float)pager.getWidth()/thumbWidth );

            imagesPerPage = columns*rows;
            pageMargin = ((pager.getHeight()-heightOfPagerTitleStrip)-rows*thumbHeight)/(rows+1);
            // With fewer than two rows, thumbnails shrink so that two rows fit with three
            // spacings. A usable height of 440 at density 2 gives size (440-24)/2 = 208, columns
            // 1080/208 = 5 and 5*(440/216) = 10 images, with pageMargin equal to the spacing.
            if (rows < 2) {
                //too small screen
                int size = (heightOfPagerForRecycler - spacing *3)/2;
                thumbHeight = size;
                thumbWidth = size;
                columns = pager.getWidth()/thumbWidth;
                imagesPerPage = columns*(heightOfPagerForRecycler/(thumbHeight+spacing));
                pageMargin = spacing;
            } else if (rows == 2) {
                //small screen
                if (heightOfPagerForRecycler-rows*thumbHeight > thumbHeight/2) {
                    // Two rows that leave more than half a thumbnail of height unused become three
                    // rows. A usable height of 800 leaves 200 > 150, so size (800-32)/3 = 256,
                    // columns 1080/256 = 4 and 4*(800/264) = 12 images.
                    int size = (heightOfPagerForRecycler - spacing *4)/3;
                    thumbHeight = size;
                    thumbWidth = size;
                    columns = pager.getWidth()/thumbWidth;

                    imagesPerPage = columns*(heightOfPagerForRecycler/(thumbHeight+spacing));
                    pageMargin = spacing;
                }
            }
    }


    /**
     * Rebuilds the page list from scratch. The cursor dates are cleared, and a new adapter
     * replaces the old one, which makes the pager recreate its page fragments. Only one page on
     * each side of the current one stays alive.
     */
    public void resetPager() {
            Log.v("MainActivity", "clear_pager start");
            pageDates = new ArrayList<>();
            FragmentManager fm = getSupportFragmentManager();
            pagerAdapter = new PagesAdapter(fm);
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            Log.v("MainActivity", "clear_pager end");

    }


    /**
     * Logs out locally by deleting the stored token and profile fields, marking the push token as
     * not yet sent, and clearing the cookie store. If no default CookieHandler was ever installed,
     * the cast yields null and getCookieStore throws; the catch absorbs this after the preferences
     * are already committed.
     */
    public static void clearAuth(Context ctx) {
            try {
                SharedPreferences settings = ctx.getSharedPreferences("AuthFiles", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("token");
                editor.remove("user_id");
                editor.remove("avatar_url");
                editor.remove("username");
                editor.commit();
                PreferenceManager.getDefaultSharedPreferences(ctx)
                        .edit().putBoolean("sentTokenToServer", false).apply();
                CookieManager manager = (CookieManager)CookieHandler.getDefault();
                CookieStore store = manager.getCookieStore();
                store.removeAll();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Request code 1 is the invitation flow; on success, the number of sent invitations is
            // only logged.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);
                    Log.d("Invite",String.format("Sent %d invitations", ids.length));
                } else {
                    // Sending failed or it was canceled, show failure message to the user
                    Toast.makeText(getApplicationContext(),
                            "Sending invitations failed", Toast.LENGTH_SHORT).show();
                }
            }
            // Request code 1001 is a purchase flow. Only RESULT_OK with parseable purchase JSON is
            // handled, and either remove-ads product id sets the static adsRemoved flag.
            if (requestCode == 1001) {
                int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        Toast.makeText(getApplicationContext(),
                                "You have bought the " + sku + ". Excellent choice, adventurer!", Toast.LENGTH_SHORT).show();
                        if (sku.equals("remove_ads") || sku.equals("remove_ads_month")) {
                            adsRemoved = true;
                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Failed to parse purchase data.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Releases the billing binding made in onCreate.
            if (billingConnection != null) {
                unbindService(billingConnection);
            }

    }

    /**
     * Creates the interstitial and sets its ad unit id only once per process. No ad is requested
     * here, so showAd can show it only once it has loaded.
     */
    private void initAd() {
        // Create the interstitial.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        }
    }

    /**
     * Resumes Picasso requests tagged "image_adapter_list" before showing the ad; a missing or
     * unloaded ad only logs a warning.
     */
    final void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (picasso != null) {
                picasso.resumeTag("image_adapter_list");
            }
            interstitialAd.show();

        } else {
            Log.w("MainActivity", "Ad did not load");
        }


    }

    /**
     * Turns the stored login token into a session cookie for the site's domain and root path. The
     * store is emptied first, so this is the only cookie left. It needs initNetwork to have run,
     * since it sets the handler on okHttpClient; onCreate calls initNetwork before handleIntent,
     * which reaches this method. Without a token nothing changes, and this method only ever sets
     * authorized to true.
     */
    public static void applySessionCookie(Context ctx) throws URISyntaxException {

        SharedPreferences settings = ctx.getSharedPreferences("AuthFiles", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);

        if (token != null) {
            // Installs a process-wide CookieManager the first time and reuses it on later calls.
            CookieManager manager = (CookieManager) CookieHandler.getDefault();
            if (manager == null) {
                manager = new CookieManager();
                CookieHandler.setDefault(manager);
            }
            okHttpClient.setCookieHandler(manager);
            HttpCookie cookie = new HttpCookie("asian_server", token);
            cookie.setDomain("anime-pictures.net");
            cookie.setPath("/");
            CookieStore store = manager.getCookieStore();
            store.removeAll();
            store.add(null, cookie);
            authorized = true;
        }
    }

    /**
     * The page count is maxPages+1 because maxPages is the last zero-based index. Titles are
     * one-based, so with maxPages 4, position 0 reads as the localized Page label followed by 1/5.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Log.v("Pager", "getItem:" + position + " adapter:" + this);
            // Each page fragment receives its index and the current total page count.
            return PageFragment.newInstance(position, maxPages+1);
        }

        @Override
        public int getCount() {
            return maxPages+1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return String.format("%s %d/%d", getString(R.string.Page), (position+1), maxPages+1);
        }

        /**
         * Returning null means no per-page fragment state is saved with the pager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Only a changed value triggers work. -1 is stored as 0, which still shows one page, while 7
     * gives eight pages. The loop waits one second at a time until the pager view can be found,
     * then tells the adapter that the count changed so the titles and page count update.
     */
    public void setMaxPages(int maxPages) {
            Log.v("setMaxPages:", "" + maxPages);
            if (this.maxPages != maxPages) {
                if (maxPages == -1) {
                    this.maxPages = 0;
                } else {
                    this.maxPages = maxPages;
                }
                pager = (ViewPager)findViewById(R.id.pager);
                while (pager == null) {
                    SystemClock.sleep(1000);
                    pager = (ViewPager)findViewById(R.id.pager);
                }
                //data changed
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }

            }
    }


    /**
     * The newest date goes to the front, and the oldest drops off past six entries, so adding a
     * seventh pair removes the one added first. Duplicate page numbers are not merged.
     */
    public void addPageDate(int pageNumber, String date) {
        if (pageDates != null) {
            pageDates.add(0, new Pair<>(pageNumber, date));
            if (pageDates.size() > 6) {
                pageDates.remove(pageDates.size()-1);
            }
        }
    }
    /**
     * Runs the owned-subscriptions query off the main thread and applies the result on it;
     * PurchaseQueryTask starts it once prices have loaded.
     */
    private class SubscriptionCheckTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return checkSubscription((String[]) params);
        }
        @Override
        protected void onPostExecute(Object adsRemoved) {
            applySubscription((Boolean) adsRemoved);
        }
        /**
         * Queries subscriptions through billing API version 3 and returns true at the first owned
         * remove_ads or remove_ads_month. A missing billing service, a non-zero response or a
         * RemoteException yields false. The three returned lists are read at the same index.
         */
        protected Boolean checkSubscription(String... params) {
            try {
                if (billingService == null) return false;
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String>  purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String>  signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        if (sku.equals("remove_ads") || sku.equals("remove_ads_month")) {
                            return true;
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
        /**
         * Only a true result changes state: the static flag is set and the subscribe action
         * hidden. False leaves both as they are.
         */
        protected void applySubscription(Boolean adsRemoved) {
            if (adsRemoved) {
                LinearLayout subscribeAction = (LinearLayout)findViewById(R.id.action_subscript);
                MainActivity.adsRemoved = true;
                subscribeAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports the push token to the app_open login endpoint in the background through the
     * cookie-carrying okHttpClient.
     */
    private class AppOpenTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return submitToken((String[]) params);
        }

        /**
         * Returns the response body as a string, or null if the call throws an IOException.
         */
        protected String submitToken(String... params) {
            String token = params[0];
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("anime-pictures.net")
                    .appendPath("login")
                    .appendPath("app_open")
                    .appendQueryParameter("token", token);
            String url = builder.toString();
            String responseBody = null;
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-type", "application/json")
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                responseBody = response.body().string();
            } catch (IOException e) {
                Log.e("submit_app_open", "problem");
            }
            return responseBody;
        }
    }

    /**
     * Loads subscription prices off the main thread and updates the drawer's subscribe action with
     * the result.
     */
    class PurchaseQueryTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryPrices((String[]) params);
        }

        @Override
        protected void onPostExecute(Object skuPrices) {
            applyPrices((Map<String,String>) skuPrices);
        }

        /**
         * Asks for details of both subscription ids and maps each productId to its price string.
         * Returns null when the service is unbound, the response code is non-zero, the details
         * list is absent, or a RemoteException or JSON error occurs; an empty details list gives
         * an empty map.
         */
        protected Map<String, String> queryPrices(String... params) {
            ArrayList<String> skuList = new ArrayList<> ();
            skuList.add("remove_ads");
            skuList.add("remove_ads_month");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                if (billingService == null) return null;
                Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(),
                        "subs", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");
                    if (responseList == null) return null;
                    Map<String, String> prices = new HashMap<>();
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        prices.put(sku, price);
                    }
                    return prices;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A non-null map, even an empty one, stores the prices, shows the subscribe action and
         * chains SubscriptionCheckTask; null hides the action.
         */
        protected void applyPrices(Map<String, String> skuPrices) {
            LinearLayout subscribeAction = (LinearLayout)findViewById(R.id.action_subscript);
            if (skuPrices != null) {
                MainActivity.this.skuPrices = skuPrices;
                subscribeAction.setVisibility(View.VISIBLE);
                (new SubscriptionCheckTask()).execute(new String[0]);
            } else {
                subscribeAction.setVisibility(View.GONE);
            }
        }
    }

}
