/*
 * When the editor action fires, hides the keyboard, closes the drawer and moves the pager to the
 * page typed in the page-number field.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PageNumberEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    PageNumberEditorActionListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
        // The pager is looked up again on each action and stored back on the activity.
        activity.pager = (ViewPager) activity.findViewById(R.id.pager);
        int index;
        try {
            index = Integer.valueOf(v.getText().toString());
        } catch (NumberFormatException e) {
            Log.v("MainActivity", "Bad number in page field.");
            index = 0;
        }
        // Input counts from 1, so typing 5 selects item 4. Empty or non-numeric text becomes 0
        // and, like any value below 1, leaves the page unchanged.
        if (index >= 1) {
            index--;
            activity.pager.setCurrentItem(index);
        }
        return false;
    }
}
