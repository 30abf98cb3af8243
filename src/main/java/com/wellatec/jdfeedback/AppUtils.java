/*
 * Stores and reads feedback settings in the app's default shared preferences, keyed by the Info
 * enum, and reports details of the device and its mobile network. setFeedbackInfo and
 * getFeedbackInfo share the same private preference keys, so a value written for one Info is read
 * back under that same Info. The device helpers read Build fields and the telephony service and
 * return plain display strings.
 */
package com.wellatec.jdfeedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * A utility class for stored feedback info and device details.
 */
public class AppUtils {

    public static final String INTENT_HIDE_WINDOW_TITLE = "jdfeedback:hideWindowTitle";
    public static final String INTENT_SCREEN_ORIENTATION_LANDSCAPE_ONLY = "screenOrientationLockToLandscape";
    public static final String INTENT_SCREEN_ORIENTATION_PORTRAIT_ONLY = "screenOrientationLockToPortrait";

    /**
     * Value callers can use when no organization id is known; the methods here do not apply it.
     */
    public static final String NO_ORG_ID = "N/A";

    public static final String CF = "C&F";
    public static final String AG = "Ag";

    public static final String ACTION_FEEDBACK ="com.wellatec.jdfeedback.ACTION_FEEDBACK";

    /**
     * Each Info value maps to exactly one of these keys, used by both the setter and the getter.
     */
    private static final String PREF_KEY_ORGANIZATION_ID = "organizationID";
    private static final String PREF_KEY_DIVISION = "division";
    private static final String PREF_KEY_APPLICATION_NAME = "applicationName";
    private static final String PREF_KEY_APPLICATION_VERSION = "applicationVersion";
    private static final String PREF_KEY_APPLICATION_EMAIL = "applicationEmail";
    private static final String PREF_KEY_APPLICATION_BCC_EMAIL = "applicationBCCEmail";


    public enum Info {
        APPLICATION_NAME,
        APPLICATION_VERSION,
        ORGANIZATION_ID,
        DIVISION,
        APPLICATION_EMAIL,
        APPLICATION_BCC_EMAIL
    }

    public static void setFeedbackInfo(Context context, Info info, String infoValue) {
        // One editor collects the change, and apply at the end saves it in memory at once and
        // writes it to disk in the background.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // A null info throws NullPointerException when the switch runs on it, before the default
        // case is reached.
        switch (info) {

            case APPLICATION_NAME: {
                // A null or empty value removes the key instead of storing an empty string, so
                // getFeedbackInfo then returns null for it.
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_APPLICATION_NAME);
                } else {
                    editor.putString(PREF_KEY_APPLICATION_NAME, infoValue);
                }
                break;
            }

            case APPLICATION_VERSION: {
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_APPLICATION_VERSION);
                } else {
                    editor.putString(PREF_KEY_APPLICATION_VERSION, infoValue);
                }
                break;
            }

            case ORGANIZATION_ID: {
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_ORGANIZATION_ID);
                } else {
                    editor.putString(PREF_KEY_ORGANIZATION_ID, infoValue);
                }

                break;
            }

            case DIVISION: {
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_DIVISION);
                } else {
                    editor.putString(PREF_KEY_DIVISION, infoValue);
                }

                break;
            }

            case APPLICATION_EMAIL: {
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_APPLICATION_EMAIL);
                } else {
                    editor.putString(PREF_KEY_APPLICATION_EMAIL, infoValue);
                }
                break;
            }

            case APPLICATION_BCC_EMAIL: {
                if (TextUtils.isEmpty(infoValue)) {
                    editor.remove(PREF_KEY_APPLICATION_BCC_EMAIL);
                } else {
                    editor.putString(PREF_KEY_APPLICATION_BCC_EMAIL, infoValue);
                }
                break;
            }

            // Not reached for the current enum values; it throws for an Info that was added
            // without a matching case here.
            default:
                throw new IllegalArgumentException("Invalid Info");
        }

        editor.apply();
    }


    public static String getFeedbackInfo(Context context, Info info) {
        // Stays null when the key was never stored or was removed by setFeedbackInfo.
        String infoValue = null;
        switch (info) {
            case APPLICATION_NAME:
                // Each lookup asks for the default shared preferences again and passes null as the
                // fallback.
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_APPLICATION_NAME, null);
                break;

            case APPLICATION_VERSION:
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_APPLICATION_VERSION, null);
                break;

            case ORGANIZATION_ID:
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ORGANIZATION_ID, null);
                break;

            case DIVISION:
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_DIVISION, null);
                break;

            case APPLICATION_EMAIL:
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_APPLICATION_EMAIL, null);
                break;

            case APPLICATION_BCC_EMAIL:
                infoValue = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_APPLICATION_BCC_EMAIL, null);
                break;

            default:
                throw new IllegalArgumentException("Invalid Info");
        }
        return infoValue;
    }

    /**
     * Method to return the device Manufacturer and Model of the device
     */
    public static String getDeviceModel() {
        // Both values come from the device's build properties and are read again on each call.
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // The prefix check is case-sensitive and avoids repeating the maker; e.g. manufacturer
        // "acme" with model "acme X1" gives "Acme X1", while model "X1" gives "Acme X1" through
        // the else branch.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Method to identify the Cell providers
     */
    public static String getCellCarrier(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the name of the network operator the device is registered on, as reported by the
        // telephony service.
        return telephonyManager.getNetworkOperatorName();

    }

    /**
     * Method to detect connectivity type
     */
    public static String getNetworkInfo(Context context) {

        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the telephony network type constant to a short label; any type not listed here
        // falls to the default and gives "Unknown", the same as NETWORK_TYPE_UNKNOWN.
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "Unknown";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO rev. B";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            default:
                return "Unknown";
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is. Null or empty input gives
     * an empty string, and a string that already starts with an upper-case letter is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // e.g. "acme" becomes "Acme" by joining the upper-cased first character with
            // substring(1).
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
