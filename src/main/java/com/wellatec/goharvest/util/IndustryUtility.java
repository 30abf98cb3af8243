/*
 * Supplies theme colors and lists of supported package names and country codes. Every color method
 * reads a color resource through the application context, and most of them branch on isAg, which
 * compares appIndustry's result with "AG". Because appIndustry returns "AG", the AG branch is the
 * one that runs. MigrationUtils reads the package name, the store URI and both lists.
 */
package com.wellatec.goharvest.util;

import android.content.Context;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;

public class IndustryUtility {
    /**
     * STORE_URI is built from MACHINE_SETUP_PACKAGE_NAME, so changing the package name also
     * changes the store page that MigrationUtils.openMachineSetup opens.
     */
    public static final String MACHINE_SETUP_PACKAGE_NAME = "com.wellatec.equipmentplus", STORE_URI = "market://details?id=" + MACHINE_SETUP_PACKAGE_NAME, GOGRADE_URI = "http://grading.example";
    /**
     * MigrationUtils.isAppPartOfMachineSetup matches these exactly against the running app's
     * package name.
     */
    public static final String[] applicationsSupported = {"com.wellatec.gobale", "com.wellatec.gochop", "com.wellatec.gocotton", "com.wellatec.gotill", "com.wellatec.goappdemo", "com.wellatec.gopush", "com.wellatec.solutionsplus", "com.wellatec.goharvest"};
    /**
     * Two-letter uppercase country codes; the membership check is case-sensitive, so "us" would
     * not match "US".
     */
    public static final String[] countriesSupported = {"AD", "AM", "AU", "AT", "BY", "BE", "BA", "BG", "CA", "CL", "CO", "CR", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "GE", "DE", "GR", "HU", "IE", "IL", "IT", "KZ", "LV", "LI", "LT", "LU", "MX", "MA", "NL", "NZ", "NO", "PA", "PY", "PL", "PT", "RO", "RU", "RS", "SK", "SI", "ES", "SE", "TR", "US", "UA", "GB", "UY", "MK"};

    public static int getColorForMenuUp() {
        if (isAg())
            return appContext().getResources().getColor(R.color.eighty_percent_black);
        else
            return appContext().getResources().getColor(R.color.white);
    }

    public static int getActionBarColor() {
        if (isAg()) {
            return appContext().getResources()
                    .getColor(R.color.john_wellatec_green);
        } else {
            return appContext().getResources()
                    .getColor(R.color.ninety_percent_black);
        }
    }

    /**
     * Delegates to getBaseColor, which returns the same yellow in both of its branches.
     */
    public static int getColorForMenuDown() {
        return getBaseColor();
    }

    public static int getProgressColor(){
        return appContext().getResources().getColor(R.color.john_wellatec_green);
    }

    /**
     * Uses equals, so the check is exact and case-sensitive.
     */
    public static boolean isAg() {
        return appIndustry().equals("AG");
    }

    private enum IndustryType {AG_TURF, CONS_FORESTRY;}

    private static String appIndustry() {
        return "AG";
    }

    private static int getBaseColor() {
        if (isAg()) {
            return appContext().getResources().getColor(R.color.john_wellatec_yellow);
        } else {
            return appContext().getResources().getColor(R.color.john_wellatec_yellow);
        }
    }

    public static int getSetupTextColor() {
        if (isAg()) {
            return appContext().getResources().getColor(R.color.john_wellatec_text_yellow);
        } else {
            return appContext().getResources().getColor(R.color.john_wellatec_text_yellow);
        }
    }

    public static int getDefaultSubChapterBackgroundColor() {
        if (isAg()) {
            return appContext().getResources().getColor(R.color.five_percent_black);
        } else {
            return appContext().getResources().getColor(R.color.sixty_five_percent_black);
        }
    }

    public static int getSelectedSubChapterBackgroundColor() {
        if (isAg()) {
            return appContext().getResources().getColor(R.color.twenty_percent_black);
        } else {
            return appContext().getResources().getColor(R.color.ten_percent_black);
        }
    }

    /**
     * The single accessor for the application context used by every color method.
     */
    private static Context appContext() {
        return GoHarvestApplication.getAppContext();
    }
}
