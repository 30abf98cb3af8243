package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.activity.MachineConfigurationActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.database.NoteContentProvider;
import com.wellatec.goharvest.fragment.NoteDetailFragment;
import com.wellatec.goharvest.fragment.NoteListFragment;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.model.NoteModel;
import com.wellatec.goharvest.vo.Note;
import com.wellatec.goharvest.vo.NoteImageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * The Notebook from the app's start: the list, a note's detail and going to a note's context.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    private final AppHost mHost = new AppHost();

    @Test
    public void tappingANoteOpensItWithItsContext() {
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 1, 2, 3, 6, "Inside note", "Fan 1050");
        seed(null, 0, 0, 0, 0, "Plain note", "");
        NotebookActivity notebook = openNotebook(mHost);
        assertEquals(Arrays.asList("Plain note", "Inside note"), rowTitles(notebook));
        assertTrue(rowText(notebook, 1, R.id.last_updated_text_view).matches("\\d+/\\d+/\\d{4} \\d+:\\d\\d[AP]M"));

        clickRow(notebook, "Inside note");
        settle(mHost);
        View note = detail(notebook).getView();
        assertEquals("Inside note", ((TextView) note.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Fan 1050", baseText(notebook).getText().toString());
        // Only a note made in a context can go to it.
        assertEquals(View.VISIBLE, note.findViewById(R.id.go_to_context_image_button).getVisibility());
        notebook.onBackPressed();
        settle(mHost);
        clickRow(notebook, "Plain note");
        settle(mHost);
        assertEquals(View.GONE, detail(notebook).getView().findViewById(R.id.go_to_context_image_button).getVisibility());
    }

    @Test
    public void newNoteIsSavedWhenItHasContentAndIsLeft() {
        NotebookActivity notebook = openNotebook(mHost);
        select(notebook, R.id.new_note);
        assertEquals("", ((TextView) detail(notebook).getView().findViewById(R.id.title_text_view)).getText().toString());
        notebook.onBackPressed();
        settle(mHost);
        assertEquals(0, rowTitles(notebook).size());

        select(notebook, R.id.new_note);
        ((TextView) detail(notebook).getView().findViewById(R.id.title_text_view)).setText("Concave");
        baseText(notebook).setText("Close by 2");
        notebook.onBackPressed();
        settle(mHost);
        assertEquals(Arrays.asList("Concave"), rowTitles(notebook));
        Cursor cursor = query("title = ?", "Concave");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Close by 2", cursor.getString(cursor.getColumnIndex("baseText")));
        // Untagged: it belongs to no screen.
        assertNull(cursor.getString(cursor.getColumnIndex("parent")));
    }

    @Test
    public void longPressSelectsNotesAndDeleteRemovesThem() {
        seed(null, 0, 0, 0, 0, "One", "");
        seed(null, 0, 0, 0, 0, "Two", "");
        seed(null, 0, 0, 0, 0, "Three", "");
        NotebookActivity notebook = openNotebook(mHost);
        longPress(notebook, "One");
        longPress(notebook, "Three");
        longPress(notebook, "Two");
        longPress(notebook, "Two");
        assertEquals(R.drawable.selectable_background_combinewalkaround_cabselected, rowBackground(notebook, "One"));
        assertEquals(R.drawable.selectable_background_combinewalkaround, rowBackground(notebook, "Two"));
        select(notebook, R.id.delete_notes);
        settle(mHost);
        assertEquals(Arrays.asList("Two"), rowTitles(notebook));
        assertEquals(1, query(null).getCount());
        assertEquals(R.drawable.selectable_background_combinewalkaround, rowBackground(notebook, "Two"));
    }

    @Test
    public void listDrawerToggleReachesTheNotebook() {
        NotebookActivity notebook = openNotebook(mHost);
        DrawerLayout drawer = notebook.findViewById(R.id.main_drawer_layout);
        select(notebook, R.id.note_list_drawer_toggle);
        slide(mHost, drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        select(notebook, R.id.note_list_drawer_toggle);
        slide(mHost, drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void photoIsTakenViewedAndSharedWithTheNote() {
        seed(null, 0, 0, 0, 0, "Sieve", "Open 12 mm");
        NotebookActivity notebook = openNotebook(mHost);
        clickRow(notebook, "Sieve");
        settle(mHost);

        select(notebook, R.id.add_image);
        ShadowActivity.IntentForResult camera = shadowOf(notebook).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        shadowOf(notebook).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        settle(mHost);
        ViewGroup notepad = detail(notebook).getView().findViewById(R.id.notepad_linear_layout);
        assertEquals(2, notepad.getChildCount());
        ViewGroup body = (ViewGroup) notepad.getChildAt(1);
        EditText caption = (EditText) body.getChildAt(1);
        caption.setText("Left side");

        body.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(photo, view.getData());
        assertEquals("image/*", view.getType());

        select(notebook, R.id.share_note);
        Intent send = waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Sieve", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Open 12 mm\n\n<image attachment 1>\n\nLeft side\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(photo), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageIsDeletedAfterConfirmAndItsCaptionJoinsTheText() {
        seed(null, 0, 0, 0, 0, "Fan", "Set to 1050", "rear view", "front view");
        NotebookActivity notebook = openNotebook(mHost);
        clickRow(notebook, "Fan");
        settle(mHost);
        ViewGroup notepad = detail(notebook).getView().findViewById(R.id.notepad_linear_layout);
        assertEquals(3, notepad.getChildCount());

        // Its button asks first; cancel keeps the image.
        ((ViewGroup) notepad.getChildAt(2)).getChildAt(0).findViewById(R.id.note_image_delete_image_button).performClick();
        mHost.advance(300);
        confirm(detail(notebook), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, notepad.getChildCount());

        // Backspace inside a caption edits it; at its start it asks to delete the image.
        EditText caption = (EditText) ((ViewGroup) notepad.getChildAt(2)).getChildAt(1);
        caption.setSelection(3);
        caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mHost.advance(300);
        assertNull(detail(notebook).getChildFragmentManager().findFragmentByTag("imageDeleteDialog"));
        caption.setSelection(0);
        caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mHost.advance(300);
        confirm(detail(notebook), DialogInterface.BUTTON_POSITIVE);
        settle(mHost);
        assertEquals(2, notepad.getChildCount());
        assertEquals("rear view frnt view", ((EditText) ((ViewGroup) notepad.getChildAt(1)).getChildAt(1)).getText().toString());

        // The first image's caption joins the note's own text.
        ((ViewGroup) notepad.getChildAt(1)).getChildAt(0).findViewById(R.id.note_image_delete_image_button).performClick();
        mHost.advance(300);
        confirm(detail(notebook), DialogInterface.BUTTON_POSITIVE);
        settle(mHost);
        assertEquals(1, notepad.getChildCount());
        assertEquals("Set to 1050 rear view frnt view", baseText(notebook).getText().toString());
    }

    @Test
    public void deleteNoteGoesBackToTheListWithoutIt() {
        seed(null, 0, 0, 0, 0, "Keep", "");
        seed(null, 0, 0, 0, 0, "Drop", "text", "caption");
        NotebookActivity notebook = openNotebook(mHost);
        clickRow(notebook, "Drop");
        settle(mHost);
        select(notebook, R.id.delete_note);
        settle(mHost);
        assertTrue(fragment(notebook) instanceof NoteListFragment);
        assertEquals(Arrays.asList("Keep"), rowTitles(notebook));
        assertEquals(1, query(null).getCount());
    }

    @Test
    public void goToOpensTheNotesContextAskingFirstForAnotherMachine() {
        seed(ContextNoteLocationModel.MAIN_ACTIVITY_CONTEXT_KEY, 2, 2, 3, 6, "Grain loss note", "");
        seed(ContextNoteLocationModel.MACHINE_CONFIGURATION_CONTEXT_KEY, 0, 3, 6, 1, "W series note", "");
        NotebookActivity notebook = openNotebook(mHost);
        clickRow(notebook, "Grain loss note");
        settle(mHost);
        detail(notebook).getView().findViewById(R.id.go_to_context_image_button).performClick();
        Activity main = mHost.advance(1000);
        assertTrue(main instanceof MainActivity);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_content_view_pager)).getCurrentItem());

        notebook = (NotebookActivity) drawerRow(mHost, (FragmentActivity) main, R.string.notebook);
        clickRow(notebook, "W series note");
        settle(mHost);
        detail(notebook).getView().findViewById(R.id.go_to_context_image_button).performClick();
        mHost.advance(300);
        DialogFragment ask = (DialogFragment) detail(notebook).getChildFragmentManager().findFragmentByTag("switchConfigurationDialog");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity configuration = mHost.advance(1000);
        assertTrue(configuration instanceof MachineConfigurationActivity);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(configuration).getInt("SERIES_ID", 0));
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(configuration).getInt("MODEL_ID", 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(configuration).getInt("CROP_ID", 0));
    }


    // Helpers shared with ContextNotesTest.

    /** Starts the app after an earlier run and closes the migration prompt if it shows. */
    static MainActivity startMain(AppHost host) {
        AppHost.earlierRun(2, 3, 6);
        host.launch();
        MainActivity main = (MainActivity) host.advance(2000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.ad_cancel_button) != null) {
            prompt.findViewById(R.id.ad_cancel_button).performClick();
            host.advance(300);
        }
        return main;
    }

    /** Taps the drawer row with this title on the screen shown. */
    static Activity drawerRow(AppHost host, FragmentActivity activity, int title) {
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.title_text_view);
            if (adapter.isEnabled(i) && text != null && activity.getString(title).equals(text.getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return host.advance(1000);
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    /** Picks an item of the action bar's menu, as Android delivers it. */
    static void select(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item as the action bar shows it. */
    static MenuItem menuItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    /** Lets time pass, also in real time for the loaders' background threads. */
    static void settle(AppHost host) {
        for (int i = 0; i < 10; i++) {
            host.advance(50);
            LockSupport.parkNanos(50_000_000);
        }
    }

    /** Lets time pass until the app starts another program, and returns that intent. */
    static Intent waitForStarted() {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The app builds the intent on a background thread, in real time.
            LockSupport.parkNanos(50_000_000);
        }
        throw new AssertionError("nothing started");
    }

    /** Lets the drawer slide, computing its scroll for each frame drawn. */
    static void slide(AppHost host, DrawerLayout drawer) {
        for (int i = 0; i < 10; i++) {
            drawer.computeScroll();
            host.advance(100);
        }
    }

    /** Stores a note as an earlier run left it: a parent of null is a Notebook note. */
    static long seed(String parent, int child, int series, int model, int crop, String title, String text,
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
        for (int i = 0; i < captions.length; i++) {
            NoteImageBody body = new NoteImageBody();
            body.imageUri = Uri.parse("content://com.wellatec.goharvest.provider/pictures/" + title + i + ".jpg");
            body.bodyText = captions[i];
            note.imageBodies.add(body);
        }
        NoteModel model0 = new NoteModel();
        return parent == null ? model0.insertNote(RuntimeEnvironment.getApplication(), note)
                : model0.insertContextNote(RuntimeEnvironment.getApplication(), note);
    }

    static Cursor query(String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(NoteContentProvider.CONTENT_URI, null, selection, args, null);
    }

    private static NotebookActivity openNotebook(AppHost host) {
        return (NotebookActivity) drawerRow(host, startMain(host), R.string.notebook);
    }

    private static Fragment fragment(NotebookActivity notebook) {
        return notebook.getSupportFragmentManager().findFragmentById(R.id.notebook_content_frame_layout);
    }

    private static NoteDetailFragment detail(NotebookActivity notebook) {
        return (NoteDetailFragment) fragment(notebook);
    }

    private static EditText baseText(NotebookActivity notebook) {
        return (EditText) ((ViewGroup) detail(notebook).getView().findViewById(R.id.notepad_linear_layout)).getChildAt(0);
    }

    private static ListView list(NotebookActivity notebook) {
        return ((NoteListFragment) fragment(notebook)).getListView();
    }

    private static View row(NotebookActivity notebook, int position) {
        ListView list = list(notebook);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(NotebookActivity notebook, int position, int id) {
        return ((TextView) row(notebook, position).findViewById(id)).getText().toString();
    }

    private static List<String> rowTitles(NotebookActivity notebook) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(notebook).getAdapter().getCount(); i++) {
            titles.add(rowText(notebook, i, R.id.title_text_view));
        }
        return titles;
    }

    private static void clickRow(NotebookActivity notebook, String title) {
        int position = rowTitles(notebook).indexOf(title);
        list(notebook).performItemClick(row(notebook, position), position, list(notebook).getAdapter().getItemId(position));
    }

    private static void longPress(NotebookActivity notebook, String title) {
        int position = rowTitles(notebook).indexOf(title);
        ListView list = list(notebook);
        list.getOnItemLongClickListener().onItemLongClick(list, row(notebook, position), position,
                list.getAdapter().getItemId(position));
    }

    private static int rowBackground(NotebookActivity notebook, String title) {
        View row = row(notebook, rowTitles(notebook).indexOf(title));
        return shadowOf(row.findViewById(R.id.background_linear_layout).getBackground()).getCreatedFromResId();
    }

    private static void confirm(NoteDetailFragment detail, int button) {
        DialogFragment ask = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag("imageDeleteDialog");
        ((AlertDialog) ask.getDialog()).getButton(button).performClick();
    }
}
