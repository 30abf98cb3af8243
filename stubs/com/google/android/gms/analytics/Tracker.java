/*
 * A small stand-in for the analytics service's Tracker. play-services-analytics is not served, so
 * this keeps only the members the app calls. send writes each hit as one android.util.Log line
 * (tracker id, screen name, hit map) instead of sending it, and writes none while the
 * GoogleAnalytics instance is opted out.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private volatile String mScreenName;
    private volatile String mAppName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    /**
     * Tags this and every later hit from this tracker with the screen name.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void send(Map<String, String> params) {
        if (mAnalytics.getAppOptOut()) {
            return;
        }
        Log.i(TAG, "hit tracker=" + mTrackingId + " app=" + mAppName + " screen=" + mScreenName
                + " " + params);
    }

    /**
     * Nothing is collected in this stand-in.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Uncaught exceptions are not reported in this stand-in.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    /**
     * Activities are not tracked automatically in this stand-in.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /**
     * Every hit is logged; none are sampled out.
     */
    public void setSampleRate(double sampleRate) {
    }
}
