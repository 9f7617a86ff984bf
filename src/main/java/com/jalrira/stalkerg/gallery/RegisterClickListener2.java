/*
 * Closes the left drawer first, then starts RegisterActivity from the main screen it was built
 * with.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

/**
 * Opens the registration form from the drawer.
 */
class RegisterClickListener2 implements View.OnClickListener {
    /**
     * Supplies both the drawer to close and the context that starts the form.
     */
    final MainActivity activity;

    RegisterClickListener2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }
}
