/*
 * A small stand-in for the analytics service's Logger. play-services-analytics is not served, so
 * this keeps only what the app calls: setting the level, with the level constants in LogLevel.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    /**
     * Log levels, most verbose first.
     */
    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;

        private LogLevel() {
        }
    }
}
