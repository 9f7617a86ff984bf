/*
 * Opens a rename dialog with an edit field that starts with the folder's current name. On OK,
 * RenameConfirmListener gets both this listener, for the adapter and row position, and the edit
 * field. It reads the typed text only when the button is pressed.
 */
package com.jalrira.stalkerg.gallery;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class FolderEditClickListener implements View.OnClickListener {
    final FavoritesActivity.FavoriteFolderAdapter folderActions;
    /**
     * Row's name label. Its text fills the edit field each time the dialog opens.
     */
    final TextView nameView;
    final int position;

    FolderEditClickListener(FavoritesActivity.FavoriteFolderAdapter favoriteFolderAdapter, TextView tv_name, int position) {
        this.folderActions = favoriteFolderAdapter;
        this.nameView = tv_name;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(folderActions.favoritesActivity);

        alertDialog.setTitle(folderActions.favoritesActivity.getString(R.string.Edit_folder_name));

        final EditText input = new EditText(folderActions.favoritesActivity);
        // The field starts with the current name, so OK without any edits sends the same name to
        // the rename task.
        input.setText(nameView.getText());

        alertDialog.setView(input);
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(android.R.string.ok,
            new RenameConfirmListener(this, input));

        alertDialog.setNegativeButton(android.R.string.cancel,
            new RenameCancelListener(this)
        );

        alertDialog.create().show();
    }
}
