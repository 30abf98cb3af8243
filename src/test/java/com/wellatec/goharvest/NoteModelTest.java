package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.wellatec.goharvest.database.CombineWalkaroundDatabaseHelper;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.vo.Note;
import com.wellatec.goharvest.vo.NoteImageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NoteModel's writes through NoteContentProvider, read back the way NoteDetailFragment reads a note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteModelTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final NoteModel mModel = new NoteModel();

    @Test
    public void insertStoresTheNoteWithItsTagsAndJoinsItsImageBodies() {
        long before = System.currentTimeMillis();
        long id = mModel.insertContextNote(mContext, note("Sieve", "Open 12", "left", "right"));
        mModel.insertNote(mContext, note("Other", "", "elsewhere"));
        List<String[]> rows = load(id);
        assertEquals(2, rows.size());
        assertEquals("Sieve|Open 12|2|3|6|left|content://pictures/Sieve0", String.join("|", rows.get(0)));
        assertEquals("right", rows.get(1)[5]);
        Cursor note = mContext.getContentResolver().query(NoteContentProvider.CONTENT_URI, null, "_id = ?",
                new String[]{Long.toString(id)}, null);
        note.moveToFirst();
        assertEquals("MainActivity", note.getString(note.getColumnIndex("parent")));
        assertEquals(1, note.getInt(note.getColumnIndex("child")));
        assertTrue(note.getLong(note.getColumnIndex("lastUpdated")) >= before);

        // A note without images still loads as one row.
        long plain = mModel.insertNote(mContext, note("Plain", "text"));
        assertEquals(1, load(plain).size());
        assertEquals(null, load(plain).get(0)[5]);
    }

    @Test
    public void updateRewritesTheNoteAndAddsNewImageBodiesKeepingItsTags() {
        long id = mModel.insertContextNote(mContext, note("Fan", "1000", "old caption"));
        Note note = note("Fan speed", "1050", "new caption", "added");
        note.id = id;
        note.imageBodies.get(0).id = imageBodyIds(id).get(0);
        note.imageBodies.get(0).noteId = id;
        mModel.updateNote(mContext, note);
        List<String[]> rows = load(id);
        assertEquals(2, rows.size());
        assertEquals("Fan speed|1050|2|3|6|new caption", String.join("|", Arrays.copyOf(rows.get(0), 6)));
        assertEquals("added", rows.get(1)[5]);
        assertEquals(1, count("SELECT COUNT(*) FROM note WHERE parent = 'MainActivity' AND child = 1"));
    }

    @Test
    public void imageBodyAddedLaterJoinsItsNote() {
        long id = mModel.insertNote(mContext, note("Tank", "full"));
        NoteImageBody body = new NoteImageBody();
        body.imageUri = Uri.parse("content://pictures/tank");
        body.bodyText = "";
        mModel.insertNoteImageBody(mContext, body, id);
        assertEquals("content://pictures/tank", load(id).get(0)[6]);
    }

    @Test
    public void deletingANoteRemovesItsImageBodies() {
        long drop = mModel.insertNote(mContext, note("Drop", "", "a", "b"));
        long keep = mModel.insertNote(mContext, note("Keep", "", "c"));
        mModel.deleteNote(mContext, drop);
        assertEquals(0, load(drop).size());
        assertEquals(1, count("SELECT COUNT(*) FROM note"));
        assertEquals(1, count("SELECT COUNT(*) FROM noteImageBodies"));
        assertEquals(1, imageBodyIds(keep).size());
    }

    @Test
    public void removingAnImageBodyMergesItsCaptionIntoTheTextBeforeIt() {
        long id = mModel.insertNote(mContext, note("Shoe", "Chaffer 16", "first", "second", "third"));
        List<Long> ids = imageBodyIds(id);
        // A later image: its caption joins the previous image's caption.
        mModel.deleteNoteImageBodyWithPreviousImageBody(mContext, stored(ids.get(2), id, "third"),
                stored(ids.get(1), id, "second"));
        List<String[]> rows = load(id);
        assertEquals(2, rows.size());
        assertEquals("second third", rows.get(1)[5]);
        // The first image: its caption joins the note's text.
        Note note = note("Shoe", "Chaffer 16");
        note.id = id;
        note.imageBodies.add(stored(ids.get(0), id, "first"));
        mModel.deleteFirstNoteImageBody(mContext, note);
        rows = load(id);
        assertEquals(1, rows.size());
        assertEquals("Chaffer 16 first", rows.get(0)[1]);
        assertEquals("second third", rows.get(0)[5]);
    }

    private static Note note(String title, String text, String... captions) {
        Note note = new Note();
        note.title = title;
        note.baseText = text;
        note.parent = "MainActivity";
        note.child = 1;
        note.series = 2;
        note.model = 3;
        note.crop = 6;
        note.imageBodies = new ArrayList<>();
        for (int i = 0; i < captions.length; i++) {
            note.imageBodies.add(stored(0, 0, captions[i]));
            note.imageBodies.get(i).imageUri = Uri.parse("content://pictures/" + title + i);
        }
        return note;
    }

    private static NoteImageBody stored(long id, long noteId, String caption) {
        NoteImageBody body = new NoteImageBody();
        body.id = id;
        body.noteId = noteId;
        body.bodyText = caption;
        body.imageUri = Uri.parse("content://pictures/" + id);
        return body;
    }

    /** The note's rows as NoteDetailFragment loads them: one per image body. */
    private List<String[]> load(long id) {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(NoteContentProvider.CONTENT_URI + "/" + id),
                new String[]{"note.title", "note.baseText", "note.series", "note.model", "note.crop",
                        "noteImageBodies.bodyText", "noteImageBodies.imageUri"}, null, null, "noteImageBodies._id");
        List<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[7];
            for (int i = 0; i < 7; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    private List<Long> imageBodyIds(long noteId) {
        return column("SELECT _id FROM noteImageBodies WHERE noteId = ? ORDER BY _id", Long.toString(noteId));
    }

    private int count(String sql) {
        return column(sql).get(0).intValue();
    }

    /** The first column of a query on the app's database. */
    private List<Long> column(String sql, String... args) {
        CombineWalkaroundDatabaseHelper helper = new CombineWalkaroundDatabaseHelper(mContext);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        List<Long> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getLong(0));
        }
        cursor.close();
        helper.close();
        return values;
    }
}
