/*
 * Robolectric tests of the favourites folder screen; each one runs after a login and after the
 * screen is opened from the drawer. Helpers wait for the loading panel to hide before reading the
 * folder names, build the row view for a position, and fill and accept the latest dialog. The
 * tests cover adding, renaming and deleting folders, opening a folder's pictures in the gallery,
 * the site's refusal and expired-session messages, touching the list during a reload, and the
 * drawer entry while logged out.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    MainActivity main;
    FavoritesActivity favorites;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        main = AccountTest.logIn(Host.launch(), "mika_fan", "hunter2");
        Host.click(Host.drawer(main), R.id.fav_folders);
        favorites = Robolectric.buildActivity(FavoritesActivity.class, Host.started(main)).setup().get();
    }

    List<String> shownFolders() {
        // The panel is gone once a load has ended. Reading before then could catch an older list.
        Host.waitUntil(() -> favorites.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        ListAdapter adapter = ((ListView) favorites.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    View row(int position) {
        ListView list = favorites.findViewById(R.id.listView);
        // Without a convertView, getView builds a fresh row, so its state depends only on the
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    static void confirm(String typed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null accepts the dialog unchanged, as for a delete confirmation that asks for no text.
        if (typed != null) {
            ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
        }
        Host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
    }

    @Test
    public void foldersAreListedAddedRenamedAndDeleted() {
        assertEquals(Arrays.asList("All favorites", "Cats", "Skies"), shownFolders());
        // Row 0, "All favorites", has no delete button.
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_button).getVisibility());
        ListView list = favorites.findViewById(R.id.listView);
        // Reusing row 0's view for position 1 must show the button again, so a recycled row cannot
        // keep the hidden state.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, row(0), list).findViewById(R.id.delete_button).getVisibility());

        ((EditText) favorites.findViewById(R.id.editText)).setText("Dogs");
        Host.click(favorites.getWindow().getDecorView(), R.id.button);
        Host.waitUntil(() -> shownFolders().size() == 4);
        // A new folder is added at the end of the list.
        assertEquals(Arrays.asList("All favorites", "Cats", "Skies", "Dogs"), shownFolders());

        // Row 2 is "Skies". After the rename it keeps its place.
        Host.click(row(2), R.id.edit_button);
        confirm("Clouds");
        Host.waitUntil(() -> shownFolders().contains("Clouds"));
        assertEquals(Arrays.asList("All favorites", "Cats", "Clouds", "Dogs"), shownFolders());

        // Row 1 is "Cats". Deleting it leaves the other folders in order.
        Host.click(row(1), R.id.delete_button);
        confirm(null);
        Host.waitUntil(() -> shownFolders().size() == 3);
        assertEquals(Arrays.asList("All favorites", "Clouds", "Dogs"), shownFolders());
    }

    @Test
    public void aTappedFolderOpensTheGalleryOnItsPictures() throws Exception {
        shownFolders();
        ((ListView) favorites.findViewById(R.id.listView)).performItemClick(row(1), 1, 1);
        List<Integer> ids = new ArrayList<>();
        for (JSONObject post : Host.posts(Host.start(MainActivity.class, Host.started(favorites)), 0)) {
            ids.add(post.getInt("id"));
        }
        // Sorting makes the check independent of the order the site lists the posts in.
        ids.sort(Integer::compare);
        assertEquals(Arrays.asList(3, 7, 12), ids);
    }

    @Test
    public void aRefusedChangeShowsTheSitesErrorAndHidesThePanel() {
        shownFolders();
        Host.click(row(1), R.id.edit_button);
        // Renaming "Cats" to the existing name "Skies" must be refused.
        confirm("Skies");
        Host.waitUntil(() -> "A folder with this name exists".equals(ShadowToast.getTextOfLatestToast()));
        // The panel is hidden after a refusal too, not only after a load.
        assertEquals(View.GONE, favorites.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void anExpiredSessionEndsTheLoadWithAMessage() throws Exception {
        shownFolders();
        // The site starts afresh and has forgotten the session.
        SiteStandIn.start();
        FavoritesActivity expired = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Host.waitUntil(() -> "Failed load JSON from server.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load must still hide the panel.
        assertEquals(View.GONE, expired.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void theListCanBeTouchedWhileAChangeReloadsIt() {
        shownFolders();
        // Called directly with a success reply, this starts a reload without any click.
        favorites.new DeleteFolderTask().showDeleteResult("{\"success\":true}");
        // A first touch puts the window in touch mode, and the list lays out its rows again.
        ((ListView) favorites.findViewById(R.id.listView)).onTouchModeChanged(true);
        // folders holds three names again once the reload ends.
        Host.waitUntil(() -> favorites.folders.size() == 3);
        assertEquals(Arrays.asList("All favorites", "Cats", "Skies"), shownFolders());
    }

    @Test
    public void loggedOutTheDrawerEntryDoesNothing() throws Exception {
        // Only the static flag is cleared, so the entry is still there to click, and the click
        // must start no activity.
        MainActivity.authorized = false;
        Host.click(Host.drawer(main), R.id.fav_folders);
        assertNull(Host.started(main));
    }
}
