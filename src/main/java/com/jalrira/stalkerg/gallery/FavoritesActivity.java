/*
 * Shows the user's favorite folders from the server as a list headed by a fixed "all favorites"
 * label, and reloads that list after a folder is added, renamed or deleted. onCreate seeds the
 * shared folders list with the label and starts LoadFoldersTask. Its background fetch returns JSON
 * text, and showFolders appends each array element, binds a new adapter and hides the loading
 * panel. DeleteFolderTask, RenameFolderTask and AddFolderTask each send one request through the
 * client held by MainActivity. On an answer whose "success" is true they reset folders to the
 * label and start a fresh load; any other outcome shows a toast and hides the panel. folders is
 * changed only on the main thread, in onCreate and in the onPostExecute callbacks.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity {
    /**
     * Folder names in display order, backing the adapter. Element 0 is always the All_favorites
     * label, because onCreate and every reset add it before any server names are appended.
     */
    ArrayList<String> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        this.folders = new ArrayList<>();
        // The label goes in first so it becomes row 0, the row whose edit and delete buttons
        // getView hides.
        this.folders.add(this.getString(R.string.All_favorites));

        Button button = (Button) this.findViewById(R.id.button);
        button.setOnClickListener(new SearchClickListener(this));

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new FavoriteItemClickListener(this));

        // The fetch runs off the main thread; the loading panel stays up until showFolders has
        // run, and every branch of showFolders hides it.
        new LoadFoldersTask().execute("https://anime-pictures.net/profile/get_favorite_folders");
    }

    /**
     * Being an inner class, each task reaches the activity's views and its folders list.
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so network work
     * and UI updates stay on their proper threads.
     */
    private class LoadFoldersTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchFolders(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showFolders(result);
        }
        /**
         * Returns null on a non-2xx answer, such as an expired session's, and once the screen is
         * finishing. Otherwise it blocks the background thread until a successful response arrives.
         */
        protected String fetchFolders(String... params)
        {
            // No method is set, so OkHttp sends a GET with no body.
            Request request1 = new Request.Builder()
                    .url(params[0])
                    .addHeader("Content-type", "application/json")
                    .build();

            // Retries every second while the server can't be reached.
            while (!FavoritesActivity.this.isFinishing()) {
                try {
                    // execute() blocks the worker thread until the response headers arrive or an
                    // IOException is thrown.
                    Response response1 = MainActivity.okHttpClient.newCall(request1).execute();
                    if (response1.isSuccessful())
                        return response1.body().string();
                    // A non-2xx answer ends the loop at once with null, so it is not retried as a
                    // network failure is.
                    return null;
                } catch (IOException e) {
                    Log.e("PictureActivity", "Can't load json, try again");
                    // The sleep is on the worker thread, so the UI stays responsive while the
                    // retries go on.
                    SystemClock.sleep(1000);
                }
            }
            // Reached only when the loop stops because the activity is finishing.
            return null;
        }

        protected void showFolders(String json) {
            if (json != null) {
                try {
                    // The body must be a JSON array. Each element is appended after the label, so
                    // ["a","b"] turns [All] into [All, a, b].
                    JSONArray obj = new JSONArray(json);
                    for (int i = 0; i < obj.length(); i++) {
                        folders.add(obj.getString(i));
                    }

                    // A fresh adapter is built on each load, wrapping the folders list.
                    FavoriteFolderAdapter favoriteFolderAdapter = new FavoriteFolderAdapter(FavoritesActivity.this,
                            R.layout.item_favorite_folder,
                            R.id.item_favorite_text,
                            folders);
                    ListView listView = (ListView) FavoritesActivity.this.findViewById(R.id.listView);
                    // Setting the adapter makes the list redraw from folders.
                    listView.setAdapter(favoriteFolderAdapter);
                    RelativeLayout loadingPanel = (RelativeLayout) FavoritesActivity.this.findViewById(R.id.loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                    RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                }
            } else {
                Log.v("load_favorites", "Can't load JSON.");
                Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A raw ArrayAdapter over the folders list. getView adds per-row edit and delete buttons and
     * hides them on the label row.
     */
    class FavoriteFolderAdapter extends ArrayAdapter
    {
        final FavoritesActivity favoritesActivity = FavoritesActivity.this;
        public FavoriteFolderAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // ArrayAdapter inflates or reuses the row and writes folders.get(position) into
            // item_favorite_text, so that text is the folder name read back below.
            View row = super.getView(position, convertView, parent);
            TextView folderTextView     = (TextView) row.findViewById(R.id.item_favorite_text);
            ImageButton deleteButton = (ImageButton) row.findViewById(R.id.delete_button);
            ImageButton editButton = (ImageButton) row.findViewById(R.id.edit_button);
            String curFoldername = folderTextView.getText().toString();
            // Rows are matched by their displayed text, so any row whose text equals the label,
            // including a server folder with that exact name, gets no buttons.
            if(curFoldername.equals(FavoritesActivity.this.getString(R.string.All_favorites))){
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches because a recycled row may still carry GONE
                // from an earlier label row.
                deleteButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
            }
            // New listeners are made on each bind so that a recycled row carries its current
            // position, not the one it was first built for.
            deleteButton.setOnClickListener(new FolderDeleteClickListener(this, position));
            editButton.setOnClickListener(new FolderEditClickListener(this, folderTextView, position));
            return row;
        }
    }

    /**
     * The integer passed to execute() becomes the last path segment of a GET request.
     */
    class DeleteFolderTask extends AsyncTask<Integer,String,String> {
        @Override
        protected String doInBackground(Integer... params) {
            return sendDelete(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showDeleteResult(result);
        }
        protected String sendDelete(Integer... params)
        {
            // The request is a GET with no body; only the path carries the value.
            Request request1 = new Request.Builder()
                    .url("https://anime-pictures.net/profile/del_favorite_folder/" + params[0])
                    .addHeader("Content-type", "application/json")
                    .build();
            try {
                Response response1 = MainActivity.okHttpClient.newCall(request1).execute();
                // A non-2xx answer skips the return and falls through to null, the same as a
                // network error. Unlike the folder load, there is no retry.
                if (response1.isSuccessful())
                    return response1.body().string();
            } catch (IOException e) {
                Log.e("PictureActivity", "Can't load json");
            }
            return null;
        }
        /**
         * Expects a JSON object with a boolean "success", plus "errormsg" when it is false. A
         * missing key throws JSONException and leads to the generic toast.
         */
        protected void showDeleteResult(String json){
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if(obj.getBoolean("success")){
                        // Reset to just the label before reloading, because showFolders appends.
                        // The list has no adapter until the reload ends, as before the first load.
                        ((ListView) findViewById(R.id.listView)).setAdapter(null);
                        folders.clear();
                        folders.add(FavoritesActivity.this.getString(R.string.All_favorites));
                        // The reload rebuilds the list, and its showFolders hides the loading
                        // panel.
                        new LoadFoldersTask().execute("https://anime-pictures.net/profile/get_favorite_folders");
                    } else {
                        Toast.makeText(FavoritesActivity.this, obj.getString("errormsg"), Toast.LENGTH_LONG).show();
                        RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                        loadingPanel.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                    RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                }

            } else {
                Log.v("load_favorites", "Can't load JSON.");
                Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * params[0] is appended to the path and params[1] is sent as the form field "name".
     */
    class RenameFolderTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            return sendRename(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showRenameResult(result);
        }
        protected String sendRename(String... params)
        {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("name", params[1])
                    .build();
            // Adding a form body turns the request into a POST.
            Request request1 = new Request.Builder()
                    .url("https://anime-pictures.net/profile/rename_favorite_folder/" + params[0])
                    .addHeader("Content-type", "application/json")
                    .post(formBody)
                    .build();
            try {
                Response response1 = MainActivity.okHttpClient.newCall(request1).execute();
                // A non-2xx answer and an IOException both end in null; there is no retry.
                if (response1.isSuccessful())
                    return response1.body().string();
            } catch (IOException e) {
                Log.e("PictureActivity", "Can't load json");
            }
            return null;
        }
        protected void showRenameResult(String json) {
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // As with delete, a success resets folders to the label and reloads, since
                    // showFolders appends to the list.
                    if(obj.getBoolean("success")){
                        ((ListView) findViewById(R.id.listView)).setAdapter(null);
                        folders.clear();
                        folders.add(FavoritesActivity.this.getString(R.string.All_favorites));
                        new LoadFoldersTask().execute("https://anime-pictures.net/profile/get_favorite_folders");
                    } else {
                        // On failure the server's "errormsg" text is shown as is.
                        Toast.makeText(FavoritesActivity.this, obj.getString("errormsg"), Toast.LENGTH_LONG).show();
                        RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                        loadingPanel.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                    RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                }

            } else {
                Log.v("load_favorites", "Can't load JSON.");
                Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * params[0] is the new folder name, sent as the form field "name" in a POST.
     */
    class AddFolderTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            return sendAdd(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showAddResult(result);
        }
        protected String sendAdd(String... params)
        {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("name", params[0])
                    .build();
            Request request1 = new Request.Builder()
                    .url("https://anime-pictures.net/profile/add_favorite_folder")
                    .addHeader("Content-type", "application/json")
                    .post(formBody)
                    .build();
            try {
                Response response1 = MainActivity.okHttpClient.newCall(request1).execute();
                // A non-2xx answer and an IOException both end in null; there is no retry.
                if (response1.isSuccessful())
                    return response1.body().string();
            } catch (IOException e) {
                Log.e("PictureActivity", "Can't load json");
            }
            return null;
        }
        protected void showAddResult(String json){
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // A success resets and reloads so the new folder shows up in the server's
                    // order.
                    if(obj.getBoolean("success")){
                        ((ListView) findViewById(R.id.listView)).setAdapter(null);
                        folders.clear();
                        folders.add(FavoritesActivity.this.getString(R.string.All_favorites));
                        new LoadFoldersTask().execute("https://anime-pictures.net/profile/get_favorite_folders");
                    } else {
                        // On failure the server's "errormsg" text is shown as is.
                        Toast.makeText(FavoritesActivity.this, obj.getString("errormsg"), Toast.LENGTH_LONG).show();
                        RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                        loadingPanel.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                    RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                }

            } else {
                Log.v("load_favorites", "Can't load JSON.");
                Toast.makeText(FavoritesActivity.this, "Failed load JSON from server.", Toast.LENGTH_LONG).show();
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
