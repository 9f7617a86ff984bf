package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

/**
 * Opens favorites from the drawer only while the static authorized flag is set. Otherwise
 * the click is ignored.
 */
class FavoritesClickListener implements View.OnClickListener {
    final MainActivity activity;

    FavoritesClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.authorized) {
            activity.drawerLayout.closeDrawer(activity.leftDrawer);
            Intent intent = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(intent);
        }
    }
}
