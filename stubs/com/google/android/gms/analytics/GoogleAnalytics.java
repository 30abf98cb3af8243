/*
 * A small stand-in for the analytics service's GoogleAnalytics entry point. play-services-analytics
 * is not served, so this keeps only the members the app calls. It sends nothing over a network:
 * it is one instance per process that keeps the opt-out flag and hands out Trackers that write
 * their hits to android.util.Log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new LevelLogger();
    private volatile boolean mAppOptOut;
    private volatile boolean mDryRun;

    private GoogleAnalytics() {
    }

    /**
     * Returns the process-wide instance. The context is not kept.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Returns a new tracker for the id. Its hits are dropped while this instance is opted out.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /**
     * Kept for the caller only: nothing is ever sent, dry run or not.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    /**
     * Holds the level the app sets; the trackers log every hit whatever it is.
     */
    private static class LevelLogger implements Logger {

        private volatile int mLogLevel = LogLevel.VERBOSE;

        @Override
        public void setLogLevel(int level) {
            mLogLevel = level;
        }
    }
}
