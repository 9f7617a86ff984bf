/*
 * Cancel button handler for the folder rename dialog. It only dismisses the dialog, so the name
 * stays as it was.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
    final FolderEditClickListener editClick;

    RenameCancelListener(FolderEditClickListener folderEditClickListener) {
        this.editClick = folderEditClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
