// Stand-in for Google Play services' result callback, under the short name that the app calls.
package com.google.android.gms.common.api;

public interface h<R> {
    void a(R result);
}
