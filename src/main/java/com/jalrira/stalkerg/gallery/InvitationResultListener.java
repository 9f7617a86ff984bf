package com.jalrira.stalkerg.gallery;

import android.util.Log;

/**
 * Result callback that only logs what it receives. The activity is left unchanged.
 */
class InvitationResultListener implements com.google.android.gms.common.api.h<com.google.android.gms.appinvite.e> {
    final MainActivity activity;

    InvitationResultListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.appinvite.e result) {
        Log.d("Invite", "getInvitation:onResult:" + result.a());
    }
}
