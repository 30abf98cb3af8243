/*
 * Defines the SQLite table that attaches images, each with optional body text, to notes, and
 * onCreate runs its CREATE TABLE statement. Each row's noteId references a note row's _id,
 * imageUri must be non-null and bodyText may be null.
 */
package com.wellatec.goharvest.database.table;

import android.database.sqlite.SQLiteDatabase;

public class NoteImageBodyTable {

    public static final String TABLE_NOTE_IMAGE_BODIES = "noteImageBodies";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NOTE_ID = "noteId";
    public static final String COLUMN_IMAGE_URI = "imageUri";
    public static final String COLUMN_BODY_TEXT = "bodyText";

    private static final String DATABASE_CREATE =
            "CREATE TABLE "+ TABLE_NOTE_IMAGE_BODIES
                    + "(" + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_NOTE_ID + " integer references " + NoteTable.TABLE_NOTE + "(" + NoteTable.COLUMN_ID + "), "
                    + COLUMN_IMAGE_URI + " text not null, "
                    + COLUMN_BODY_TEXT + " text);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * No migration steps run here, so a schema version change leaves this table as it is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
