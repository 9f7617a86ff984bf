// Stand-in for Google Play services' AppInviteInvitation: the ids of sent invitations come back in
// the invite screen's result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {
    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    public static final String EXTRA_RESULT_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null || !result.hasExtra(EXTRA_RESULT_IDS)) {
            return new String[0];
        }
        return result.getStringArrayExtra(EXTRA_RESULT_IDS);
    }
}
