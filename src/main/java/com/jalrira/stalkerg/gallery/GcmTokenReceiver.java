/*
 * When the broadcast arrives, logs whether the sentTokenToServer flag in the default shared
 * preferences is true, treating a missing key as false; it changes no state.
 */
package com.jalrira.stalkerg.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

class GcmTokenReceiver extends BroadcastReceiver {
    final MainActivity activity;

    GcmTokenReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the app-wide default preferences file, not one tied to the activity.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
        if (sentToken) {
            Log.v("GCM", "gcm_send_message");
        } else {
            Log.v("GCM", "token_error_message");
        }
    }
}
