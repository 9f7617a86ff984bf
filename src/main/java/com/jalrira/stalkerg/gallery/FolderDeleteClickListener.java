/*
 * Asks the user to confirm before a favorites folder is deleted. OK goes to DeleteConfirmListener
 * and Cancel goes to DeleteCancelListener.
 */
package com.jalrira.stalkerg.gallery;

import android.support.v7.app.AlertDialog;
import android.view.View;

class FolderDeleteClickListener implements View.OnClickListener {
    final FavoritesActivity.FavoriteFolderAdapter folderActions;
    /**
     * Row position that the adapter gave when it made this listener. The confirm handler reads it
     * when it starts the delete.
     */
    final int position;

    FolderDeleteClickListener(FavoritesActivity.FavoriteFolderAdapter favoriteFolderAdapter, int position) {
        this.folderActions = favoriteFolderAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(folderActions.favoritesActivity);

        alertDialog.setTitle(folderActions.favoritesActivity.getString(R.string.You_are_sure));
        // Cancelable, so back or a tap outside closes the dialog without deleting anything.
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(android.R.string.ok,
            new DeleteConfirmListener(this));

        alertDialog.setNegativeButton(android.R.string.cancel,
            new DeleteCancelListener(this)
        );
        alertDialog.create().show();
    }
}
