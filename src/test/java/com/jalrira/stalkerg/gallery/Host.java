package com.jalrira.stalkerg.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.CookieHandler;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import site.SiteStandIn;

/**
 * The host's part, as the device and the store play it: the site stand-in up with fresh data, the
 * store's billing binder handed in for the app's bind intent, and the app's activities built by
 * Robolectric. It also waits for the app's background work.
 */
final class Host {
    static StoreStandIn store;
    /** The controller of the main screen that start() built last. */
    static ActivityController<? extends MainActivity> main;

    static void setUp() throws Exception {
        SiteStandIn.start();
        MainActivity.picasso = null;
        if (MainActivity.okHttpClient != null) {
            MainActivity.okHttpClient.setCookieHandler(null);
        }
        MainActivity.authorized = false;
        MainActivity.adsRemoved = false;
        MainActivity.interstitialAd = null;
        CookieHandler.setDefault(null);
        // A new process: the local broadcast manager is made again for this application.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        store = new StoreStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** Starts the main screen as the launcher does, through its manifest entry, and waits for its first page. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        return start(Class.forName(name).asSubclass(MainActivity.class), launcher);
    }

    static MainActivity start(Class<? extends MainActivity> type, Intent intent) {
        main = Robolectric.buildActivity(type, intent).setup();
        MainActivity activity = main.get();
        waitUntil(() -> grid(activity, 0) != null && grid(activity, 0).getCount() > 0 || maxPages(activity) == 0);
        return activity;
    }

    /** The grid of the pager's page at position, once the pager has built it. */
    static GridView grid(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment && f.getArguments().getInt("arg_page_number") == position && f.getView() != null
                    && pager.indexOfChild(f.getView()) >= 0) {
                return (GridView) f.getView();
            }
        }
        return null;
    }

    /** The posts that the page at position shows, once loaded. */
    static java.util.List<org.json.JSONObject> posts(MainActivity activity, int position) {
        waitUntil(() -> grid(activity, position) != null && grid(activity, position).getCount() > 0);
        return ((ImageGridAdapter) grid(activity, position).getAdapter()).items;
    }

    static int maxPages(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return pager == null || pager.getAdapter() == null ? -1 : pager.getAdapter().getCount() - 1;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's swipe of one page: the pager drags, lets go, and settles over the frames drawn. */
    static void swipe(ViewPager pager, boolean forward) {
        pager.beginFakeDrag();
        pager.fakeDragBy((forward ? -0.7f : 0.7f) * pager.getWidth());
        pager.endFakeDrag();
        // ViewPager settles within 600 ms.
        for (int frame = 0; frame < 45; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The next activity that the app started, past the system's permission request. */
    static Intent started(android.app.Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    static ViewGroup drawer(MainActivity activity) {
        return activity.findViewById(R.id.left_drawer);
    }
}
