package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker (not served by any registry): it keeps the
 * screen name and logs each hit instead of sending it to Google.
 */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        params.put("screen", screenName);
        Log.i("Tracker", params.toString());
    }
}
