/*
 * Reads the post id from the "picture_id" extra, fetches that post's JSON on a background thread,
 * and fills the screen from it. The big preview is loaded into the image through the shared
 * Picasso instance. The info line reads "width x height, size", for example "1920x1080, " followed
 * by FileSizeFormatter's text. The whole JSON object is then handed to the tags fragment.
 */
package com.jalrira.stalkerg.gallery;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture with its resolution, file size and tags. The tags fragment comes with the layout, so
 * its view exists when the details arrive.
 */
public class PictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // A missing extra gives id 0, which is still requested.
        new PictureLoadTask().execute(getIntent().getIntExtra("picture_id", 0));
    }

    private class PictureLoadTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            Request request = new Request.Builder()
                    .url("https://anime-pictures.net/pictures/view_post/" + params[0] + "?type=json")
                    .build();
            try {
                Response response = MainActivity.okHttpClient.newCall(request).execute();
                // A non-success status returns null without a log line. Only an IOException is
                // logged.
                if (response.isSuccessful())
                    return response.body().string();
            } catch (IOException e) {
                Log.e("PictureActivity", "Can't load json");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // When the load failed, the screen is left as the layout built it.
            if (json == null) {
                return;
            }
            try {
                JSONObject picture = new JSONObject(json);
                // Picasso only starts the image load here; the image arrives later.
                MainActivity.picasso.load(picture.getString("big_preview"))
                        .into((ImageView) findViewById(R.id.picture_image));
                TextView info = (TextView) findViewById(R.id.picture_info);
                // width and height are read as ints and size as a long. If any of them is missing,
                // the JSONException skips the rest, including the tags, although the image load
                // has already started.
                info.setText(picture.getInt("width") + "x" + picture.getInt("height") + ", "
                        + FileSizeFormatter.formatBytes(picture.getLong("size")));
                PictureTagsFragment tags = (PictureTagsFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.picture_tags);
                tags.addTags(picture, PictureActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
