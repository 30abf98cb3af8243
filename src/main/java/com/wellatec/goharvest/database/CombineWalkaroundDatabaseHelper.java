/*
 * Opens combinewalkaround.db at version 1 and hands table creation and upgrades to NoteTable and
 * NoteImageBodyTable, in that order. onConfigure turns on foreign key enforcement for every
 * connection opened through this helper.
 */
package com.wellatec.goharvest.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellatec.goharvest.database.table.NoteImageBodyTable;
import com.wellatec.goharvest.database.table.NoteTable;

public class CombineWalkaroundDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "combinewalkaround.db";
    private static final int DATABASE_VERSION = 1;

    public CombineWalkaroundDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The note table is created before the image-body table, whose rows refer to notes by
        // noteId.
        NoteTable.onCreate(database);
        NoteImageBodyTable.onCreate(database);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Enable foreign key constraints
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each table applies its own version steps; the note table runs first, in the same order
        // as creation.
        NoteTable.onUpgrade(database, oldVersion, newVersion);
        NoteImageBodyTable.onUpgrade(database, oldVersion, newVersion);
    }
}
