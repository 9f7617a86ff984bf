// Stand-in for Google Play services' App Invites entry point: the invitation that started the
// activity is read from its intent.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    public static final class AppInviteApi {
        public static PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            return new PendingResult<>(new AppInviteInvitationResult(activity.getIntent().getStringExtra(AppInviteInvitation.EXTRA_INVITATION_ID)));
        }
    }
}
