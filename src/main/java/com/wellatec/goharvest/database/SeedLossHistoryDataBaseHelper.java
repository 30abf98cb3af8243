/*
 * Stores seed loss samples in a single samples table of the seedloss_history database. addSample,
 * getAllSamples and getSampleCount open a database, do their work and close it again, while
 * deleteSampe leaves its database open. Dates are written as epoch milliseconds and turned back
 * into Date on read. getAllSamples reads columns by position, so the column order in onCreate must
 * stay as it is.
 */
package com.wellatec.goharvest.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellatec.goharvest.vo.SeedLossHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeedLossHistoryDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this version runs onUpgrade, which drops the table and every stored sample.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "seedloss_history";
    private static final String TABLE_SAMPLES = "samples";
    private static final String KEY_ID = "id";
    private static final String KEY_SAMPLE_DATE = "sampledate";
    private static final String KEY_DRAWABLE_RESOURCE = "drawableresource";
    private static final String KEY_SEED_COUNT = "seedcount";
    private static final String KEY_GRAIN_LOSS = "grainloss";

    //constructor
    public SeedLossHistoryDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the file name, cursor factory and version instead of the defaults
     * above.
     */
    public SeedLossHistoryDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are id, date, drawable, seed count and grain loss, in this order; getAllSamples
        // reads them as indexes 0 to 4. The id is INTEGER PRIMARY KEY, so SQLite assigns it when
        // an insert leaves it out. Dates go into a REAL column as milliseconds, for example
        // 1.7e12, which a double holds exactly, so getLong returns the same value.
        String CREATE_SAMPLES_TABLE = "CREATE TABLE " + TABLE_SAMPLES + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SAMPLE_DATE + " REAL,"
                + KEY_DRAWABLE_RESOURCE + " TEXT,"
                + KEY_SEED_COUNT + " INTEGER,"
                + KEY_GRAIN_LOSS + " REAL" + ")";
        db.execSQL(CREATE_SAMPLES_TABLE);
    }

    /**
     * No migration: the upgrade drops the table and creates it empty again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAMPLES);
        // Create tables again
        onCreate(db);
    }

    /**
     * The id is not written, so SQLite assigns a new one, and the passed object keeps its old id.
     * The row id returned by insert, which is -1 on failure, is ignored.
     */
    public void addSample(SeedLossHistory seedLossHistory) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_SAMPLE_DATE, seedLossHistory.getSampleDate().getTime());
        values.put(KEY_DRAWABLE_RESOURCE, seedLossHistory.getDrawableResource());
        values.put(KEY_SEED_COUNT, seedLossHistory.getSeedCount());
        values.put(KEY_GRAIN_LOSS, seedLossHistory.getGrainLoss());
        // Inserting Row
        db.insert(TABLE_SAMPLES, null, values);
        // The next call opens the database again through getWritableDatabase or
        // getReadableDatabase.
        db.close(); // Closing database connection
    }

    // Getting All Samplers
    public List<SeedLossHistory> getAllSamples() {
        // An empty table leaves moveToFirst false, so an empty list is returned.
        List<SeedLossHistory> sampleList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_SAMPLES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SeedLossHistory sample = new SeedLossHistory();
                sample.setId(cursor.getInt(0));
                // The stored milliseconds are turned back into a Date.
                sample.setSampleDate(new Date((cursor.getLong(1))));
                sample.setDrawableResource(cursor.getString(2));
                sample.setSeedCount(cursor.getInt(3));
                sample.setGrainLoss(cursor.getDouble(4));
                // Adding sample to list
                sampleList.add(sample);
            } while (cursor.moveToNext());
        }
        //closing database
        cursor.close();
        db.close();
        // return sampleList
        return sampleList;
    }

    // Getting samples count
    public int getSampleCount() {
        // Counts by fetching every row and taking the cursor's row count.
        String countQuery = "SELECT * FROM " + TABLE_SAMPLES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // return count
        return count;
    }

    //deleting samples
    public void deleteSampe(SeedLossHistory seedLossHistory) {
        // Deletes by id only; an object whose id matches no row deletes nothing, and the database
        // is not closed here.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SAMPLES, KEY_ID + " = ?", new String[]{String.valueOf(seedLossHistory.getId())});
    }
}
