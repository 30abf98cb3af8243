/*
 * Static shortcuts that forward analytics calls to the application object, so callers need no
 * Context. Each method fetches the app context, casts it to GoHarvestApplication and calls one of
 * its reporting methods. The completion and notebook helpers add a fixed first label before the
 * caller's category and action.
 */
package com.wellatec.goharvest.util;

import com.wellatec.goharvest.GoHarvestApplication;

public class Analytics {

    public static final String ADDITIONAL_INFO = "Additional Info";
    public static final String LOCATION_MARKERS = "Location Markers";
    public static final String CHANGE_SETTINGS = "Change Settings";
    public static final String RESET_PROGRESS = "Reset Progress";

    /**
     * The cast throws ClassCastException if the app context is not a GoHarvestApplication, and
     * every method here relies on the same cast.
     */
    public static void reportScreenToAnalytics(String name) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportScreenToAnalytics(name);
    }

    public static void reportEventToAnalytics(String category, String action) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportEventToAnalytics(category, action);
    }

    /**
     * The three completion helpers differ only in the fixed label they pass first: chapter, UI
     * action or card.
     */
    public static void reportChapterCompletion(String category, String action) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportCompletionToAnalytics("Chapter Completion", category, action);
    }

    public static void reportSelectionCompletion(String category, String action) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportCompletionToAnalytics("UI Action", category, action);
    }

    public static void reportCardCompletion(String category, String action) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportCompletionToAnalytics("Card Completion", category, action);
    }

    /**
     * Always tagged with the fixed label "Outside", so only the name varies between calls.
     */
    public static void reportHotSpotDetials(String name) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportEventToAnalyticsWithHotsp("Outside", name);
    }

    public static void reportNotebookEvent(String category, String action, Long value) {
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportValueToAnalytics(("Notebook"), category, action, value);
    }

    public static void reportEquipmentPlusDownloadToAnalytics(final String event){
        ((GoHarvestApplication) GoHarvestApplication.getAppContext()).reportEquipmentPlusDownloadToAnalytics(event);
    }
}
