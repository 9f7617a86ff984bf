/*
 * Sends the user from the rating dialog to this app's store listing and marks the app as rated.
 */
package com.jalrira.stalkerg.gallery;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class RateAppClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateAppClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // LET'S RATE!
        activity.appRated = true;
        // The market scheme URI targets the listing for this package; if no app can handle it, the
        // catch shows a toast instead.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.couldnt_rate, Toast.LENGTH_LONG).show();
        }

        // Runs in both cases, closing the dialog.
        dialogInterface.cancel();
    }
}
