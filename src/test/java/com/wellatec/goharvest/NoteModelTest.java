/*
 * Checks NoteModel's writes by reading back through NoteContentProvider, where a note comes as one
 * row per image body joined with the note's own columns. Notes are built by note() with fixed
 * context values and one image body per caption, each body's URI derived from its caption. load()
 * queries the note's URI and flattens each row into a "|"-joined string, while column() reads the
 * database directly to check ids and counts the note's URI can't show. Image body ids are always
 * read back with imageBodyIds rather than assumed.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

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
        // The second note, with its own image, makes sure load(id) returns only this note's rows.
        long id = mModel.insertContextNote(mContext, note("Sieve", "Open 12", "left", "right"));
        mModel.insertNote(mContext, note("Other", "", "elsewhere"));
        List<String> rows = load(id);
        assertEquals(2, rows.size());
        // A row reads title|baseText|parent|child|series|model|crop|bodyText|imageUri, so index 7
        // is the caption; insertContextNote stored the parent and the four numbers.
        assertEquals("Sieve|Open 12|MainActivity|1|2|3|6|left|content://pictures/left", rows.get(0));
        assertEquals("right", rows.get(1).split("\\|")[7]);
        // A Notebook note is untagged; one without images loads as one row; images join later.
        long plain = mModel.insertNote(mContext, note("Plain", "text"));
        // insertNote leaves the parent and the numbers null, and a note with no image bodies still
        // yields one row, its image columns null.
        assertEquals("Plain|text|null|null|null|null|null|null|null", load(plain).get(0));
        // An image body added afterwards for this note's id fills the image columns of that single
        // row.
        mModel.insertNoteImageBody(mContext, image(0, 0, "later"), plain);
        assertEquals("Plain|text|null|null|null|null|null|later|content://pictures/later", load(plain).get(0));
    }

    @Test
    public void updateRewritesTheNoteAndItsImageBodiesAndAddsNewOnesKeepingItsTags() {
        long id = mModel.insertContextNote(mContext, note("Fan", "1000", "old"));
        Note note = note("Fan speed", "1050", "new", "added");
        note.id = id;
        // The first body carries its stored id and so is rewritten; the second still has id 0 from
        // note() and is added as a new body.
        note.imageBodies.set(0, image(imageBodyIds(id).get(0), id, "new"));
        assertTrue(mModel.updateNote(mContext, note));
        List<String> rows = load(id);
        assertEquals(2, rows.size());
        // Two rows remain, the first showing the new title, text and caption, so the old body was
        // replaced rather than kept beside the new one.
        assertEquals("Fan speed|1050|MainActivity|1|2|3|6|new|content://pictures/new", rows.get(0));
        assertEquals("added", rows.get(1).split("\\|")[7]);
        // Saved again, the added body is rewritten, not added once more.
        note.imageBodies.get(1).bodyText = "added again";
        assertTrue(mModel.updateNote(mContext, note));
        rows = load(id);
        assertEquals(2, rows.size());
        assertEquals("added again", rows.get(1).split("\\|")[7]);
    }

    @Test
    public void deletingANoteRemovesItsImageBodies() {
        long drop = mModel.insertNote(mContext, note("Drop", "", "a", "b"));
        long keep = mModel.insertNote(mContext, note("Keep", "", "c"));
        // A where clause that keeps the note keeps its image bodies too.
        assertEquals(0, mContext.getContentResolver().delete(Uri.parse(NoteContentProvider.CONTENT_URI + "/" + keep),
                "title = ?", new String[]{"Other"}));
        assertEquals(1, imageBodyIds(keep).size());
        // deleteNote reports success; afterwards the note's URI returns no rows and the raw tables
        // hold only the kept note and its one body, so both of the dropped note's bodies went with
        // it.
        assertTrue(mModel.deleteNote(mContext, drop));
        assertEquals(0, load(drop).size());
        assertEquals(1, column("SELECT COUNT(*) FROM note").get(0).intValue());
        assertEquals(imageBodyIds(keep), column("SELECT _id FROM noteImageBodies"));
    }

    @Test
    public void removingAnImageBodyMergesItsCaptionIntoTheTextBeforeIt() {
        long id = mModel.insertNote(mContext, note("Shoe", "Chaffer 16", "first", "second", "third"));
        List<Long> ids = imageBodyIds(id);
        // A later image: its caption joins the previous image's caption.
        mModel.deleteNoteImageBodyWithPreviousImageBody(mContext, image(ids.get(2), id, "third"),
                image(ids.get(1), id, "second"));
        // Row 1 is now the merged body: the earlier caption, a space, then the removed one.
        assertEquals("second third", load(id).get(1).split("\\|")[7]);
        // The first image: its caption joins the note's text.
        Note note = note("Shoe", "Chaffer 16");
        note.id = id;
        note.imageBodies.add(image(ids.get(0), id, "first"));
        // The note passed here lists only the first image body, at index 0 of its imageBodies.
        mModel.deleteFirstNoteImageBody(mContext, note);
        List<String> rows = load(id);
        assertEquals(1, rows.size());
        // The first caption was appended to baseText with a space, and the one body left keeps the
        // second image's URI with the merged caption.
        assertEquals("Shoe|Chaffer 16 first|null|null|null|null|null|second third|content://pictures/second", rows.get(0));
    }

    @Test
    public void anImageBodyAddedAndDeletedByItsUriRefreshesItsNote() {
        long id = mModel.insertNote(mContext, note("Rotor", "", "kept"));
        ContentValues values = new ContentValues();
        values.put("noteId", id);
        values.put("imageUri", "content://pictures/gone");
        values.put("bodyText", "gone");
        // Inserting at the provider's imagebody path returns a URI ending with the new body's id,
        // here the note's second body.
        Uri body = mContext.getContentResolver().insert(Uri.withAppendedPath(NoteContentProvider.CONTENT_URI, "imagebody"), values);
        assertEquals(Uri.withAppendedPath(NoteContentProvider.CONTENT_URI, "imagebody/" + imageBodyIds(id).get(1)), body);
        // As a cursor loaded for the note does.
        List<Uri> changes = new ArrayList<>();
        // Registered after the insert with notifyForDescendants true, so only the later delete can
        // be reported.
        mContext.getContentResolver().registerContentObserver(Uri.parse(NoteContentProvider.CONTENT_URI + "/" + id), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        assertEquals(1, mContext.getContentResolver().delete(body, null, null));
        // Runs whatever the main looper has pending, so a notification posted there is delivered
        // before changes is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, load(id).size());
        // Deleting the body by its own URI reported at least one change under the note's URI.
        assertFalse(changes.isEmpty());
    }

    /**
     * Builds an unsaved note whose context values load() shows as MainActivity|1|2|3|6, with one
     * image body per caption, each with id and noteId 0.
     */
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
        for (String caption : captions) {
            note.imageBodies.add(image(0, 0, caption));
        }
        return note;
    }

    private static NoteImageBody image(long id, long noteId, String caption) {
        NoteImageBody body = new NoteImageBody();
        body.id = id;
        body.noteId = noteId;
        body.bodyText = caption;
        body.imageUri = Uri.parse("content://pictures/" + caption);
        return body;
    }

    /** The note's rows as NoteDetailFragment loads them, one per image body, joined by "|". */
    private List<String> load(long id) {
        // Selects table-qualified columns of both tables and sorts by image body id, so the rows
        // follow the bodies' ids.
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(NoteContentProvider.CONTENT_URI + "/" + id),
                new String[]{"note.title", "note.baseText", "note.parent", "note.child", "note.series", "note.model",
                        "note.crop", "noteImageBodies.bodyText", "noteImageBodies.imageUri"}, null, null, "noteImageBodies._id");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getString gives null for SQL NULL, and both String.valueOf and append write it as
            // the text "null", which is why missing values read as null in the expected rows.
            StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append('|').append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    private List<Long> imageBodyIds(long noteId) {
        return column("SELECT _id FROM noteImageBodies WHERE noteId = ? ORDER BY _id", Long.toString(noteId));
    }

    /** The first column of a query on the app's database. */
    private List<Long> column(String sql, String... args) {
        // Opens a separate helper for each call and closes it after reading, so raw SQL can reach
        // the tables directly.
        CombineWalkaroundDatabaseHelper helper = new CombineWalkaroundDatabaseHelper(mContext);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        List<Long> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Only the first column is read, so COUNT(*) and _id queries both fit.
            values.add(cursor.getLong(0));
        }
        cursor.close();
        helper.close();
        return values;
    }
}
