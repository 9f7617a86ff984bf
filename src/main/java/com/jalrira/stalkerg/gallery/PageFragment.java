/*
 * Builds one gallery page as an auto-fitting grid, asks MainActivity for this page's listing url,
 * and loads it on a background thread. The reply's posts are appended to the adapter's item list.
 * The page count, when the reply carries one, goes to MainActivity.setMaxPages. The last post's
 * pubtime goes to addPageDate, so the following page can continue from it. Tapping a cell opens
 * PictureActivity with that post's id.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the gallery: a grid of the posts that the site lists for this page.
 */
public class PageFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int pageNumber;
    private ImageGridAdapter adapter;

    public static PageFragment newInstance(int page, int pageCount) {
        PageFragment fragment = new PageFragment();
        Bundle arguments = new Bundle();
        // Only the page number is stored, in the arguments bundle, which Android keeps when it
        // recreates the fragment from saved state.
        arguments.putInt("arg_page_number", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // Read from the arguments rather than from a field, since a recreated fragment is built
        // through the no-argument constructor.
        pageNumber = getArguments().getInt("arg_page_number");

        GridView grid = new GridView(activity);
        grid.setColumnWidth(MainActivity.thumbWidth);
        // Width, spacing and padding come from MainActivity's static sizes. AUTO_FIT fits as many
        // columns as the width allows, and uniform spacing spreads the leftover space between
        // them.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setVerticalSpacing(MainActivity.pageMargin);
        grid.setPadding(0, MainActivity.pageMargin, 0, MainActivity.pageMargin);
        // A new grid, adapter and empty item list are made on every onCreateView, and a new load
        // starts each time, so a page whose view is recreated loads again.
        adapter = new ImageGridAdapter(activity, grid, MainActivity.picasso);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // The url is built on the main thread: buildPageUrl touches the views.
        new PageLoadTask().execute(activity.buildPageUrl(pageNumber));
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PictureActivity.class);
        // position indexes adapter.items directly, so cell n matches post n. optInt gives 0 when a
        // post has no id.
        intent.putExtra("picture_id", adapter.items.get(position).optInt("id"));
        startActivity(intent);
    }

    private class PageLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = MainActivity.okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (IOException e) {
                // Only an IOException is logged. A non-success status returns null silently.
                Log.e("PageFragment", "Can't load page " + pageNumber);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // getActivity returns null once the fragment is detached.
            MainActivity activity = (MainActivity) getActivity();
            // The pager may have let this page go while it loaded.
            if (json == null || activity == null) {
                return;
            }
            try {
                JSONObject page = new JSONObject(json);
                JSONArray posts = page.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    // Posts are appended in the order the site lists them, never replacing earlier
                    // items.
                    adapter.items.add(posts.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                // Only the first page asks for the count; the others are sent without_count.
                if (page.has("max_pages")) {
                    activity.setMaxPages(page.getInt("max_pages"));
                }
                if (posts.length() > 0) {
                    // Records this page's last pubtime. buildPageUrl sends it as last_post_date
                    // when the next page is requested, as BrowseTest checks.
                    activity.addPageDate(pageNumber, posts.getJSONObject(posts.length() - 1).getString("pubtime"));
                }
            } catch (JSONException e) {
                // A parse error is only printed, and nothing is shown to the user.
                e.printStackTrace();
            }
        }
    }
}
