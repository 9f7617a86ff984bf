/*
 * When its view is clicked, launches the App Invite flow with a fixed title, message and
 * call-to-action text.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.appinvite.AppInviteInvitation;

class InviteClickListener implements View.OnClickListener {
    final MainActivity activity;

    InviteClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new AppInviteInvitation.IntentBuilder("Send App Invite")
                .setMessage("A great app with tons of pictures!")
                .setCallToActionText("Install!")
                .build();
        // The outcome comes back to the activity's onActivityResult with request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
