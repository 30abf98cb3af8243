package com.wellatec.goharvest.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for notes and their image bodies, backed by CombineWalkaroundDatabaseHelper.
 */
public class NoteContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.wellatec.goharvest.notes.contentprovider";
    private static final String BASE_PATH = "notes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    private static final int NOTES = 10;
    private static final int NOTE_ID = 20;
    private static final int NOTE_IMAGE_BODY = 30;
    private static final int NOTE_IMAGE_BODY_ID = 40;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            // '#' matches only numeric segments, so notes/imagebody never matches NOTE_ID.
            addURI(AUTHORITY, BASE_PATH, NOTES);
            addURI(AUTHORITY, BASE_PATH + "/#", NOTE_ID);
            addURI(AUTHORITY, BASE_PATH + "/imagebody", NOTE_IMAGE_BODY);
            addURI(AUTHORITY, BASE_PATH + "/imagebody/#", NOTE_IMAGE_BODY_ID);
        }
    };

    private CombineWalkaroundDatabaseHelper mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new CombineWalkaroundDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                queryBuilder.setTables("note");
                break;
            case NOTE_ID:
                // The outer join gives one row per image body, or a single row with null image
                // columns when the note has none.
                queryBuilder.setTables("note LEFT OUTER JOIN noteImageBodies ON (note._id = noteImageBodies.noteId)");
                // The id comes from the Uri path. NOTE_ID matches only digits, so this value is
                // numeric.
                queryBuilder.appendWhere("note._id=" + uri.getLastPathSegment());
                break;
            default:
                // if NOT a valid uri, throw exception
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase readableDatabase = mDatabase.getWritableDatabase();
        Cursor cursor = queryBuilder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the requested Uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                rowId = writableDatabase.insert("note", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE_IMAGE_BODY:
                // Image body inserts notify the parent note's Uri, built from noteId in values, so
                // a cursor open on that note refreshes.
                rowId = writableDatabase.insert("noteImageBodies", null, values);
                getContext().getContentResolver().notifyChange(Uri.parse(CONTENT_URI + "/" + values.getAsLong("noteId")), null);
                break;
            default:
                // if NOT a valid uri, throw exception
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The result is the given Uri plus the new row id, e.g. notes/7 or notes/imagebody/7. A
        // failed insert returns -1, which gives notes/-1.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        int rowCount = 0;
        Uri parentUri = null;
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();

        switch (uriType) {
            case NOTES:
                rowCount = writableDatabase.delete("note", whereClause, whereArgs);
                break;
            case NOTE_ID:
                // With foreign keys on, the image bodies are deleted before their note so the note
                // is no longer referenced. Both deletes share one transaction, so a note that is
                // kept keeps its image bodies.
                String noteId = uri.getLastPathSegment();
                writableDatabase.beginTransaction();
                try {
                    // image bodies go first; the rollback below restores them if the note stays
                    int imageBodyCount = writableDatabase.delete("noteImageBodies", "noteId = ?", new String[]{noteId});
                    // if no where clause is provided with single row uri,
                    if (TextUtils.isEmpty(whereClause)) {
                        // The count covers both tables: deleting a note with three image bodies
                        // returns 4.
                        rowCount = writableDatabase.delete("note", "_id = ?", new String[]{noteId}) + imageBodyCount;
                        // if where clause is provided with single row uri
                    } else {
                        // A caller's where clause narrows only the note delete.
                        rowCount = writableDatabase.delete("note", "_id = " + noteId + " AND " + whereClause, whereArgs) + imageBodyCount;
                    }
                    if (rowCount > imageBodyCount) {
                        writableDatabase.setTransactionSuccessful();
                    } else {
                        // No note was deleted, so the image body deletes are rolled back.
                        rowCount = 0;
                    }
                } finally {
                    writableDatabase.endTransaction();
                }
                break;
            case NOTE_IMAGE_BODY_ID:
                String noteImageBodyId = uri.getLastPathSegment();
                // The parent note is read before the body is gone, so its Uri can be notified.
                Cursor parent = writableDatabase.query("noteImageBodies", new String[]{"noteId"}, "_id = ?", new String[]{noteImageBodyId}, null, null, null);
                parentUri = parent.moveToFirst() ? Uri.parse(CONTENT_URI + "/" + parent.getLong(0)) : null;
                parent.close();
                // if no where clause is provided with single row uri,
                if (TextUtils.isEmpty(whereClause)) {
                    rowCount = writableDatabase.delete("noteImageBodies", "_id = ?", new String[]{noteImageBodyId});
                    // if where clause is provided with single row uri
                } else {
                    rowCount = writableDatabase
                            .delete("noteImageBodies", "_id = " + noteImageBodyId + " AND " + whereClause, whereArgs);
                }
                break;
            default:
                // A bare notes/imagebody Uri matches a code but is not handled here, so it throws
                // as well.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The given Uri is notified in every case above, and an image body's parent note as well.
        getContext().getContentResolver().notifyChange(uri, null);
        if (parentUri != null) {
            getContext().getContentResolver().notifyChange(parentUri, null);
        }
        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int uriType = URI_MATCHER.match(uri);
        int rowCount = 0;
        SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();

        switch (uriType) {
            case NOTES:
                rowCount = writableDatabase.update("note", values, whereClause, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE_ID:
                String id = uri.getLastPathSegment();
                // if no where clause is provided with single row uri,
                if (TextUtils.isEmpty(whereClause)) {
                    rowCount = writableDatabase.update("note", values, "_id=" + id, null);
                    // if where clause is provided with single row uri
                } else {
                    rowCount = writableDatabase.update("note", values, "_id=" + id + " and " + whereClause, whereArgs);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE_IMAGE_BODY_ID:
                // Values must carry noteId, because the note Uri notified after the update is
                // built from it.
                String imageId = uri.getLastPathSegment();
                // if no where clause is provided with single row uri,
                if (TextUtils.isEmpty(whereClause)) {
                    rowCount = writableDatabase.update("noteImageBodies", values, "_id=" + imageId, null);
                    // if where clause is provided with single row uri
                } else {
                    rowCount = writableDatabase
                            .update("noteImageBodies", values, "_id=" + imageId + " and " + whereClause, whereArgs);
                }
                // notify parent entry (the note)
                getContext().getContentResolver().notifyChange(Uri.parse(CONTENT_URI + "/" + values.getAsLong("noteId")), null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowCount;
    }

    /**
     * No MIME type is reported for any Uri.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
