package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

class InviteClickListener implements View.OnClickListener {
    final MainActivity activity;

    InviteClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new com.google.android.gms.appinvite.d.a_2("Send App Invite")
                .a("A great app with tons of pictures!")
                .b("Install!")
                .a();
        // Request code 1 comes back with the invite result. Purchases use 1001, so the two can be
        // told apart.
        activity.startActivityForResult(intent, 1);
    }
}
