/*
 * Dialog button handler that closes the registration screen by finishing the activity held by the
 * task it was built with.
 */
package com.jalrira.stalkerg.gallery;

import android.content.DialogInterface;

class RegisterFinishListener implements DialogInterface.OnClickListener {
    final RegisterActivity.RegisterTask registerTask;

    RegisterFinishListener(RegisterActivity.RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        registerTask.registerActivity.finish();
    }
}
