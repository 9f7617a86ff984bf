/*
 * Registers a new site account behind a captcha. onCreate starts CaptchaLoadTask, which fetches
 * JSON holding a token and an image URL; showCaptcha stores the token in captchaToken and loads
 * the image. RegisterTask posts the form with that token. On success it shows a dialog; otherwise
 * it loads a new captcha, shows the server's error and clears the captcha field. Both tasks put a
 * language code from a fixed set of six into the URL, mapping "ja" to "jp" and anything else
 * outside the set to "en".
 */
package com.jalrira.stalkerg.gallery;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Null until the first captcha answer parses, then replaced on each later captcha load. Shared
     * between the two tasks.
     */
    private String captchaToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Button login_button = (Button) this.findViewById(R.id.register_send_button);
        login_button.setOnClickListener(new RegisterClickListener(this));

        // A fresh activity starts with a null field, so a captcha is requested on every create.
        if(captchaToken == null) {
            new CaptchaLoadTask().execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class RegisterTask extends AsyncTask<String,String,String> {
        final RegisterActivity registerActivity = RegisterActivity.this;
        @Override
        protected String doInBackground(String... params) {
            return sendRegistration(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showRegisterResult(result);
        }
        /**
         * params are, in order: login, password, repeated password, email and the typed captcha
         * answer.
         */
        protected String sendRegistration(String... params)
        {
            String output = null;
            // Replaces the process-wide default cookie handler with a new, empty CookieManager on
            // every call.
            CookieHandler.setDefault(new CookieManager());
            String locale = Locale.getDefault().getLanguage();
            // The device language maps like this: "ja" becomes "jp", "ru" is kept, and an unlisted
            // code such as "it" falls back to "en".
            if(locale.equals("ja")) locale = "jp";
            if(!Arrays.asList("ru", "en", "jp", "es", "de", "fr").contains(locale)){
                locale = "en";
            }
            Uri.Builder builder1 = new Uri.Builder();
            builder1.scheme("https")
                    .authority("anime-pictures.net")
                    .appendPath("login")
                    .appendPath("register")
                    .appendQueryParameter("lang", locale);
            // The result has the path login/register with the language as the "lang" query
            // parameter.
            String url_login = builder1.toString();

            try {
                // "random" carries the token from the last captcha load and "captcha" the typed
                // answer, so the two must come from the same load. Before a token has come, an
                // empty one is sent, and the site refuses it.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("login", params[0])
                        .add("password", params[1])
                        .add("password2", params[2])
                        .add("email", params[3])
                        .add("random", captchaToken == null ? "" : captchaToken)
                        .add("captcha", params[4])
                        .build();
                Request request1 = new Request.Builder()
                        .url(url_login)
                        .post(formBody)
                        .build();
                Response r1 = MainActivity.okHttpClient.newCall(request1).execute();
                if (!r1.isSuccessful())
                    throw new IOException("Unexpected code " + r1);
                output = r1.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return output;
        }
        protected void showRegisterResult(String json){
            // A null result, or a body that is not valid JSON, shows nothing; the exception is
            // only printed.
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if(obj.getBoolean("success")){
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle(R.string.Success)
                                .setMessage(R.string.register_success_text)
                                .setPositiveButton(android.R.string.yes, new RegisterFinishListener(this))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    } else {
                        // A new captcha is requested and the typed answer cleared, so the next
                        // attempt pairs a fresh token with a fresh answer.
                        new CaptchaLoadTask().execute();
                        Snackbar snackbar = Snackbar.make(RegisterActivity.this.findViewById(R.id.coordinator), obj.getString("errormsg"), Snackbar.LENGTH_LONG);
                        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarTextView.setTextColor(Color.RED);
                        snackbar.show();
                        EditText captcha_edit = (EditText) RegisterActivity.this.findViewById(R.id.register_captcha);
                        captcha_edit.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class CaptchaLoadTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchCaptcha(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showCaptcha(result);
        }
        /**
         * Uses HttpURLConnection rather than the shared OkHttp client. It waits at most 15 s to
         * connect and 10 s between reads.
         */
        protected String fetchCaptcha(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            String output = "";
            CookieHandler.setDefault(new CookieManager());
            String locale = Locale.getDefault().getLanguage();
            if(locale.equals("ja")) locale = "jp";
            if(!Arrays.asList("ru", "en", "jp", "es", "de", "fr").contains(locale)){
                locale = "en";
            }
            Uri.Builder builder1 = new Uri.Builder();
            builder1.scheme("https")
                    .authority("anime-pictures.net")
                    .appendPath("login")
                    .appendPath("get_register_json")
                    .appendQueryParameter("lang", locale);
            String url_login = builder1.toString();
            try {
                url = new URL(url_login);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);//True if the application intends to read from the connection
                urlConnection.setDoOutput(true);//True if the application intends to write to the connection

                urlConnection.connect();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int len = 512;
                byte[] buf = new byte[len];
                // Copies the body in chunks of up to 512 bytes until read() returns -1 at end of
                // stream.
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                // Decodes with the platform default charset, which is UTF-8 on Android.
                output = new String(os.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                // On failure null is returned, showCaptcha does nothing, and captchaToken keeps
                // its earlier value.
                return null;
            }
            return output;
        }
        protected void showCaptcha(String json){
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // The token is stored before the image URL is read, so if "cimage_url" is
                    // missing the new token is kept while the old image stays on screen.
                    captchaToken = obj.getString("crandom");

                    ImageView captcha_image = (ImageView) RegisterActivity.this.findViewById(R.id.captcha_image);
                    // The shared Picasso instance loads the image asynchronously into the captcha
                    // view.
                    MainActivity.picasso.load(obj.getString("cimage_url")).into(captcha_image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
