/*
 * Forwards any click on its view to the activity's subscribe dialog, holding no state beyond the
 * activity reference.
 */
package com.jalrira.stalkerg.gallery;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    ActionClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSubscribeDialog();
    }
}
