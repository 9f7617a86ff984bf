/*
 * Runs on the IntentService worker thread. It fetches this install's token, sends it as the
 * "token" query parameter of a GET to the site's login/set_gcm_token path, and records the outcome
 * in the default preferences. On success, both the token and sentTokenToServer=true are saved. On
 * any IOException, including a non-success status, only sentTokenToServer=false is saved. The
 * broadcast goes out in both cases.
 */
package com.jalrira.stalkerg.gallery;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Gets this install's push token, reports it to the site and keeps it as "gcm_token". The
 * "registrationComplete" broadcast tells GcmTokenReceiver whether the site took it.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks and may throw IOException, so it runs here on the worker thread
            // rather than the main thread.
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            String url = new Uri.Builder().scheme("https")
                    .authority("anime-pictures.net")
                    .appendPath("login")
                    .appendPath("set_gcm_token")
                    .appendQueryParameter("token", token)
                    .toString();
            Response response = MainActivity.okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            // Turning a non-success status into an IOException lets one catch block record every
            // failure.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
            // apply writes in the background, so the broadcast that follows does not wait for the
            // disk.
            sharedPreferences.edit().putString("gcm_token", token).putBoolean("sentTokenToServer", true).apply();
        } catch (IOException e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
