// Stand-in for Google Analytics (not served by the package registries): logs each hit at debug
// level instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String appVersion;
    private String screenName;

    Tracker() {
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "version " + appVersion + ", screen " + screenName + ": " + hit);
    }
}
