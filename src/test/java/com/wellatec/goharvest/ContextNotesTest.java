/*
 * Robolectric tests that drive the context notes dialog as a user would, through AppHost for time
 * and activity starts and the NotebookTest helpers for seeding notes, opening the dialog and
 * querying the provider. Each test keeps the opened dialog's root view in mDialog, and the helpers
 * below click in it, read its "n of m" counter and tap its top band, so openNotes must set mDialog
 * before any of them runs, and again after each reopening. Checks are made on the screen first and
 * then on the stored rows.
 */
package com.wellatec.goharvest;

import static com.wellatec.goharvest.NotebookTest.drawerRow;
import static com.wellatec.goharvest.NotebookTest.menuItem;
import static com.wellatec.goharvest.NotebookTest.notes;
import static com.wellatec.goharvest.NotebookTest.openNotes;
import static com.wellatec.goharvest.NotebookTest.takePhoto;
import static com.wellatec.goharvest.NotebookTest.query;
import static com.wellatec.goharvest.NotebookTest.seed;
import static com.wellatec.goharvest.NotebookTest.text;
import static com.wellatec.goharvest.NotebookTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.adapter.ContextNotesFragmentPagerAdapter;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.fragment.NoteDetailFragment;
import com.wellatec.goharvest.model.ContextNoteLocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

