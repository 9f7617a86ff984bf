/*
 * Closes the navigation drawer and opens the filters screen, copying each current search setting
 * from the main activity into intent extras.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

class FiltersOpenListener implements View.OnClickListener {
    final MainActivity activity;

    FiltersOpenListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.closeDrawer(activity.leftDrawer);

        Intent intent = new Intent(activity, FiltersActivity.class);
        // Each key here must match the name under which the value is read back. The favorite_by
        // and favorite_folder keys are also set by the favorites list when it opens the gallery.
        intent.putExtra("org.example.ap.tag_name", activity.searchTag);
        intent.putExtra("org.example.ap.search_sort_by", activity.sortBy);
        intent.putExtra("org.example.ap.search_how_recent", activity.recentDays);
        intent.putExtra("org.example.ap.search_res_x", activity.resX);
        intent.putExtra("org.example.ap.search_res_y", activity.resY);
        intent.putExtra("org.example.ap.search_color", activity.color);
        intent.putExtra("org.example.ap.search_user", activity.user);
        intent.putExtra("org.example.ap.search_favorite_by", activity.favoriteBy);
        intent.putExtra("org.example.ap.search_favorite_folder", activity.favoriteFolder);
        intent.putExtra("org.example.ap.search_ext_jpg", activity.extJpg);
        intent.putExtra("org.example.ap.search_ext_png", activity.extPng);
        intent.putExtra("org.example.ap.search_ext_gif", activity.extGif);
        intent.putExtra("org.example.ap.wallpapers_search", activity.wallpapersOnly);
        activity.startActivity(intent);
    }
}
