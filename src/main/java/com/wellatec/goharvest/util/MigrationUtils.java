/*
 * Helpers for handing users over to the machine setup app. They map an app name to a code, launch
 * the installed app or its store page, and check package and country support against
 * IndustryUtility's lists.
 */
package com.wellatec.goharvest.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Arrays;

public class MigrationUtils {

    /**
     * Matches exact, case-sensitive names, so any other name such as "gobale" falls through to the
     * demo code "4". A null name throws NullPointerException from the string switch.
     */
    public static String createGoAppCode(String goAppName) {
        switch (goAppName) {
            case "GoBale":
                return AppConstants.GO_BALE;

            case "GoChop":
                return AppConstants.Go_CHOP;

            case "GoTill":
                return AppConstants.Go_TILL;

            case "GoCotton":
                return AppConstants.Go_COTTON;

            default:
                return AppConstants.Go_DEMO;
        }
    }

    /**
     * Reports the analytics event first, then builds one intent: the package's launch intent when
     * it is installed, otherwise a view intent on the store URI. Both intents get
     * FLAG_ACTIVITY_NEW_TASK because the activity is started from the application context, which
     * is not an Activity.
     */
    public static void openMachineSetup(boolean defaultSupport, Context context) {
        Analytics.reportEquipmentPlusDownloadToAnalytics(AppConstants.MIGRATION_TO_EQUIPMENTPLUS);

        final PackageManager packageManager = context.getPackageManager();

        final Intent launchIntentOrMarket;

        if (MigrationUtils.isInstalled(IndustryUtility.MACHINE_SETUP_PACKAGE_NAME, packageManager)) {
            launchIntentOrMarket = packageManager.getLaunchIntentForPackage(IndustryUtility.MACHINE_SETUP_PACKAGE_NAME);
            launchIntentOrMarket.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntentOrMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            launchIntentOrMarket = new Intent(Intent.ACTION_VIEW);
            launchIntentOrMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntentOrMarket.setData(Uri.parse(IndustryUtility.STORE_URI));
        }

        context.getApplicationContext().startActivity(launchIntentOrMarket);
    }

    /**
     * Treats a NameNotFoundException from getPackageInfo as not installed; flag 0 requests no
     * extra package details.
     */
    public static boolean isInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isAppPartOfMachineSetup(Activity context) {
        return Arrays.asList(IndustryUtility.applicationsSupported).contains(context.getPackageName());
    }

    /**
     * An exact list match, so "US" returns true while "us" or an empty code returns false.
     */
    public static boolean isCurrentLocaleOfSupportedCountry(String country) {
        return Arrays.asList(IndustryUtility.countriesSupported).contains(country);
    }

    public static String getCurrentCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
