/*
 * Receives the result of an App Invite invitation lookup and only logs its status; no activity
 * state is touched.
 */
package com.jalrira.stalkerg.gallery;

import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.ResultCallback;

class InvitationResultListener implements ResultCallback<AppInviteInvitationResult> {
    final MainActivity activity;

    InvitationResultListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(AppInviteInvitationResult result) {
        Log.d("Invite", "getInvitation:onResult:" + result.getStatus());
    }
}
