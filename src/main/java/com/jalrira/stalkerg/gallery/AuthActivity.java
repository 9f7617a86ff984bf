/*
 * Sends the typed login and password as a form post to the site's login address on a background
 * thread, then reads the JSON reply on the main thread. On success true, the reply's token, user
 * id, avatar url and username are written to the "AuthFiles" preferences, the main screen is
 * started with FLAG_ACTIVITY_CLEAR_TOP and this form finishes. A refusal shows the reply's
 * errormsg in a toast. A failed connection and a non-success status both come back as null and
 * show the same load-failure toast.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form. A successful login stores the session in "AuthFiles" and restarts the main screen,
 * which then applies the session cookie.
 */
public class AuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
    }

    /**
     * params are login and password, in that order.
     */
    class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Form-encoded body. params[0] and params[1] must both be present, or the array access
            // throws on the worker thread.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("login", params[0])
                    .add("password", params[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://anime-pictures.net/login/submit")
                    .post(formBody)
                    .build();
            try {
                // Runs synchronously on the AsyncTask worker through the client held in
                // MainActivity's static field, so whatever that client is set up with applies to
                // this request too.
                Response response = MainActivity.okHttpClient.newCall(request).execute();
                // A non-success status falls through to return null, so onPostExecute cannot tell
                // it apart from an IOException.
                if (response.isSuccessful())
                    return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            if (json == null) {
                Toast.makeText(AuthActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject obj = new JSONObject(json);
                // getBoolean throws JSONException when "success" is missing. That exception, like
                // any missing field below, is only printed, and the user sees nothing.
                if (obj.getBoolean("success")) {
                    SharedPreferences.Editor editor = getSharedPreferences("AuthFiles", MODE_PRIVATE).edit();
                    editor.putString("token", obj.getString("token"));
                    editor.putInt("user_id", obj.getInt("user_id"));
                    editor.putString("avatar_url", obj.getString("avatar_url"));
                    editor.putString("username", obj.getString("username"));
                    // commit stores synchronously, so the session is saved before the main screen
                    // starts and reads it.
                    editor.commit();
                    Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                    // With CLEAR_TOP and no single-top flag, an existing MainActivity in the task
                    // is finished along with everything above it, and a fresh instance is created
                    // that reads the new session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(AuthActivity.this, obj.getString("errormsg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
