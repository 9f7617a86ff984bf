// Stand-in for Google Play services' invitation result: getStatus() tells whether an invitation
// started the app.
package com.google.android.gms.appinvite;

public class AppInviteInvitationResult {
    private final String invitationId;

    AppInviteInvitationResult(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getStatus() {
        return invitationId == null ? "Status{statusCode=CANCELED}"
                : "Status{statusCode=SUCCESS, invitationId=" + invitationId + "}";
    }
}
