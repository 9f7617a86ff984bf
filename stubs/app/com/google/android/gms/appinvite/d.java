// Stand-in for Google Play services' invitation intent builder, under the short names that the app
// calls: a_2(title), a(message), b(call to action), a() builds the invite screen's intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class d {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    public static final class a_2 {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public a_2(CharSequence title) {
            intent.putExtra("title", title);
        }

        public a_2 a(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public a_2 b(CharSequence callToActionText) {
            intent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public Intent a() {
            return intent;
        }
    }
}
