/*
 * Dialog button handler that marks the app as rated and cancels the dialog, so the rating prompt
 * counts as answered.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appRated = true;
        dialog.cancel();
    }
}
