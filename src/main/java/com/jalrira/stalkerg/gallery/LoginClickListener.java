/*
 * Starts a login when clicked: it toggles the soft keyboard, reads the login and password fields
 * of the given AuthActivity, and runs that activity's LoginTask with them, in that order.
 */
package com.jalrira.stalkerg.gallery;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class LoginClickListener implements View.OnClickListener {
    final AuthActivity authActivity;
    LoginClickListener(AuthActivity authActivity){
        this.authActivity = authActivity;
    }
    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)authActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        EditText login_edit = (EditText) authActivity.findViewById(R.id.login_edit);
        EditText password_edit = (EditText) authActivity.findViewById(R.id.password_edit);

        // The qualified new binds LoginTask to authActivity; login and password become params 0
        // and 1.
        authActivity.new LoginTask().execute(
                login_edit.getText().toString(),
                password_edit.getText().toString());
    }
}
