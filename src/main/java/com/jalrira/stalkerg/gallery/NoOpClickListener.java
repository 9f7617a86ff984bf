/*
 * Click handler whose onClick body is empty, so a click on its view starts no action.
 */
package com.jalrira.stalkerg.gallery;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {

    }
}
