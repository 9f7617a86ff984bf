/*
 * Drawer toggle that keeps the action bar title in step with the drawer, showing the menu title
 * while it is open and the app name once it closes.
 */
package com.jalrira.stalkerg.gallery;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * The open and close ints are string resource ids passed to the base toggle for accessibility.
     * The separate MainActivity reference gives access to getSupportActionBar.
     */
    MainDrawerToggle(MainActivity mainActivity, Activity a, DrawerLayout dl, Toolbar t, int open, int close) {
        super(a, dl, t, open, close);
        activity = mainActivity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);

        // getSupportActionBar returns the toolbar's bar, which may be null; in that case the title
        // is left unchanged.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base call runs first so the toggle keeps its own drawer icon state.
        super.onDrawerOpened(drawerView);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_menu);
        }
    }
}
