/*
 * Handles the add button on the favorites screen. It shows the loading panel, then starts the
 * folder create task with the edit field's text as the new folder name.
 */
package com.jalrira.stalkerg.gallery;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

class SearchClickListener implements View.OnClickListener {
    final FavoritesActivity activity;

    SearchClickListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }

    @Override
    public void onClick(View v) {
        EditText searchEdit = (EditText) activity.findViewById(R.id.editText);

        RelativeLayout loadingPanel = (RelativeLayout) activity.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.VISIBLE);

        // The text is sent as typed, with no trimming or empty check, and each click starts a new
        // task.
        activity.new AddFolderTask().execute(searchEdit.getText().toString());
    }
}
