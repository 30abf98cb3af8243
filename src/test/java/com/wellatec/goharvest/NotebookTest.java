/*
 * Drives the Notebook through AppHost from the main screen: notes are seeded with NoteModel as an
 * earlier run would have stored them, the notebook is opened from the navigation drawer, and its
 * list and detail are worked through their views and the action bar. The list and the detail share
 * one frame, so list() and detail() read the same container and each works only while its fragment
 * is the one shown. Most actions are followed by an AppHost advance so loaders, dialogs and newly
 * started screens settle before the assertions.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.activity.MachineConfigurationActivity;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ContextNotesDialogFragment;
import com.wellatec.goharvest.fragment.NoteDetailFragment;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.vo.Note;
import com.wellatec.goharvest.vo.NoteImageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Notebook from the app's start: the list, a note's detail and going to a note's context.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    private final AppHost mHost = new AppHost();
    /**
     * Set by openNotebook and replaced when a test comes back to the notebook from another screen;
     * every list and detail helper reads through it.
     */
    private NotebookActivity mNotebook;

    @Test
    public void tappingANoteOpensItWithItsContext() {
        // One note made in the main screen's context and one plain note, so the go-to button can
        // be compared on both.
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 1, 2, 3, 6, "Inside note", "Fan 1050");
        seed(null, 0, 0, 0, 0, "Plain note", "");
        openNotebook();
        assertEquals(2, titles().size());
        // The last-updated text comes from the time the note was stored, so only its shape is
        // checked: month/day/year and an hour with AM or PM.
        assertTrue(text(row(titles().indexOf("Inside note")), R.id.last_updated_text_view)
                .matches("\\d+/\\d+/\\d{4} \\d+:\\d\\d[AP]M"));
        tap("Inside note");
        assertEquals("Inside note", text(note(), R.id.title_text_view));
        assertEquals("Fan 1050", childText(notepad(), 0));
        // The notepad sits inside the page's padding, and its lines run from its own left edge.
        List<Float> lines = new ArrayList<>();
        // A canvas that records only the x coordinates of each line drawn, so the first line's
        // ends can be compared with the notepad's width.
        notepad().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.addAll(Arrays.asList(startX, stopX));
            }
        });
        assertTrue(notepad().getLeft() > 0);
        // The first recorded line runs from 0 to the notepad's width.
        assertEquals(Arrays.asList(0f, (float) notepad().getWidth()), lines.subList(0, 2));
        // Only a note made in a context can go to it.
        assertEquals(View.VISIBLE, note().findViewById(R.id.go_to_context_image_button).getVisibility());
        // Back leaves the detail for the list, where the next title is tapped.
        mNotebook.onBackPressed();
        tap("Plain note");
        assertEquals(View.GONE, note().findViewById(R.id.go_to_context_image_button).getVisibility());
    }

    @Test
    public void newNoteIsSavedWhenItHasContentAndIsLeft() {
        openNotebook();
        select(mNotebook, R.id.new_note);
        // A new note opens with an empty title.
        assertEquals("", text(note(), R.id.title_text_view));
        back();
        // Leaving a new note with no content stores nothing.
        assertEquals(0, titles().size());
        select(mNotebook, R.id.new_note);
        ((TextView) note().findViewById(R.id.title_text_view)).setText("Concave");
        ((TextView) notepad().getChildAt(0)).setText("Close by 2");
        back();
        assertEquals(Arrays.asList("Concave"), titles());
        // The text typed into the notepad's first child becomes baseText, and a note made in the
        // notebook has a null parent.
        Cursor cursor = query("baseText = 'Close by 2' AND parent IS NULL");
        assertEquals(1, cursor.getCount());
    }

    @Test
    public void longPressSelectsNotesAndDeleteRemovesThem() {
        for (String title : new String[]{"One", "Two", "Three"}) {
            seed(null, 0, 0, 0, 0, title, "");
        }
        openNotebook();
        // Two is long-pressed twice, selecting and then deselecting it, which leaves One and Three
        // selected.
        for (String title : new String[]{"One", "Three", "Two", "Two"}) {
            int position = titles().indexOf(title);
            ListView list = list();
            list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, list.getItemIdAtPosition(position));
        }
        // Selection shows through the row's background resource: the cabselected drawable when
        // chosen, the plain one otherwise.
        assertEquals(R.drawable.selectable_background_combinewalkaround_cabselected, background("One"));
        assertEquals(R.drawable.selectable_background_combinewalkaround, background("Two"));
        select(mNotebook, R.id.delete_notes);
        mHost.advanceWithLoaders(500);
        assertEquals(Arrays.asList("Two"), titles());
        assertEquals(1, query(null).getCount());
        // The one row left is drawn unselected after the delete.
        assertEquals(R.drawable.selectable_background_combinewalkaround, background("Two"));
    }

    @Test
    public void listDrawerToggleReachesTheNotebook() {
        openNotebook();
        DrawerLayout drawer = mNotebook.findViewById(R.id.main_drawer_layout);
        select(mNotebook, R.id.note_list_drawer_toggle);
        mHost.advanceWithFrames(1000);
        // The list drawer opens on the end side and the toggle's icon switches to the selected
        // drawable; pressing it again reverses both.
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(R.drawable.drawer_toggle_selected, shadowOf(menuItem(mNotebook, R.id.note_list_drawer_toggle).getIcon()).getCreatedFromResId());
        select(mNotebook, R.id.note_list_drawer_toggle);
        mHost.advanceWithFrames(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(R.drawable.drawer_toggle, shadowOf(menuItem(mNotebook, R.id.note_list_drawer_toggle).getIcon()).getCreatedFromResId());
        // The drawer's opt-in row shows the opt-in over the notebook.
        assertTrue(drawerRow(mHost, mNotebook, R.string.analytics_optin) == mNotebook);
        // The opt-in is a framework DialogFragment, found through getFragmentManager rather than
        // the support manager used elsewhere.
        assertTrue(((android.app.DialogFragment) mNotebook.getFragmentManager()
                .findFragmentByTag(AnalyticsOptInDialogFragment.class.getCanonicalName())).getDialog().isShowing());
    }

    @Test
    public void photoIsTakenViewedAndSharedWithTheNote() throws IOException {
        seed(null, 0, 0, 0, 0, "Sieve", "Open 12 mm");
        openNotebook();
        tap("Sieve");
        select(mNotebook, R.id.add_image);
        // Adding an image starts the camera for a result with an output URI; the test writes a
        // picture there and answers RESULT_OK, as the camera would.
        ShadowActivity.IntentForResult camera = shadowOf(mNotebook).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        takePhoto(mNotebook, photo);
        shadowOf(mNotebook).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        mHost.advanceWithLoaders(500);
        // The photo becomes the notepad's second child, after the text.
        assertEquals(2, notepad().getChildCount());
        ViewGroup image = (ViewGroup) notepad().getChildAt(1);
        // The picture loads later, so the test waits until its view has a drawable.
        assertTrue(mHost.waitFor(() -> ((ImageView) image.findViewById(R.id.note_image_view)).getDrawable() != null));
        ((TextView) image.getChildAt(1)).setText("Left side");

        image.getChildAt(0).performClick();
        Intent view = waitForStarted(mHost, Intent.ACTION_VIEW);
        assertEquals(photo, view.getData());
        assertEquals("image/*", view.getType());

        select(mNotebook, R.id.share_note);
        Intent send = waitForStarted(mHost, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Sieve", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the base text, a numbered attachment marker and the caption, each
        // followed by a blank line; the photo itself goes in EXTRA_STREAM.
        assertEquals("Open 12 mm\n\n<image attachment 1>\n\nLeft side\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(photo), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageAndThenTheNoteAreDeleted() {
        seed(null, 0, 0, 0, 0, "Keep", "");
        seed(null, 0, 0, 0, 0, "Fan", "Set to 1050", "rear", "front");
        openNotebook();
        tap("Fan");
        // The text comes first, then one child per image: rear at 1, front at 2.
        assertEquals(3, notepad().getChildCount());
        // Its button asks first; cancel keeps the image.
        deleteButton(2).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, notepad().getChildCount());
        // Backspace inside a caption only edits it; at its start it asks to delete the image.
        EditText caption = (EditText) ((ViewGroup) notepad().getChildAt(2)).getChildAt(1);
        // Position 5 is the end of "front", so this backspace removes the "t"; at position 0 the
        // next one asks to delete the image.
        caption.setSelection(5);
        caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        caption.setSelection(0);
        caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, notepad().getChildCount());
        // The deleted image's caption "fron" joined the previous caption after a space.
        assertEquals("rear fron", childText((ViewGroup) notepad().getChildAt(1), 1));
        // The first image's caption joins the note's own text.
        deleteButton(1).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, notepad().getChildCount());
        // Only the text is left, now ending with the merged captions.
        assertEquals("Set to 1050 rear fron", childText(notepad(), 0));

        select(mNotebook, R.id.delete_note);
        mHost.advanceWithLoaders(500);
        // Deleting the whole note goes back to a list holding only Keep.
        assertEquals(Arrays.asList("Keep"), titles());
        assertEquals(1, query(null).getCount());
    }

    @Test
    public void goToOpensTheNotesContextAskingFirstForAnotherMachine() {
        // A main-screen note with child 2, and a machine-configuration note whose series, model
        // and crop are 3, 6 and 1.
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 2, 2, 3, 6, "Grain loss note", "");
        seed(ContextNoteLocationModel.MACHINE_CONFIGURATION_CONTEXT_KEY, 0, 3, 6, 1, "W series note", "");
        openNotebook();
        tap("Grain loss note");
        note().findViewById(R.id.go_to_context_image_button).performClick();
        Activity main = mHost.advance(1000);
        // The note's child 2 picks page 2 of the main pager, whose title is the seed loss string.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_content_view_pager)).getCurrentItem());
        assertEquals(main.getString(R.string.seed_loss), main.getTitle().toString());

        // Back to the notebook through the drawer of the main screen just opened, so mNotebook now
        // refers to that notebook.
        mNotebook = (NotebookActivity) drawerRow(mHost, (FragmentActivity) main, R.string.notebook);
        tap("W series note");
        note().findViewById(R.id.go_to_context_image_button).performClick();
        mHost.advance(300);
        // The configuration note first asks in the detail's switchConfigurationDialog; accepting
        // stores its series, model and crop and opens the configuration screen.
        DialogFragment ask = (DialogFragment) detail().getChildFragmentManager().findFragmentByTag("switchConfigurationDialog");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentActivity configuration = (FragmentActivity) mHost.advance(1000);
        assertTrue(configuration instanceof MachineConfigurationActivity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(configuration);
        assertEquals("3 6 1", prefs.getInt("SERIES_ID", 0) + " " + prefs.getInt("MODEL_ID", 0) + " " + prefs.getInt("CROP_ID", 0));
        // That screen's notes, for the machine now chosen.
        assertEquals("1 of 1", text(openNotes(mHost, configuration), R.id.context_note_selected_text_view));
    }

    private void openNotebook() {
        // Starts at the main screen, opens the notebook through its drawer row, then lets the
        // loaders fill the list.
        mNotebook = (NotebookActivity) drawerRow(mHost, mHost.startMain(2, 3, 6), R.string.notebook);
        mHost.advanceWithLoaders(100);
    }

    private void back() {
        mNotebook.onBackPressed();
        // The advance lets the list reload after the detail is left, so a note saved on leaving
        // shows up.
        mHost.advanceWithLoaders(500);
    }

    private NoteDetailFragment detail() {
        return (NoteDetailFragment) mNotebook.getSupportFragmentManager().findFragmentById(R.id.notebook_content_frame_layout);
    }

    private View note() {
        return detail().getView();
    }

    private ViewGroup notepad() {
        return note().findViewById(R.id.notepad_linear_layout);
    }

    private View deleteButton(int image) {
        return notepad().getChildAt(image).findViewById(R.id.note_image_delete_image_button);
    }

    private void confirm(int button) {
        mHost.advance(300);
        // Both ways of deleting an image show the same imageDeleteDialog among the detail's child
        // fragments; the wait before lets it appear and the wait after lets the note reload.
        DialogFragment ask = (DialogFragment) detail().getChildFragmentManager().findFragmentByTag("imageDeleteDialog");
        ((AlertDialog) ask.getDialog()).getButton(button).performClick();
        mHost.advanceWithLoaders(500);
    }

    private ListView list() {
        return ((ListFragment) mNotebook.getSupportFragmentManager().findFragmentById(R.id.notebook_content_frame_layout)).getListView();
    }

    private View row(int position) {
        // Asks the adapter for a new row view instead of reading the ListView's children, so rows
        // can be read without a layout pass.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            titles.add(text(row(i), R.id.title_text_view));
        }
        return titles;
    }

    private void tap(String title) {
        int position = titles().indexOf(title);
        // Clicks through the ListView so its item click listener runs with the row's position and
        // id.
        list().performItemClick(row(position), position, list().getItemIdAtPosition(position));
        mHost.advanceWithLoaders(500);
    }

    private int background(String title) {
        return shadowOf(row(titles().indexOf(title)).findViewById(R.id.background_linear_layout).getBackground())
                .getCreatedFromResId();
    }

    // Helpers shared with ContextNotesTest.

    /** Taps the drawer row with this title on the screen shown. */
    static Activity drawerRow(AppHost host, FragmentActivity screen, int title) {
        // Compares each row's title with the string resource's text and taps only rows the adapter
        // reports enabled.
        ListView list = ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (list.getAdapter().isEnabled(i) && screen.getString(title).equals(text(row, R.id.title_text_view))) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return host.advance(1000);
            }
        }
        // No enabled row had that title.
        throw new AssertionError("no row " + screen.getString(title));
    }

    /** The item as the action bar shows it. */
    static MenuItem menuItem(Activity activity, int id) {
        // Idles the main looper so a pending menu update has reached the toolbar before the item
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    /** Picks an item of the action bar, as Android hands it to the activity and its fragments. */
    static void select(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        assertTrue(item.isVisible());
        // Passing through onMenuItemSelected with the options panel feature gives the activity and
        // its fragments their chance to handle the item; the item must be visible first.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's context notes and returns the dialog's window once its notes are loaded. */
    static View openNotes(AppHost host, FragmentActivity screen) {
        select(screen, R.id.context_notes);
        // Waits until the dialog fragment exists, has a view and its pager has an adapter, which
        // shows its notes have loaded.
        host.waitFor(() -> notes(screen) != null && notes(screen).getView() != null
                && ((ViewPager) notes(screen).getView().findViewById(R.id.context_notes_view_pager)).getAdapter() != null);
        return notes(screen).getDialog().getWindow().getDecorView();
    }

    static ContextNotesDialogFragment notes(FragmentActivity screen) {
        return (ContextNotesDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_fragment_context_notes");
    }

    /** The next intent with this action for another program, waiting for it a while. */
    static Intent waitForStarted(AppHost host, String action) {
        // Up to ten advances; each one drains the outside intents queued so far, dropping those
        // with other actions.
        for (int i = 0; i < 10; i++) {
            host.advanceWithLoaders(500);
            for (Intent intent; (intent = host.nextOutsideIntent()) != null; ) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** The camera's part: it writes its picture where the app asked. */
    static void takePhoto(Activity activity, Uri photo) throws IOException {
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            // A small 8 by 8 PNG, written through the resolver at the URI the app passed to the
            // camera.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Stores a note as an earlier run left it: a parent of null is a Notebook note. */
    static void seed(String parent, int child, int series, int model, int crop, String title, String text,
                     String... captions) {
        Note note = new Note();
        note.parent = parent;
        note.child = child;
        note.series = series;
        note.model = model;
        note.crop = crop;
        note.title = title;
        note.baseText = text;
        note.imageBodies = new ArrayList<>();
        for (String caption : captions) {
            NoteImageBody body = new NoteImageBody();
            // Each caption becomes a picture URI under the app's provider, for example "rear"
            // gives .../pictures/rear.jpg; unlike takePhoto, no picture is written there.
            body.imageUri = Uri.parse("content://com.wellatec.goharvest.provider/pictures/" + caption + ".jpg");
            body.bodyText = caption;
            note.imageBodies.add(body);
        }
        // insertNote leaves the context values empty in the stored rows, so notes with a parent go
        // through insertContextNote.
        if (parent == null) {
            new NoteModel().insertNote(RuntimeEnvironment.getApplication(), note);
        } else {
            new NoteModel().insertContextNote(RuntimeEnvironment.getApplication(), note);
        }
    }

    /**
     * Queries the provider's base URI, so counts cover every stored note whatever the list shows;
     * a null selection matches all of them.
     */
    static Cursor query(String selection) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(NoteContentProvider.CONTENT_URI, null, selection, null, null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String childText(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }
}
