package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

/**
 * Logged out, opens the login form. Logged in, logs out and recreates the screen, whose drawer then
 * shows the anonymous user.
 */
class AuthClickListener implements View.OnClickListener {
    final MainActivity activity;

    AuthClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
        if (MainActivity.authorized) {
            MainActivity.clearAuth(activity);
            MainActivity.authorized = false;
            activity.recreate();
        } else {
            activity.startActivity(new Intent(activity, AuthActivity.class));
        }
    }
}
