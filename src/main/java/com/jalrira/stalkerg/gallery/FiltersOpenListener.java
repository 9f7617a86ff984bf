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
        // The drawer is closed before the filters screen opens.
        activity.drawerLayout.closeDrawer(activity.drawerView);

        // Copies every current search setting so FiltersActivity starts from the active state. The
        // keys must match what the receiving side reads; "tag_name" is the same key
        // TagClickListener sends to MainActivity.
        Intent intent = new Intent(activity, FiltersActivity.class);
        intent.putExtra("org.sampledev.ap.tag_name", activity.searchTag);
        intent.putExtra("org.sampledev.ap.search_sort_by", activity.searchSortBy);
        intent.putExtra("org.sampledev.ap.search_how_recent", activity.searchHowRecent);
        intent.putExtra("org.sampledev.ap.search_res_x", activity.searchResX);
        intent.putExtra("org.sampledev.ap.search_res_y", activity.searchResY);
        intent.putExtra("org.sampledev.ap.search_color", activity.searchColor);
        intent.putExtra("org.sampledev.ap.search_user", activity.searchUser);
        intent.putExtra("org.sampledev.ap.search_favorite_by", activity.searchFavoriteBy);
        intent.putExtra("org.sampledev.ap.search_favorite_folder", activity.searchFavoriteFolder);
        intent.putExtra("org.sampledev.ap.search_ext_jpg", activity.searchExtJpg);
        intent.putExtra("org.sampledev.ap.search_ext_png", activity.searchExtPng);
        intent.putExtra("org.sampledev.ap.search_ext_gif", activity.searchExtGif);
        intent.putExtra("org.sampledev.ap.wallpapers_search", activity.wallpapersSearch);
        activity.startActivity(intent);
    }
}
