/*
 * OK button handler for the rename dialog. It shows the loading panel and starts the rename task
 * with the row index and the typed name.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

class RenameConfirmListener implements DialogInterface.OnClickListener {
    final FolderEditClickListener editClick;
    final EditText input;

    RenameConfirmListener(FolderEditClickListener folderEditClickListener, EditText editText) {
        this.editClick = folderEditClickListener;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        RelativeLayout loadingPanel = (RelativeLayout) editClick.folderActions.favoritesActivity
                .findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.VISIBLE);

        // Both arguments are strings. The index is the adapter position minus one, so row 2
        // becomes "1". The new name is read from the field at the moment OK is pressed.
        editClick.folderActions.favoritesActivity.new RenameFolderTask().execute(
            Integer.toString(editClick.position - 1), input.getText().toString());
    }
}
