/*
 * Defines the SQLite note table and runs its CREATE TABLE statement from onCreate. Rows carry a
 * required lastUpdated integer, an optional title and base text, a text parent key with an integer
 * child key, and integer series, model and crop values. The context notes dialog selects notes by
 * matching all five of those keys.
 */
package com.wellatec.goharvest.database.table;

import android.database.sqlite.SQLiteDatabase;

public class NoteTable {

    public static final String TABLE_NOTE = "note";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LAST_UPDATED = "lastUpdated";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SERIES = "series";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_CROP = "crop";
    public static final String COLUMN_PARENT = "parent";
    public static final String COLUMN_CHILD = "child";
    public static final String COLUMN_BASE_TEXT = "baseText";

    private static final String DATABASE_CREATE =
            "CREATE TABLE "+ TABLE_NOTE
                    + "(" + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_LAST_UPDATED + " integer not null, "
                    + COLUMN_TITLE + " text, "
                    + COLUMN_SERIES + " integer, "
                    + COLUMN_MODEL + " integer, "
                    + COLUMN_CROP + " integer, "
                    + COLUMN_PARENT + " text, "
                    + COLUMN_CHILD + " integer, "
                    + COLUMN_BASE_TEXT + " text);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so upgrading the database version changes nothing in this table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
