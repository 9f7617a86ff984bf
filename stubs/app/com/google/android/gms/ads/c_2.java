// Stand-in for Google Mobile Ads' ad request and its builder, under the short names that the app calls.
package com.google.android.gms.ads;

public final class c_2 {
    c_2() {
    }

    public static final class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
