// Stand-in for Google Analytics' Tracker, under the short names that the app calls: c(enable)
// advertising id collection, a(screen name), a(hit) sends the hit, which is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class n {
    private final Map<String, String> fields = new HashMap<>();

    public void c(boolean enableAdvertisingIdCollection) {
        fields.put("&ate", enableAdvertisingIdCollection ? "1" : "0");
    }

    public void a(String screenName) {
        fields.put("&cd", screenName);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", "hit sent " + sent);
    }
}
