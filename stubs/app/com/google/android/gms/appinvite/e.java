// Stand-in for Google Play services' invitation result, under the short name that the app calls:
// a() gives the status, found when an invitation started the app.
package com.google.android.gms.appinvite;

public class e {
    private final String invitationId;

    e(String invitationId) {
        this.invitationId = invitationId;
    }

    public String a() {
        return invitationId == null ? "Status{statusCode=CANCELED}"
                : "Status{statusCode=SUCCESS, invitationId=" + invitationId + "}";
    }
}
