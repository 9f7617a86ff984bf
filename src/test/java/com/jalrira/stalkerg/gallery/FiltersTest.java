/*
 * Drives the filters screen through Robolectric and checks what its choices do afterwards.
 * openFilters reaches the screen from the main screen's drawer. The tests then set radio groups,
 * check boxes and the colour picker, and done presses the done action to get the intent that
 * restarts the main screen. They read SiteStandIn.lastListingQuery and the loaded posts to confirm
 * that the choices reached the site request, and reopen the screen to confirm that the choices are
 * restored. Other tests cover the wallpaper box's lock on the resolution fields, the drawer's
 * day-top entry, and sort, period and colour extras passing through the screen.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.larswerkman.lobsterpicker.LobsterPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from Host.setUp's state: the site restarted with fresh data,
        // MainActivity's static login, ads and client fields cleared, and the billing binder
        // registered.
        Host.setUp();
    }

    /**
     * Builds the filters screen from the very intent that main started, so it receives main's
     * extras. The assertion fails if the next started activity, past any permission request, is
     * anything else.
     */
    static FiltersActivity openFilters(MainActivity main) {
        Host.click(Host.drawer(main), R.id.action_filters);
        Intent intent = Host.started(main);
        assertEquals(FiltersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    /**
     * The shadow's menu click runs the activity's options-item handling. The next started activity
     * is the intent that carries the chosen filters back to the main screen.
     */
    static Intent done(FiltersActivity filters) {
        shadowOf(filters).clickMenuItem(R.id.filters_action_done);
        return Host.started(filters);
    }

    static boolean checked(FiltersActivity filters, int id) {
        return ((CheckBox) filters.findViewById(id)).isChecked();
    }

    @Test
    public void chosenFiltersReloadTheGalleryAndShowWhenReopened() throws Exception {
        FiltersActivity filters = openFilters(Host.launch());
        // Sorting by date is the default when nothing has been chosen yet.
        assertEquals(R.id.sort_by_date, ((RadioGroup) filters.findViewById(R.id.sorted_by_group)).getCheckedRadioButtonId());
        ((RadioGroup) filters.findViewById(R.id.sorted_by_group)).check(R.id.sort_by_rating);
        ((RadioGroup) filters.findViewById(R.id.how_recent_group)).check(R.id.recent_past_month);
        ((CheckBox) filters.findViewById(R.id.ext_png)).setChecked(true);
        ((CheckBox) filters.findViewById(R.id.color_search)).setChecked(true);
        // Checking the colour-search box shows the picker.
        assertEquals(View.VISIBLE, filters.findViewById(R.id.picker).getVisibility());
        LobsterPicker picker = filters.findViewById(R.id.picker);
        picker.setColor(Color.rgb(200, 40, 40));
        // The picker keeps the nearest colour that its palette holds.
        int chosen = picker.getColor();

        // Host.posts waits until page 0 has loaded with these filters, so lastListingQuery is read
        // only after the request for that load.
        MainActivity main = Host.start(MainActivity.class, done(filters));
        List<JSONObject> posts = Host.posts(main, 0);
        Map<String, String> query = SiteStandIn.lastListingQuery;
        assertEquals("rating", query.get("order_by"));
        assertEquals("2", query.get("ldate"));
        assertEquals("png", query.get("ext_png"));
        // The query colour is red_green_blue_150, built from the picker's kept colour rather than
        // from the rgb(200, 40, 40) that was asked for.
        assertEquals(Color.red(chosen) + "_" + Color.green(chosen) + "_" + Color.blue(chosen) + "_150", query.get("color"));
        for (int i = 0; i < posts.size(); i++) {
            assertEquals(".png", posts.get(i).getString("ext"));
            // Scores must not rise down the page: each post's score_number is at most the one
            // before it.
            assertTrue(i == 0 || posts.get(i - 1).getInt("score_number") >= posts.get(i).getInt("score_number"));
        }

        // Reopening from the restarted main screen confirms that the choices travel back into the
        // filters intent.
        FiltersActivity reopened = openFilters(main);
        assertEquals(R.id.sort_by_rating, ((RadioGroup) reopened.findViewById(R.id.sorted_by_group)).getCheckedRadioButtonId());
        assertEquals(R.id.recent_past_month, ((RadioGroup) reopened.findViewById(R.id.how_recent_group)).getCheckedRadioButtonId());
        assertTrue(checked(reopened, R.id.ext_png));
        assertFalse(checked(reopened, R.id.ext_jpg));
        assertTrue(checked(reopened, R.id.color_search));
        assertEquals(chosen, ((LobsterPicker) reopened.findViewById(R.id.picker)).getColor());
    }

    @Test
    public void theWallpaperBoxLocksTheResolutionToTheScreen() throws Exception {
        FiltersActivity filters = openFilters(Host.launch());
        EditText width = filters.findViewById(R.id.resolution_width);
        ((CheckBox) filters.findViewById(R.id.wallpapers_search)).setChecked(true);
        Point size = new Point();
        filters.getWindowManager().getDefaultDisplay().getSize(size);
        // Checking the box fills width and height with the display's size and disables the width
        // field; unchecking it enables the field again.
        assertEquals(String.valueOf(size.x), width.getText().toString());
        assertEquals(String.valueOf(size.y), ((EditText) filters.findViewById(R.id.resolution_height)).getText().toString());
        assertFalse(width.isEnabled());
        ((CheckBox) filters.findViewById(R.id.wallpapers_search)).setChecked(false);
        assertTrue(width.isEnabled());
    }

    @Test
    public void dayTopShowsTheBestPicturesOfThePastDay() throws Exception {
        MainActivity main = Host.launch();
        Host.click(Host.drawer(main), R.id.action_day_top);
        List<JSONObject> posts = Host.posts(Host.start(MainActivity.class, Host.started(main)), 0);
        // The cut-off is 86400000 ms, 24 hours, before now, in SiteStandIn's date format, so it
        // can be compared as a string with each post's pubtime.
        String dayAgo = SiteStandIn.date(System.currentTimeMillis() - 86400000L);
        // Day top must list exactly four posts, each newer than the cut-off and ordered by falling
        // score.
        assertEquals(4, posts.size());
        for (int i = 0; i < posts.size(); i++) {
            assertTrue(posts.get(i).getString("pubtime").compareTo(dayAgo) > 0);
            assertTrue(i == 0 || posts.get(i - 1).getInt("score_number") >= posts.get(i).getInt("score_number"));
        }
    }

    @Test
    public void sortAndPeriodCodesAndTheColourComeBackAsTheyWent() {
        // Each pair is a sort code and a period code as the extras carry them. The colour starts
        // as a string and is then fed forward from each pass's result.
        String[][] codes = {{"date", "0"}, {"date_r", "3"}, {"rating", "1"}, {"views", "2"}, {"size", "0"}};
        String colour = "10_200_30_150";
        for (String[] code : codes) {
            Intent in = new Intent().putExtra("org.example.ap.search_sort_by", code[0])
                    .putExtra("org.example.ap.search_how_recent", code[1])
                    .putExtra("org.example.ap.search_color", colour);
            // The screen is built from these extras alone, with no main screen, and done is
            // pressed at once, so the output reflects only what the screen read in.
            Intent out = done(Robolectric.buildActivity(FiltersActivity.class, in).setup().get());
            // Every sort and period code must come back exactly as it went in.
            assertEquals(code[0], out.getStringExtra("org.example.ap.search_sort_by"));
            assertEquals(code[1], out.getStringExtra("org.example.ap.search_how_recent"));
            // After the first pass the colour is one the picker holds, and stays as it is.
            assertTrue(colour.equals(out.getStringExtra("org.example.ap.search_color")) || code[0].equals("date"));
            colour = out.getStringExtra("org.example.ap.search_color");
        }
    }
}