/**
 * The context notes dialog, opened from the action bar of each screen that has notes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextNotesTest {

    /**
     * A new host for each test, whose constructor clears the data model singleton and the
     * FileProvider root cache so no state carries over between tests.
     */
    private final AppHost mHost = new AppHost();
    /**
     * Replaced on every openNotes call; the dialog closed by tapTopBand leaves a stale view here
     * until then.
     */
    private View mDialog;

    @Test
    public void mainScreenShowsTheNotesOfItsPageAndMachineAndTheTopBandCloses() {
        // Only the first seed carries the numbers of the machine started below, 2, 3, 6, so the
        // second must never show on any page.
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 1, 2, 3, 6, "Inside note", "");
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 1, 3, 6, 1, "Other machine", "");
        MainActivity main = mHost.startMain(2, 3, 6);
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        mDialog = openNotes(mHost, main);
        // The main page has no note of its own, so the counter reads "No notes" and the empty view
        // shows.
        assertEquals("No notes", shown());
        // Undimmed, the window keeps its other flags.
        int flags = notes(main).getDialog().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH) != 0);
        assertEquals(View.VISIBLE, mDialog.findViewById(android.R.id.empty).getVisibility());
        // The middle of the band closes the dialog, and notes then finds no dialog fragment; the
        // drawer stays shut.
        tapTopBand(0.5f);
        assertNull(notes(main));
        mHost.advanceWithFrames(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // After the drawer row switches to the inside page, the same action shows that page's one
        // seeded note.
        drawerRow(mHost, main, R.string.inside);
        mDialog = openNotes(mHost, main);
        assertEquals("1 of 1", shown());
        assertEquals("Inside note", loadedTitle(main));
        // Near the right edge the band also works the drawer toggle under it.
        tapTopBand(0.95f);
        assertNull(notes(main));
        mHost.advanceWithFrames(1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void dialogMakesPagesSharesAndDeletesNotes() {
        MainActivity main = mHost.startMain(2, 3, 6);
        mDialog = openNotes(mHost, main);
        // Tapping the empty view makes the first note, so the counter goes from "No notes" to "1
        // of 1".
        click(android.R.id.empty);
        assertEquals("1 of 1", shown());
        ((TextView) page(main).getView().findViewById(R.id.title_text_view)).setText("First");
        click(R.id.new_note_image_button);
        assertEquals("2 of 2", shown());
        ((TextView) page(main).getView().findViewById(R.id.title_text_view)).setText("Second");
        click(R.id.previous_note_image_button);
        assertEquals("1 of 2", shown());
        assertEquals("First", text(page(main).getView(), R.id.title_text_view));
        click(R.id.next_note_image_button);
        assertEquals("2 of 2", shown());
        click(R.id.share_image_button);
        // Sharing starts a chooser; the intent it wraps carries the shown page's title as its
        // subject, here the second note's.
        assertEquals("Second", waitForStarted(mHost, Intent.ACTION_CHOOSER).<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_SUBJECT));
        // Closing saves both, made for this page and this machine.
        tapTopBand(0.5f);
        assertEquals(2, query("parent = 'MainActivity' AND child = 0 AND series = 2 AND model = 3 AND crop = 6").getCount());

        mDialog = openNotes(mHost, main);
        assertEquals("1 of 2", shown());
        ViewPager pager = mDialog.findViewById(R.id.context_notes_view_pager);
        ContextNotesFragmentPagerAdapter pages = (ContextNotesFragmentPagerAdapter) pager.getAdapter();
        mDialog.findViewById(R.id.delete_note_image_button).performClick();
        // The pager's next update removes every page.
        pages.finishUpdate(pager);
        // No page fragment is left until the loader delivers the new cursor.
        assertTrue(notes(main).getChildFragmentManager().getFragments().isEmpty());
        mHost.advanceWithLoaders(500);
        // After the reload one note remains, the counter reads "1 of 1" and the table holds one
        // row.
        assertEquals("1 of 1", shown());
        assertEquals(1, query(null).getCount());

        Bundle state = new Bundle();
        main.onSaveInstanceState(state);
        // The saved state records the open dialog, so a recreated activity can show it again.
        assertTrue(state.getBoolean("showingContextNotes"));
        click(R.id.see_all_notes_button);
        assertTrue(mHost.advance(1000) instanceof NotebookActivity);
    }

    @Test
    public void newPictureFromTheCameraOrAScreenshot() throws IOException {
        MainActivity main = mHost.startMain(2, 3, 6);
        mDialog = openNotes(mHost, main);
        click(android.R.id.empty);
        ((TextView) page(main).getView().findViewById(R.id.title_text_view)).setText("Pictures");
        click(R.id.new_picture_image_button);
        // Index 0 of the source list is the camera, which is started for a result with an output
        // Uri.
        chooseSource(main, 0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the output Uri before the result is delivered, as a camera
        // would leave it.
        takePhoto(main, photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ViewGroup notepad = page(main).getView().findViewById(R.id.notepad_linear_layout);
        // The picture is loaded in the background, so the test waits up to 20 s for a second
        // notepad child with a drawable.
        assertTrue(mHost.waitFor(() -> notepad.getChildCount() == 2
                && ((ImageView) notepad.getChildAt(1).findViewById(R.id.note_image_view)).getDrawable() != null));
        click(R.id.new_picture_image_button);
        chooseSource(main, 1);

        Cursor note = query("title = 'Pictures'");
        assertEquals(1, note.getCount());
        note.moveToFirst();
        // The note's own Uri joins its image rows; sorting by their ids puts the camera picture
        // before the screenshot.
        Cursor images = main.getContentResolver().query(Uri.parse(NoteContentProvider.CONTENT_URI + "/" + note.getLong(0)),
                new String[]{"noteImageBodies.imageUri"}, null, null, "noteImageBodies._id");
        assertEquals(2, images.getCount());
        images.moveToFirst();
        assertEquals(photo.toString(), images.getString(0));
        images.moveToNext();
        // The screenshot is stored as a new file, so only its suffix is checked.
        assertTrue(images.getString(0).endsWith(".jpg"));
    }

    @Test
    public void eachScreenWithAKeyShowsItsNotesAndVideosShowsNoItem() {
        // The parts screen hands its page to the browser and closes at once.
        String[] keys = {ContextNoteLocationModel.DEALER_LOCATOR_ACTIVITY_CONTEXT_KEY,
                ContextNoteLocationModel.POWER_SHUTDOWN_ACTIVITY_CONTEXT_KEY,
                ContextNoteLocationModel.LEGAL_ACTIVITY_CONTEXT_KEY};
        int[] rows = {R.string.dealer_locator, R.string.power_shutdown, R.string.legal};
        // Each note's title is its key, so the loaded title proves which screen's note the dialog
        // shows.
        for (String key : keys) {
            seed(key, 0, 2, 3, 6, key, "");
        }
        FragmentActivity screen = mHost.startMain(2, 3, 6);
        for (int i = 0; i < keys.length; i++) {
            // drawerRow returns the screen it opens, and that screen is used for the next row.
            screen = (FragmentActivity) drawerRow(mHost, screen, rows[i]);
            mDialog = openNotes(mHost, screen);
            assertEquals("1 of 1", shown());
            assertEquals(keys[i], loadedTitle(screen));
            tapTopBand(0.5f);
        }
        screen = (FragmentActivity) drawerRow(mHost, screen, R.string.videos);
        // The videos screen has no key, so its notes action is hidden.
        assertFalse(menuItem(screen, R.id.context_notes).isVisible());
    }

    /** The note page shown in the dialog. */
    private static NoteDetailFragment page(FragmentActivity screen) {
        ViewPager pager = notes(screen).getView().findViewById(R.id.context_notes_view_pager);
        // getItem returns the fragment for the current position, whose view is read after the
        // pager has added it.
        return (NoteDetailFragment) ((ContextNotesFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The title of the page shown, once its loader has delivered the note. */
    private String loadedTitle(FragmentActivity screen) {
        // The wait gives up after 20 s, and the title read then may still be empty.
        mHost.waitFor(() -> !text(page(screen).getView(), R.id.title_text_view).isEmpty());
        return text(page(screen).getView(), R.id.title_text_view);
    }

    private String shown() {
        return text(mDialog, R.id.context_note_selected_text_view);
    }

    private void click(int id) {
        mDialog.findViewById(id).performClick();
        // 300 ms lets the posted work of the click run, such as the pager's page change.
        mHost.advance(300);
    }

    private void tapTopBand(float across) {
        View band = mDialog.findViewById(R.id.container_no_touch_frame_layout);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at a fraction of the band's width and 10 px from its top;
        // 0.95 of a 1000 px band lands at x 950, over the drawer toggle.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, band.getWidth() * across, 10, 0));
        // A full second lets the dialog's dismissal and the fragment removal finish.
        mHost.advance(1000);
    }

    private void chooseSource(FragmentActivity screen, int which) {
        // The source choice is a dialog fragment in the page's child manager under this tag.
        DialogFragment choice = (DialogFragment) page(screen).getChildFragmentManager().findFragmentByTag("imageSelectionDialog");
        ListView choices = ((AlertDialog) choice.getDialog()).getListView();
        // Position and id are both the index, so 0 picks the camera and 1 the screenshot.
        choices.performItemClick(choices.getChildAt(which), which, which);
        // Real time passes too, so the picture is saved and the page's loaders run.
        mHost.advanceWithLoaders(500);
    }
}
