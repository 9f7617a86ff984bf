/*
 * Builds suggestion rows as a MatrixCursor on the adapter's background filtering thread. Each
 * query asks the site's tag autocomplete for the typed text and adds one row per returned tag.
 * Rows are inflated as plain one-line list items, and the tag text passes through Html.fromHtml,
 * so bold markup around the typed part is rendered rather than shown.
 */
package com.jalrira.stalkerg.gallery;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag suggestions from the site for what is typed in the search field. A picked row goes to
 * MainActivity as ACTION_SEARCH with the tag, its typed part marked with <b></b>, as the extra data.
 */
public class SearchSuggestionsAdapter extends CursorAdapter {

    public SearchSuggestionsAdapter(Context context, SearchView searchView, SearchableInfo searchable, Cursor c) {
        // Flags 0 means the CursorAdapter registers no auto-requery or content observer on the
        // cursor.
        super(context, c, 0);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The columns are the row id, the shown text, and the extra data that reaches the search
        // intent. Both text columns get the same tag string.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
        // A null constraint gives an empty cursor and makes no request.
        if (constraint == null) {
            return cursor;
        }
        String url = Uri.parse("https://anime-pictures.net/pictures/autocomplete_tag").buildUpon()
                .appendQueryParameter("tag", constraint.toString()).build().toString();
        try {
            Response response = MainActivity.okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            // The body is parsed whatever the status. A non-JSON reply ends in JSONException, and
            // rows added before a failure stay in the cursor.
            JSONArray tags = new JSONObject(response.body().string()).getJSONArray("tags_list");
            for (int i = 0; i < tags.length(); i++) {
                String tag = tags.getJSONObject(i).getString("t");
                // Row ids are the list positions 0, 1, 2 and so on, unique within one cursor.
                cursor.addRow(new Object[]{i, tag, tag});
            }
        } catch (IOException | JSONException e) {
            Log.e("SearchSuggestions", "Can't load suggestions");
        }
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(Html.fromHtml(cursor.getString(1)));
    }
}
