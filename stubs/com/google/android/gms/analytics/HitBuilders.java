/*
 * A small stand-in for the analytics service's HitBuilders. play-services-analytics is not served,
 * so this keeps only the builders the app calls. Each builds a plain map that Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    private static final String HIT_TYPE = "hitType";

    private HitBuilders() {
    }

    /**
     * An event hit: category, action, label and an optional value.
     */
    public static class EventBuilder {

        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder() {
            mParams.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mParams.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }

    /**
     * A screen view hit; the screen name comes from the tracker.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            final Map<String, String> params = new LinkedHashMap<>();
            params.put(HIT_TYPE, "screenview");
            return params;
        }
    }

    /**
     * The older name for a screen view hit.
     */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            final Map<String, String> params = new LinkedHashMap<>();
            params.put(HIT_TYPE, "appview");
            return params;
        }
    }
}
