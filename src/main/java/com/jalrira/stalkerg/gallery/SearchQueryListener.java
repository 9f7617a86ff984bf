/*
 * Runs a tag search when the query is submitted, storing the text as the active tag and reloading
 * the gallery.
 */
package com.jalrira.stalkerg.gallery;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchQueryListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The text is read from the activity's search view, not from the submitted string.
        activity.searchTag = activity.searchView.getQuery().toString();
        activity.resetPager();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // True marks each change as handled, so no search runs while the user is typing.
        return true;
    }
}
