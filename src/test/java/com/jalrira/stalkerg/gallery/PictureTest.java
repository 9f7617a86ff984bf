/*
 * Checks the picture screen. A cell of the first grid page opens it, and it loads the image, the
 * size line and the tags of that post. A tag's row then starts a single-top search on the main
 * screen whose posts all carry that tag. The second test feeds tags straight into
 * PictureTagsFragment and reads the spans on each name to check the colour and style chosen by tag
 * type.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void aCellOpensItsPictureWhoseTagOpensTheGalleryOnIt() throws Exception {
        MainActivity main = Host.launch();
        GridView grid = Host.grid(main, 0);
        JSONObject post = Host.posts(main, 0).get(0);
        // Clicking the first child at position 0 opens the post that Host.posts returned first.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, Host.started(main)).setup().get();
        LinearLayout tags = picture.findViewById(R.id.picture_tags_linear_layout);
        // Tags and the image arrive in the background, so the test waits for both before reading
        // the info line.
        Host.waitUntil(() -> tags.getChildCount() > 0 && ((ImageView) picture.findViewById(R.id.picture_image)).getDrawable() != null);
        String info = ((TextView) picture.findViewById(R.id.picture_info)).getText().toString();
        // The info line must be the post's width x height, a comma, then a whole-number size in
        // Bytes, kB or MB.
        assertTrue(info, info.matches(post.getInt("width") + "x" + post.getInt("height") + ", \\d+(Bytes|kB|MB)"));
        // The first child of each tag row is the name, and it must be a tag that the site holds
        // for this post id.
        String name = ((TextView) ((LinearLayout) tags.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(SiteStandIn.hasTag(post.getInt("id"), name));

        tags.getChildAt(0).performClick();
        Intent search = Host.started(picture);
        // The flags must be exactly FLAG_ACTIVITY_SINGLE_TOP, with no others added.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, search.getFlags());
        MainActivity searched = Host.start(MainActivity.class, search);
        // The restarted main screen keeps the clicked tag in searchTag, and its first page shows
        // only posts that have that tag.
        assertEquals(name, searched.searchTag);
        assertTrue(Host.posts(searched, 0).stream().allMatch(p -> SiteStandIn.hasTag(p.optInt("id"), name)));
    }

    @Test
    public void tagsAreColouredByTheirType() throws Exception {
        Host.launch();
        // The activity is built with picture id -1, and the test supplies its own tags through
        // addTags.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("picture_id", -1)).setup().get();
        PictureTagsFragment fragment = (PictureTagsFragment) picture.getSupportFragmentManager().findFragmentById(R.id.picture_tags);
        JSONArray tags = new JSONArray();
        // Six tags in type order 1, 3, 4, 5, 6, 2, each with num 7 and a name of t plus its type,
        // so row i holds the i-th type.
        for (int type : new int[]{1, 3, 4, 5, 6, 2}) {
            tags.put(new JSONObject().put("type", type).put("num", 7).put("name", "t" + type));
        }
        fragment.addTags(new JSONObject().put("tags_full", tags), picture);
        LinearLayout rows = picture.findViewById(R.id.picture_tags_linear_layout);
        // Row by row: type 1 is 0xFF006699, types 3, 5 and 6 are green, type 4 is 0xFFDE6E00, and
        // type 2 has no colour span, which is read as 0.
        int[] colours = {0xFF006699, Color.GREEN, 0xFFDE6E00, Color.GREEN, Color.GREEN, 0};
        for (int i = 0; i < colours.length; i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            Spanned name = (Spanned) ((TextView) row.getChildAt(0)).getText();
            ForegroundColorSpan[] colour = name.getSpans(0, name.length(), ForegroundColorSpan.class);
            assertEquals(colours[i], colour.length == 0 ? 0 : colour[0].getForegroundColor());
            // Only the type-4 row, at i 2, carries a StyleSpan.
            assertEquals(i == 2 ? 1 : 0, name.getSpans(0, name.length(), StyleSpan.class).length);
            // The row's second child shows the tag's num as text.
            assertEquals("7", ((TextView) row.getChildAt(1)).getText().toString());
        }
    }
}
