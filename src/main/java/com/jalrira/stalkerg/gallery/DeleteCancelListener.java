/*
 * Cancel button handler for the folder delete dialog: it only dismisses the dialog, so the folder
 * is kept.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final FolderDeleteClickListener deleteClick;

    DeleteCancelListener(FolderDeleteClickListener folderDeleteClickListener) {
        this.deleteClick = folderDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
