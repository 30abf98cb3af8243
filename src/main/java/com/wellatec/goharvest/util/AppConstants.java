/*
 * Shared constants: request codes, a file name, preference keys and short codes for sibling apps.
 */
package com.wellatec.goharvest.util;

public class AppConstants {

    public static final int REQUIRED_APP_LAUNCHES = 2;

    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 3;

    public static final String MIGRATION_FILE = "migration.txt";

    public static final String REMIND_LATER = "REMIND_LATER";

    public static final String LAUNCH_ADD = "LAUNCH_ADD";

    public static final String START_MIGRATION = "START_MIGRATION";

    /**
     * The constant's name and its value differ (MIGRATION_TO_EQUIPMENTPLUS versus
     * "MIGRATED_TO_EQUIPMENTPLUS"); MigrationUtils.openMachineSetup sends this value as its
     * analytics event.
     */
    public static final String MIGRATION_TO_EQUIPMENTPLUS = "MIGRATED_TO_EQUIPMENTPLUS";

    public static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";

    public static final String APP_LAUNCH_COUNT_SETUP = "APP_LAUNCH_COUNT_SETUP";

    public final static String MACHINE_MIGRATED = "MACHINE_MIGRATED";

    public static final String GO_APP_NAME = "GO_APP_NAME";

    public static final String
            PREVIOUS_ACTIVITY_TAG = "previous_activity",
            Go_APP_SHARED_PREF = "Go_APP_SHARED_PREF";

    /**
     * Package-private single-digit codes that MigrationUtils.createGoAppCode returns for each app
     * name, with Go_DEMO as its fallback.
     */
    final static String
            GO_BALE = "0",
            Go_CHOP = "1",
            Go_TILL = "2",
            Go_COTTON = "3",
            Go_DEMO = "4";

}
