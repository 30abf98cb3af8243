package com.wellatec.goharvest.model;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.goharvest.activity.DealerLocatorActivity;
import com.wellatec.goharvest.activity.JDPartsActivity;
import com.wellatec.goharvest.activity.LegalActivity;
import com.wellatec.goharvest.activity.MachineConfigurationActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.PowerShutdownActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages all contexts and their locations within the application.
 */
public class ContextNoteLocationModel {

    // PUBLIC KEYS //
    public static final String MAIN_ACTIVITY_CONTEXT_KEY = "MainActivity";
    public static final String MACHINE_CONFIGURATION_CONTEXT_KEY = "MachineConfiguration";
    public static final String DEALER_LOCATOR_ACTIVITY_CONTEXT_KEY = "DealerLocatorActivity";
    public static final String POWER_SHUTDOWN_ACTIVITY_CONTEXT_KEY = "PowerShutdownActivity";
    public static final String LEGAL_ACTIVITY_CONTEXT_KEY = "LegalActivity";
    public static final String JD_PARTS_ACTIVITY_CONTEXT_KEY = "JDPartsActivity";

    /**
     * Pairs the activity to launch with the name of the int extra that picks a section inside it.
     */
    private static class ActivityMapValue {
        Class<? extends AppCompatActivity> activityClass;
        String childKeyValue;

        public ActivityMapValue(Class<? extends AppCompatActivity> activityClass, String childKeyValue) {
            this.activityClass = activityClass;
            this.childKeyValue = childKeyValue;
        }
    }


    /**
     * Maps each context key to the activity class and the extra key used to take the user to that context within the application.
     */
    private static final Map<String, ActivityMapValue> ACTIVITY_MAP = new HashMap<String, ActivityMapValue>() {{
        // Every key passed to startContextLocationActivity needs an entry here. An unknown key
        // makes the lookup return null, and building the intent then throws NullPointerException.
        // Only MainActivity has a named extra; for the others the int is still put, under an empty
        // extra name.
        put(MAIN_ACTIVITY_CONTEXT_KEY, new ActivityMapValue(MainActivity.class, "pagerIndex"));
        put(MACHINE_CONFIGURATION_CONTEXT_KEY, new ActivityMapValue(MachineConfigurationActivity.class, ""));
        put(DEALER_LOCATOR_ACTIVITY_CONTEXT_KEY, new ActivityMapValue(DealerLocatorActivity.class, ""));
        put(POWER_SHUTDOWN_ACTIVITY_CONTEXT_KEY, new ActivityMapValue(PowerShutdownActivity.class, ""));
        put(LEGAL_ACTIVITY_CONTEXT_KEY, new ActivityMapValue(LegalActivity.class, ""));
        put(JD_PARTS_ACTIVITY_CONTEXT_KEY, new ActivityMapValue(JDPartsActivity.class, ""));
    }};

    /**
     * Locates to a different context within the system.
     * @param context Generic Context object needed to spawn new activity.
     * @param key Main context key which will be used to look up the corresponding location within the ACTIVITY_MAP constant.
     * @param childKeyValue Optional child key value that needs to be provided to the intent to locate a specific section within a different context.
     */
    public static void startContextLocationActivity(Context context, String key, int childKeyValue) {
        //Get activity map values that correspond with the value in the key param.
        ActivityMapValue activityMapValue = ACTIVITY_MAP.get(key);
        //Create an intent for the newly located context.
        Intent contextIntent = new Intent(context, activityMapValue.activityClass);
        // setFlags replaces any flags rather than adding to them, so FLAG_ACTIVITY_NEW_TASK is
        // never set and the context is expected to be an Activity.
        contextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Clears the activities on top of the target activity if it is already running.
        contextIntent.putExtra(activityMapValue.childKeyValue, childKeyValue); //Pass the child context key to the intent to be used to determine which child to be shown.
        context.startActivity(contextIntent); //Start the activity.
    }
}
