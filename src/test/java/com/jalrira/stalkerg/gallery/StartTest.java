/*
 * One Robolectric test of the first screen after launch: the application class, the toolbar title,
 * a non-empty first grid, the anonymous user name, the storage permission request, and what
 * opening the drawer does to the action bar title.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void startShowsToolbarPagerAndDrawerAndAsksForStorage() throws Exception {
        MainActivity activity = Host.launch();
        assertTrue(activity.getApplication() instanceof PictureApplication);
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        assertEquals("Picture Gallery", toolbar.getTitle());
        assertTrue(Host.grid(activity, 0).getCount() > 0);
        assertEquals("Anonymous", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

        // Robolectric records the activity's latest requestPermissions call, and 200 is the
        // request code the activity must have used.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The title becomes Menu while the drawer is open and goes back to Picture Gallery once it
        // closes; both changes are waited for rather than read at once.
        Host.waitUntil(() -> "Menu".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        drawer.closeDrawer(GravityCompat.START, false);
        Host.waitUntil(() -> "Picture Gallery".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
    }
}
