package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

/**
 * Opens the gallery on the best pictures of the past day, with the codes FiltersActivity sends.
 */
class DayTopClickListener implements View.OnClickListener {
    final MainActivity activity;

    DayTopClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("org.example.ap.search_sort_by", "rating");
        intent.putExtra("org.example.ap.search_how_recent", "3");
        activity.startActivity(intent);
    }
}
