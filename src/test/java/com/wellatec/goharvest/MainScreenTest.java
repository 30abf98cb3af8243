/*
 * Drives MainActivity under Robolectric, starting each test from the machine given to startMain(2,
 * 3, 6), and checks its tabs, drawer, outside and inside pages, note popups, Up and back. After
 * each tap the tests move the host clock forward with mHost.advance or its frame and loader
 * variants, since transitions and popups finish only then. Started intents and open windows are
 * read back through AppHost's static nextStarted and windows. The helpers find views by walking
 * the view tree and read drawables through the Robolectric shadow's resource id, so the checks
 * name resources rather than compare bitmaps.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.activity.DealerLocatorActivity;
import com.wellatec.goharvest.activity.FirstTimeMachineConfigurationActivity;
import com.wellatec.goharvest.activity.JDPartsActivity;
import com.wellatec.goharvest.activity.LegalActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.NotebookActivity;
import com.wellatec.goharvest.activity.PowerShutdownActivity;
import com.wellatec.goharvest.activity.YouTubeVideoActivity;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.ConfigurationDetailFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.fragment.InsideConfigurationFragment;
import com.wellatec.goharvest.fragment.OutsideConfigurationFragment;
import com.wellatec.goharvest.view.HotspotContainerFrameLayout;
import com.wellatec.goharvest.view.HotspotListView;
import com.wellatec.goharvest.view.InsideConfigurationTableLayout;
import com.wellatec.goharvest.view.OutsideConfigurationTableLayout;
import com.wellatec.jdfeedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen from the app's start: tabs, drawer, and the outside and inside pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own host.
     */
    private final AppHost mHost = new AppHost();
    private MainActivity mActivity;

    @Test
    public void tabsShowTheirPageTitleAndDrawerRowAndThePagerIgnoresSwipes() {
        // Every test starts the same machine, so the rows, frames and counts asserted below all
        // come from that machine's data.
        mActivity = mHost.startMain(2, 3, 6);
        ViewPager pager = mActivity.findViewById(R.id.main_content_view_pager);
        ViewGroup tabs = tabs();
        // Titles are indexed by pager position; the tabs show them upper-cased.
        String[] titles = {"Outside", "Inside", "Grain loss", "Performance"};
        assertEquals(4, tabs.getChildCount());
        // Tabs are visited out of order, so each check shows that the tapped tab picks the page
        // rather than the pager stepping by one. A drawer row of i + 1 means one row sits above
        // the page rows.
        for (int i : new int[]{2, 1, 3, 0}) {
            assertEquals(titles[i].toUpperCase(), ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            // 300 ms of clock lets the page change finish before the pager, title and drawer are
            // read.
            mHost.advance(300);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], mActivity.getTitle().toString());
            assertEquals(i + 1, selectedDrawerRow());
            assertFalse(upShown());
        }
        // The loop ends on page 0. A right-to-left drag from 90% to 10% of the width would move a
        // swipeable pager to page 1, so staying on 0 shows the drag is ignored.
        swipe(pager, 0.9f, 0.1f);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void upShowsOnlyWhileTheShownPageHasAChildOpen() {
        mActivity = mHost.startMain(2, 3, 6);
        ViewGroup tabs = tabs();
        // Tapping the first hotspot row opens a child on the outside page, which turns Up on.
        // Switching to the inside tab hides Up, and coming back shows it again.
        hotspotRows().getChildAt(0).performClick();
        mHost.advance(300);
        assertTrue(upShown());
        tabs.getChildAt(1).performClick();
        mHost.advance(300);
        assertFalse(upShown());
        tabs.getChildAt(0).performClick();
        mHost.advance(300);
        assertTrue(upShown());
        // Home and back: every page resumes, and the performance page, which has no child open,
        // resumes last.
        mHost.leaveAndComeBack();
        // Up must still show after the resume, even though the performance page resumes last with
        // no child open.
        assertTrue(upShown());
    }

    @Test
    public void drawerToggleAndRows() {
        mActivity = mHost.startMain(2, 3, 6);
        DrawerLayout drawer = mActivity.findViewById(R.id.main_drawer_layout);
        // The toggle's icon follows the drawer's state. advanceWithFrames lets the drawer
        // animation run to its end.
        ActionMenuItemView toggle = mActivity.findViewById(R.id.drawer_toggle);
        toggle.performClick();
        mHost.advanceWithFrames(1000);
        // The drawer opens from the END edge.
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(R.drawable.drawer_toggle_selected, resId(toggle.getItemData().getIcon()));
        toggle.performClick();
        mHost.advanceWithFrames(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(R.drawable.drawer_toggle, resId(toggle.getItemData().getIcon()));
        // A row closes the drawer too, and the toggle follows.
        toggle.performClick();
        mHost.advanceWithFrames(1000);
        clickRow(R.string.seed_loss);
        mHost.advanceWithFrames(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(R.drawable.drawer_toggle, resId(toggle.getItemData().getIcon()));

        ViewPager pager = mActivity.findViewById(R.id.main_content_view_pager);
        int[] pages = {R.string.outside, R.string.inside, R.string.seed_loss, R.string.performance};
        // This order is again not sequential, so each row is shown to set its own page.
        for (int i : new int[]{3, 1, 2, 0}) {
            clickRow(pages[i]);
            mHost.advance(300);
            assertEquals(i, pager.getCurrentItem());
        }
        // The series, model and crop rows each start the setup activity; assertStarts checks only
        // the target class.
        assertStarts(R.string.series, FirstTimeMachineConfigurationActivity.class);
        assertStarts(R.string.model, FirstTimeMachineConfigurationActivity.class);
        assertStarts(R.string.crop, FirstTimeMachineConfigurationActivity.class);
        assertStarts(R.string.notebook, NotebookActivity.class);
        assertStarts(R.string.dealer_locator, DealerLocatorActivity.class);
        assertStarts(R.string.videos, YouTubeVideoActivity.class);
        assertStarts(R.string.jd_parts, JDPartsActivity.class);
        assertStarts(R.string.power_shutdown, PowerShutdownActivity.class);
        assertStarts(R.string.legal, LegalActivity.class);
        // The feedback intent must also carry the portrait-lock flag.
        Intent feedback = assertStarts(R.string.submit_feedback, FeedbackActivity.class);
        assertTrue(feedback.getBooleanExtra("screenOrientationLockToPortrait", false));
        clickRow(R.string.display_simulator);
        // Browser rows start an ACTION_VIEW intent with the row's address as its data, not an app
        // activity.
        Intent browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://displaysimulator.example", browser.getDataString());
        clickRow(R.string.manuals_and_training);
        browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("manuals-and-training"));
        clickRow(R.string.analytics_optin);
        // The opt-in dialog goes through the framework fragment manager, not the support one. Its
        // pending transactions are flushed there first, and it is then found by its class's
        // canonical name as tag.
        mActivity.getFragmentManager().executePendingTransactions();
        assertTrue(mActivity.getFragmentManager().findFragmentByTag(
                AnalyticsOptInDialogFragment.class.getCanonicalName()) instanceof AnalyticsOptInDialogFragment);

        ListView list = navigation().getListView();
        // The last drawer row shows the version string and is disabled, so tapping it does nothing
        // and clickRow never matches it.
        int last = list.getAdapter().getCount() - 1;
        View version = list.getAdapter().getView(last, null, list);
        assertEquals("2.5.1", ((TextView) version.findViewById(R.id.title_text_view)).getText().toString());
        assertFalse(list.getAdapter().isEnabled(last));
    }

    @Test
    public void outsideShowsTheFrameItsCirclesAndRowsAndTheArrowsTurnIt() {
        mActivity = mHost.startMain(2, 3, 6);
        View outside = outside().getView();
        ImageView combine = outside.findViewById(R.id.rotating_combine_image_view);
        HotspotContainerFrameLayout circles = outside.findViewById(R.id.hotspot_container_frame_layout);
        // The first frame of this machine shows three circles.
        assertEquals(R.drawable.frame_t_1, resId(combine.getDrawable()));
        assertEquals(3, circles.getChildCount());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) circles.getChildAt(2).getLayoutParams();
        float density = mActivity.getResources().getDisplayMetrics().density;
        // Circle positions are given in dp and converted with round-half-up. At density 1.5, 230 *
        // 1.5 + 0.5 = 345.5 gives 345, and 150 * 1.5 + 0.5 = 225.5 gives 225.
        assertEquals((int) (230 * density + 0.5f), params.leftMargin);
        assertEquals((int) (150 * density + 0.5f), params.topMargin);
        assertRows("Header cutting height - 24 in above ground", "Feeder house front drum - Lower position",
                "Drive tire pressure - 24 psi");

        View next = outside.findViewById(R.id.rotating_combine_next_image_button);
        next.performClick();
        // The transition frames play with no circles and the arrows waiting, then the next frame shows.
        assertEquals(3, ((AnimationDrawable) combine.getDrawable()).getNumberOfFrames());
        assertEquals(0, circles.getChildCount());
        assertFalse(next.isEnabled());
        assertFalse(outside.findViewById(R.id.rotating_combine_prev_image_button).isEnabled());
        // After 300 ms the three-frame animation is done, the arrows are enabled again, and frame
        // 2 shows four circles and rows.
        mHost.advance(300);
        assertTrue(next.isEnabled());
        assertEquals(R.drawable.frame_t_2, resId(combine.getDrawable()));
        assertEquals(4, circles.getChildCount());
        assertEquals("Chaff spreader vanes - Vanes at 3 of 5", rowText(2));

        // Tapping circle 1 must select that circle and the row at the same index, and nothing
        // else; 600 ms lets the selection settle.
        circles.getChildAt(1).performClick();
        mHost.advance(600);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1, circles.getChildAt(i).isSelected());
            assertEquals(i == 1, hotspotRows().getChildAt(i).isSelected());
        }
    }

    @Test
    public void frameIndexWrapsBothWays() {
        mActivity = mHost.startMain(2, 3, 6);
        View outside = outside().getView();
        ImageView combine = outside.findViewById(R.id.rotating_combine_image_view);
        // Three forward taps go 1, 2, 3 and wrap back to 1. One backward tap from 1 wraps to 3,
        // whose two rows are checked after.
        int[] forward = {R.drawable.frame_t_2, R.drawable.frame_t_3, R.drawable.frame_t_1};
        for (int frame : forward) {
            outside.findViewById(R.id.rotating_combine_next_image_button).performClick();
            mHost.advance(300);
            assertEquals(frame, resId(combine.getDrawable()));
        }
        outside.findViewById(R.id.rotating_combine_prev_image_button).performClick();
        mHost.advance(300);
        assertEquals(R.drawable.frame_t_3, resId(combine.getDrawable()));
        assertRows("Grain tank covers - Extensions raised", "Unloading rate - 2.6 bu/s");
    }

    @Test
    public void rowOpensItsDetailWhoseNotesAndItselfCloseOnBackThenUp() {
        mActivity = mHost.startMain(2, 3, 6);
        View main = outside().getView();
        main.findViewById(R.id.rotating_combine_next_image_button).performClick();
        mHost.advance(300);
        // A circle tap first, so the other rows are armed again after it.
        ((ViewGroup) main.findViewById(R.id.hotspot_container_frame_layout)).getChildAt(0).performClick();
        mHost.advance(600);
        // On frame 2, row 2 is the chaff spreader entry seen in the outside test.
        hotspotRows().getChildAt(2).performClick();
        mHost.advance(300);

        // The detail is placed in the outside page's child fragment manager, which is why Up
        // shows.
        Fragment detail = outside().getChildFragmentManager().findFragmentById(R.id.fragment_container_frame_layout);
        assertTrue(detail instanceof ConfigurationDetailFragment);
        assertTrue(upShown());
        View view = detail.getView();
        ViewGroup circles = view.findViewById(R.id.hotspot_container_frame_layout);
        assertEquals(4, circles.getChildCount());
        // The detail repeats frame 2's four circles, with only the tapped row's circle selected.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2, circles.getChildAt(i).isSelected());
        }
        // The arrows are INVISIBLE rather than GONE, so the layout keeps its place while the frame
        // cannot turn in the detail.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.rotating_combine_next_image_button).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.rotating_combine_prev_image_button).getVisibility());
        TableLayout table = find(view, OutsideConfigurationTableLayout.class);
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("Chaff spreader vanes", text(row, R.id.configuration_text_view));
        assertEquals("Vanes at 3 of 5", text(row, R.id.value_text_view));
        // This row has no name note but does have a value note, which is the one tapped next.
        assertEquals(View.GONE, row.findViewById(R.id.inside_name_note_image_button).getVisibility());

        // Back: the note, then the detail, then nothing is left but the app.
        row.findViewById(R.id.inside_value_note_image_button).performClick();
        assertEquals(mActivity.getString(R.string.note_chaff_spreader), noteShown());
        mActivity.onBackPressed();
        assertNull(noteShown());
        // The first back closes only the note; the detail is still the same fragment instance.
        assertTrue(outside().getChildFragmentManager().findFragmentById(R.id.fragment_container_frame_layout) == detail);
        mActivity.onBackPressed();
        // The second back pops the detail, and after 300 ms Up is gone.
        mHost.advance(300);
        assertFalse(upShown());
        // The page comes back at the frame it was left on.
        assertEquals(R.drawable.frame_t_2, resId(((ImageView) outside().getView()
                .findViewById(R.id.rotating_combine_image_view)).getDrawable()));

        // Up does the same, and goes away at the root.
        hotspotRows().getChildAt(0).performClick();
        mHost.advance(300);
        row = (TableRow) find(outside().getView(), OutsideConfigurationTableLayout.class).getChildAt(1);
        // Row 0 of frame 2 opens a detail whose row has a name note, so Up can be checked against
        // a note as well.
        assertEquals("Straw chopper", text(row, R.id.configuration_text_view));
        row.findViewById(R.id.inside_name_note_image_button).performClick();
        assertEquals(mActivity.getString(R.string.note_straw_chopper), noteShown());
        // The first Up closes only the note and leaves Up showing; the second pops the detail.
        pressUp();
        assertNull(noteShown());
        assertTrue(upShown());
        pressUp();
        mHost.advance(300);
        assertFalse(upShown());
        assertNotNull(hotspotRows());

        // With no child or note open, back finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void insideShowsTheTableAndANoteOverADimmedScreen() {
        mActivity = mHost.startMain(2, 3, 6);
        tabs().getChildAt(1).performClick();
        mHost.advance(300);
        InsideConfigurationTableLayout table = mActivity.findViewById(R.id.inside_configuration_table_layout);
        View overlay = mActivity.findViewById(R.id.inside_overlay_view);
        assertEquals(View.VISIBLE, table.getVisibility());
        // This machine's inside table has 8 children; the machine chosen later has 7.
        assertEquals(8, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("Threshing cylinder speed", text(row, R.id.configuration_text_view));
        assertEquals("450 rpm", text(row, R.id.value_text_view));

        row.findViewById(R.id.inside_name_note_image_button).performClick();
        assertEquals(mActivity.getString(R.string.note_cylinder_speed), noteShown());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The last window is taken to be the note popup just opened.
        View popup = AppHost.windows().get(AppHost.windows().size() - 1);
        // With room below the row the arrow shows, laid out at the margin its layout gave it.
        mHost.advance(300);
        View arrow = popup.findViewById(R.id.up_arrow_image_view);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin, arrow.getLeft());
        // A touch outside the popup dismisses it; 600 ms lets the dismissal finish and hide the
        // overlay.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 1, 1, 0));
        mHost.advance(600);
        assertNull(noteShown());
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        row.findViewById(R.id.inside_name_note_image_button).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // With a note open, back only dismisses the note and leaves the activity running.
        mActivity.onBackPressed();
        assertNull(noteShown());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void aNewMachineReloadsBothPagesAndTheOutsideGoesBackToFrameZero() {
        mActivity = mHost.startMain(2, 3, 6);
        View outside = outside().getView();
        outside.findViewById(R.id.rotating_combine_next_image_button).performClick();
        mHost.advance(300);
        // As the setup screen saves a choice.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("SERIES_ID", 1)
                .putInt("MODEL_ID", 2).putInt("CROP_ID", 1).putLong("LAST_UPDATED", 2).commit();
        // Writing the prefs, with a new LAST_UPDATED value, is the only signal of the change.
        // advanceWithLoaders lets the loaders reload both pages, and the outside page returns to
        // the new machine's first frame even though frame 2 was showing.
        mHost.advanceWithLoaders(1000);
        ImageView combine = outside().getView().findViewById(R.id.rotating_combine_image_view);
        assertEquals(R.drawable.frame_s_1, resId(combine.getDrawable()));
        TableLayout inside = mActivity.findViewById(R.id.inside_configuration_table_layout);
        assertEquals(7, inside.getChildCount());
        // Once the screen is closed, its loaders no longer follow the machine.
        LoaderManager manager = mActivity.getSupportLoaderManager();
        // Loader 100 belongs to the inside page's own manager; loaders 200 and 900 belong to the
        // activity's manager. They are taken before the activity closes.
        List<Loader<?>> loaders = Arrays.asList(LoaderManager.getInstance(page(InsideConfigurationFragment.class)).getLoader(100),
                manager.getLoader(200), manager.getLoader(900));
        mActivity.onBackPressed();
        mHost.advance(300);
        // The prefs change after the activity has finished. takeContentChanged returning false
        // shows that none of the three loaders saw it.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("SERIES_ID", 2).commit();
        for (Loader<?> loader : loaders) {
            assertFalse(loader.takeContentChanged());
        }
    }

    private ViewGroup tabs() {
        // The tab views are the children of the indicator's first child.
        return (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.main_content_tab_page_indicator)).getChildAt(0);
    }

    private OutsideConfigurationFragment outside() {
        return page(OutsideConfigurationFragment.class);
    }

    /**
     * Returns the first of the activity's top-level fragments of the given type, or null if none
     * is attached.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private MainNavigationListFragment navigation() {
        return (MainNavigationListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
    }

    private HotspotListView hotspotRows() {
        return find(outside().getView(), HotspotListView.class);
    }

    private String rowText(int index) {
        return text(hotspotRows().getChildAt(index), R.id.hotspot_name_text_view);
    }

    private void assertRows(String... rows) {
        assertEquals(rows.length, hotspotRows().getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(i));
        }
    }

    private boolean upShown() {
        // Up counts as shown only while the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (mActivity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Taps the action bar's Up button. */
    private void pressUp() {
        // The first ImageButton child of the toolbar is taken to be Up.
        Toolbar bar = mActivity.findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no Up button");
    }

    /** The text of the note popup showing, or null. */
    private String noteShown() {
        // Scans every open window for the note text view and returns the first one found.
        for (View window : AppHost.windows()) {
            TextView note = window.findViewById(R.id.configuration_info_text_view);
            if (note != null) {
                return note.getText().toString();
            }
        }
        return null;
    }

    /**
     * Returns the index of the row with the selected background, or -1 if none has it; finding a
     * second such row fails the test.
     */
    private int selectedDrawerRow() {
        ListView list = navigation().getListView();
        ListAdapter adapter = list.getAdapter();
        int selected = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the list's children, so
            // rows off screen are counted too.
            View container = adapter.getView(i, null, list).findViewById(R.id.container_linear_layout);
            if (container != null && resId(container.getBackground()) == R.drawable.main_navigation_selected_background) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private void clickRow(int title) {
        ListView list = navigation().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only enabled rows are matched, by title text. The click goes through
            // performItemClick so the list's item listener runs as for a real tap.
            if (adapter.isEnabled(i) && mActivity.getString(title).equals(text(row, R.id.title_text_view))) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + mActivity.getString(title));
    }

    /**
     * Clicks the row and checks the class of the next started intent, returning that intent for
     * checks on its extras.
     */
    private Intent assertStarts(int title, Class<?> activity) {
        clickRow(title);
        Intent intent = AppHost.nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A horizontal drag at mid-height: a down event, ten moves 10 ms apart, then an up event at
     * 120 ms. With a width of 1000 from 0.9 to 0.1, step 5 gives x = 1000 * (0.9 - 0.8 * 5 / 10) =
     * 500.
     */
    private static void swipe(View view, float from, float to) {
        long time = SystemClock.uptimeMillis();
        float width = view.getWidth();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * from, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = width * (from + (to - from) * step / 10);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, width * to, y, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Gives 0 for no drawable, which never equals a real resource id, so comparisons with
        // R.drawable values fail cleanly.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * A depth-first search that checks the root itself before its children, in child order, and
     * returns null if nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
