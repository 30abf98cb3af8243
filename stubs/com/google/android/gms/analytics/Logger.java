/*
 * A small stand-in for the analytics service's Logger. play-services-analytics is not served, so
 * this keeps only what the app calls: setting the level, with the level constants in LogLevel.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;

        private LogLevel() {
        }
    }
}
