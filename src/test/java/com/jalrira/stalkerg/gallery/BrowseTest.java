/*
 * Robolectric tests of browsing. They check the title and grid cells against the loaded posts,
 * swiping and the page field, the page count surviving recreation, and how buildPageUrl turns
 * MainActivity's search fields and stored page dates into query parameters.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Child 1 of the PagerTitleStrip is its middle text, the current page's title.
     */
    static String title(MainActivity activity) {
        PagerTitleStrip strip = activity.findViewById(R.id.pagerTitleStrip);
        return ((TextView) strip.getChildAt(1)).getText().toString();
    }

    @Test
    public void pagesLoadFromTheSiteAndSwipingMovesThePageField() throws Exception {
        MainActivity activity = Host.launch();
        // The site holds 40 pictures; 2 carry tags denied while logged out.
        int pages = (38 + MainActivity.imagesPerPage - 1) / MainActivity.imagesPerPage;
        assertEquals("Page 1/" + pages, title(activity));
        GridView grid = Host.grid(activity, 0);
        ViewGroup cell = (ViewGroup) grid.getChildAt(0);
        JSONObject first = Host.posts(activity, 0).get(0);
        // A cell's third child holds the score text as its own first child.
        assertEquals(String.valueOf(first.getInt("score_number")),
                ((TextView) ((ViewGroup) cell.getChildAt(2)).getChildAt(0)).getText().toString());
        for (int i = 0; i < grid.getChildCount(); i++) {
            boolean gif = Host.posts(activity, 0).get(i).getString("ext").equals(".gif");
            // Child 1 of each cell must be visible for .gif posts and gone for all others.
            assertEquals(gif ? View.VISIBLE : View.GONE, ((ViewGroup) grid.getChildAt(i)).getChildAt(1).getVisibility());
        }

        ViewPager pager = activity.findViewById(R.id.pager);
        // Two forward swipes move from item 0 to item 2, which the page field shows 1-based as
        // "3".
        Host.swipe(pager, true);
        Host.swipe(pager, true);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3", ((EditText) activity.findViewById(R.id.edit_text_page_number)).getText().toString());
        // The third page goes on from the second's last post date: newest first with no post twice.
        List<JSONObject> all = new ArrayList<>(Host.posts(activity, 1));
        all.addAll(Host.posts(activity, 2));
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getString("pubtime").compareTo(all.get(i).getString("pubtime")) > 0);
        }
        // The third page, fetched from a date, still holds a full imagesPerPage posts.
        assertEquals(MainActivity.imagesPerPage, Host.posts(activity, 2).size());
    }

    @Test
    public void thePageCountIsKeptAcrossRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the first load has set a count above one, so the title shows a real count.
        Host.waitUntil(() -> Host.maxPages(controller.get()) > 1);
        String title = title(controller.get());
        // Holding the site back, the recreated screen can only know the count from its saved state.
        synchronized (SiteStandIn.class) {
            controller.recreate();
            // With the site held back, this wait can only end once the recreated screen has its
            // count from saved state.
            Host.waitUntil(() -> Host.maxPages(controller.get()) >= 0);
            assertEquals(title, title(controller.get()));
        }
    }

    @Test
    public void thePageFieldJumpsToATypedPageAndIgnoresABadOne() throws Exception {
        MainActivity activity = Host.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        EditText field = activity.findViewById(R.id.edit_text_page_number);
        // After "4" moves the pager to item 3, each bad entry ("x", "0", empty) must leave it
        // there.
        for (String typed : new String[]{"4", "x", "0", ""}) {
            field.setText(typed);
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals(3, pager.getCurrentItem());
        }
    }

    @Test
    public void pageUrlCarriesTheSearchSettings() throws Exception {
        MainActivity activity = Host.launch();
        Uri url = Uri.parse(activity.buildPageUrl(0));
        assertEquals("/pictures/view_posts/0", url.getPath());
        assertEquals("light erotic", url.getQueryParameter("denied_tags"));
        // Page 0 asks for the count, so without_count is absent, and no order_by is sent by
        // default.
        assertNull(url.getQueryParameter("without_count"));
        assertNull(url.getQueryParameter("order_by"));

        activity.searchTag = "cat";
        activity.sortBy = "rating";
        activity.recentDays = "3";
        activity.resX = "1920";
        activity.resY = "1080";
        activity.wallpapersOnly = true;
        activity.favoriteBy = "1";
        activity.favoriteFolder = "Cats";
        activity.extGif = "gif";
        url = Uri.parse(activity.buildPageUrl(2));
        assertEquals("cat", url.getQueryParameter("search_tag"));
        assertEquals("rating", url.getQueryParameter("order_by"));
        assertEquals("3", url.getQueryParameter("ldate"));
        // 1920 / 1080 = 1.777..., sent rounded to two places as 1.78.
        assertEquals("1.78", url.getQueryParameter("aspect"));
        assertEquals("1", url.getQueryParameter("res_x_n"));
        assertEquals("gif", url.getQueryParameter("ext_gif"));
        // Only the gif extension was set, so ext_jpg is not sent.
        assertNull(url.getQueryParameter("ext_jpg"));
        assertEquals("1", url.getQueryParameter("without_count"));
        // Favourites are only asked for while logged in.
        assertNull(url.getQueryParameter("favorite_by"));
        // authorized is a static flag, so switching it also changes the denied tags for this url.
        MainActivity.authorized = true;
        url = Uri.parse(activity.buildPageUrl(2));
        assertEquals("erotic", url.getQueryParameter("denied_tags"));
        assertEquals("Cats", url.getQueryParameter("favorite_folder"));
    }

    @Test
    public void onlyAForwardMoveSendsThePreviousPagesLastDate() throws Exception {
        MainActivity activity = Host.launch();
        activity.resetPager();
        activity.buildPageUrl(0);
        for (int page = 0; page < 8; page++) {
            activity.addPageDate(page, "date" + page);
        }
        Uri url = Uri.parse(activity.buildPageUrl(7));
        // Page 7 follows page 6, so it gets page 6's date and last_page=6.
        assertEquals("date6", url.getQueryParameter("last_post_date"));
        assertEquals("6", url.getQueryParameter("last_page"));
        // Asking for page 6 right after page 7 is a backward move, so no date is sent, although
        // page 5's date is stored.
        assertNull(Uri.parse(activity.buildPageUrl(6)).getQueryParameter("last_post_date"));
        // Only the six most recent dates are kept.
        activity.buildPageUrl(0);
        // Page 2 would need page 1's date. Of the eight stored, date0 to date7, only date2 to
        // date7 remain.
        assertNull(Uri.parse(activity.buildPageUrl(2)).getQueryParameter("last_post_date"));
    }
}
