/*
 * OK button handler for the folder delete dialog. It shows the loading panel and starts the
 * activity's folder delete task for the row that opened the dialog.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FolderDeleteClickListener deleteClick;

    DeleteConfirmListener(FolderDeleteClickListener folderDeleteClickListener) {
        this.deleteClick = folderDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        RelativeLayout loadingPanel = (RelativeLayout) deleteClick.folderActions.favoritesActivity
                .findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.VISIBLE);

        // The task gets the adapter position minus one, so the row at position 3 deletes index 2.
        deleteClick.folderActions.favoritesActivity.new DeleteFolderTask().execute(deleteClick.position - 1);
    }
}
