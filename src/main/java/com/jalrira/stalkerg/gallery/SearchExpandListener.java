/*
 * Keeps the toolbar search view in step with the current tag search. Expanding fills it with the
 * active tag, and collapsing clears the tag and reloads the gallery.
 */
package com.jalrira.stalkerg.gallery;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final MainActivity activity;

    SearchExpandListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        SearchView searchView = (SearchView) item.getActionView();
        searchView.onActionViewExpanded();
        searchView.setQuery(activity.searchTag, false);

        // Returning true from either callback lets the menu item expand or collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The tag is cleared before resetPager, so the reload runs without a tag filter.
        activity.searchTag = "";
        activity.resetPager();
        return true;
    }
}
