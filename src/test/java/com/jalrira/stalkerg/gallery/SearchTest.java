/*
 * Robolectric tests of the toolbar search, each on a freshly launched MainActivity: submitting and
 * then collapsing a tag search, and picking a tag from the site's suggestions. Each test drives
 * activity.searchView, waits until the posts of grid page 0 match, and checks activity.searchTag
 * and the query SiteStandIn read for its last listing.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchableInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.launch();
    }

    /**
     * True when every post's id names a picture carrying the tag in SiteStandIn's data; an empty
     * list also gives true.
     */
    static boolean allTagged(List<JSONObject> posts, String tag) {
        return posts.stream().allMatch(p -> SiteStandIn.hasTag(p.optInt("id"), tag));
    }

    @Test
    public void submittingATagShowsOnlyItsPicturesAndCollapsingShowsAllAgain() throws Exception {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        activity.searchView.setQuery("cat", true);
        Host.waitUntil(() -> allTagged(Host.posts(activity, 0), "cat"));
        // SiteStandIn keeps the query map of the latest listing request, so this shows the tag was
        // sent as search_tag.
        assertEquals("cat", SiteStandIn.lastListingQuery.get("search_tag"));

        item.collapseActionView();
        // After collapsing, the wait ends as soon as page 0 holds a single picture without the
        // tag.
        Host.waitUntil(() -> !allTagged(Host.posts(activity, 0), "cat"));
        assertEquals("", activity.searchTag);
    }

    @Test
    public void typingShowsTheSitesSuggestionsAndPickingOneSearchesForIt() throws Exception {
        // The system's search manager hands the activity's searchable configuration to its search view.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(activity, info, 0);
        activity.searchView.setSearchableInfo(searchable);

        AutoCompleteTextView field = activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        field.setText("c");
        Cursor[] suggestions = new Cursor[1];
        // A lambda can only capture effectively final locals, so the cursor comes out through a
        // one-element array; the wait ends once the suggestions adapter has a cursor.
        Host.waitUntil(() -> (suggestions[0] = activity.searchView.getSuggestionsAdapter().getCursor()) != null);
        suggestions[0].moveToFirst();
        // Column 1 holds the suggestion text: SiteStandIn wraps the typed prefix in <b></b> and
        // sorts matches by how many pictures carry them, then by name.
        assertEquals("<b>c</b>at", suggestions[0].getString(1));
        assertTrue(suggestions[0].moveToNext());
        assertEquals("<b>c</b>ity", suggestions[0].getString(1));

        // Position 1 is the second row, city, and calling the field's own listener acts as a tap
        // on it.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent search = Host.started(activity);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        Host.main.newIntent(search);
        assertEquals("city", activity.searchTag);
        Host.waitUntil(() -> allTagged(Host.posts(activity, 0), "city"));
        assertFalse(allTagged(Host.posts(activity, 0), "cat"));
        assertEquals("city", SiteStandIn.lastListingQuery.get("search_tag"));
    }
}
