/*
 * Reads the five registration fields from the form and starts a new registration task with their
 * text.
 */
package com.jalrira.stalkerg.gallery;

import android.view.View;
import android.widget.EditText;

class RegisterClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onClick(View v) {
        EditText login = (EditText)activity.findViewById(R.id.register_login);
        EditText password1 = (EditText)activity.findViewById(R.id.register_password);
        EditText password2 = (EditText)activity.findViewById(R.id.register_password2);
        EditText email = (EditText)activity.findViewById(R.id.register_email);
        EditText captcha = (EditText)activity.findViewById(R.id.register_captcha);

        // Values are passed in the order login, password, repeated password, email and captcha.
        // The task reads them by position, so the order must stay. Each click starts a separate
        // task.
        activity.new RegisterTask().execute(
            login.getText().toString(),
            password1.getText().toString(),
            password2.getText().toString(),
            email.getText().toString(),
            captcha.getText().toString()
        );
    }
}
