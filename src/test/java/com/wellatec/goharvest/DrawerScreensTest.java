/*
 * Drives the app's side drawer with Robolectric and checks where each row leads: the screen
 * started, the browser intent sent, the page a web view loads, and the analytics opt-in dialog
 * with its stored choice. Every test starts the main screen through an AppHost with the same three
 * machine arguments. It then taps a drawer row by its title and moves the host's clock forward. It
 * reads the activity the host returns as the one now in front. The static helpers find rows by
 * their title text, not by position, so a locale that drops a row still reaches the right one.
 * FeedbackTest reuses tapRow for the same reason.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.wellatec.goharvest.activity.DealerLocatorActivity;
import com.wellatec.goharvest.activity.JDPartsActivity;
import com.wellatec.goharvest.activity.LegalActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.PowerShutdownActivity;
import com.wellatec.goharvest.activity.YouTubeVideoActivity;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.MainNavigationListFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host, and
     * no activity or clock time carries over between tests.
     */
    private final AppHost mHost = new AppHost();

    /** Taps the enabled drawer row with this title, without letting the app go on. */
    static void tapRow(Activity activity, int titleId) {
        // The drawer list is read from the navigation fragment, not from the view tree, so this
        // also works on screens where the drawer is closed.
        ListView list = navigation(activity).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Disabled rows are skipped, and titles are compared against the string resource in
            // the activity's own locale. A row that a locale leaves out therefore fails the search
            // instead of matching some other row.
            if (list.getAdapter().isEnabled(i) && activity.getString(titleId).equals(title(list, i))) {
                // A fresh row view from the adapter stands in for the tapped child. The position
                // doubles as the row id because the click listener gets both. Nothing runs the
                // main looper here, so whatever the click posts stays queued until the caller
                // advances the host.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing as an assertion makes a missing row show up as a test failure rather than a
        // silent no-op.
        throw new AssertionError("no drawer row " + activity.getString(titleId));
    }

    /**
     * Assumes the activity is a FragmentActivity that hosts the navigation list under
     * R.id.navigation_fragment; the cast throws on any other activity.
     */
    private static MainNavigationListFragment navigation(Activity activity) {
        return (MainNavigationListFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment);
    }

    /**
     * Builds a new row view for the position instead of reading an on-screen child, so rows
     * scrolled out of view or not yet laid out can still be read.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title_text_view))
                .getText().toString();
    }

    /** The title of the highlighted drawer row, or null; its list stays readable once the screen is closed. */
    private static String highlighted(Activity activity) {
        // Looks up the fragment's id in the view tree, where the fragment's root view is the
        // ListView itself.
        ListView list = activity.findViewById(R.id.navigation_fragment);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View container = row.findViewById(R.id.container_linear_layout);
            // A row counts as highlighted only when its container's background was inflated from
            // the selected-background drawable. Rows without that container are skipped.
            if (container != null && shadowOf(container.getBackground()).getCreatedFromResId()
                    == R.drawable.main_navigation_selected_background) {
                return title(list, i);
            }
        }
        // Null means no row matched, which the callers' assertEquals calls report as a missing
        // highlight.
        return null;
    }

    /**
     * The dialog lives in the platform fragment manager, not the support one, under its class's
     * canonical name as tag. Null means it is not showing.
     */
    private static DialogFragment optIn(Activity activity) {
        return (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AnalyticsOptInDialogFragment.class.getCanonicalName());
    }

    /**
     * Taps the row, then gives the app one second to start the next screen. It returns whatever
     * activity the host reports in front afterwards.
     */
    private Activity open(Activity from, int titleId) {
        tapRow(from, titleId);
        return mHost.advance(1000);
    }

    @Test
    public void legalShowsTheNotices() {
        // Opened from the main screen, the legal row must lead straight to LegalActivity.
        Activity legal = open(mHost.startMain(2, 3, 6), R.string.legal);
        assertTrue(legal instanceof LegalActivity);
        String notices = ((TextView) legal.findViewById(R.id.third_party_notices_text_view)).getText().toString();
        // Only the heading of the notices is checked, so the notice body can change without
        // breaking this test.
        assertTrue(notices.startsWith("GoHarvest\n\nThird-party notices\n"));
    }

    @Test
    public void partsSendsTheCatalogueToTheBrowserAndCloses() {
        MainActivity main = mHost.startMain(2, 3, 6);
        tapRow(main, R.string.jd_parts);
        // The host hands back the main screen after the tap, because the parts screen finishes at
        // once after sending its browser intent.
        assertTrue(mHost.advance(1000) == main);
        // The finished parts screen is still reachable through the host's record of started
        // activities, even though it never stays in front.
        JDPartsActivity activity = mHost.lastStarted(JDPartsActivity.class);
        // The browser intent is taken from the host's queue of intents aimed outside the app, not
        // from the activity's own started list.
        Intent browser = mHost.nextOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://partscatalog.wellatec.com/jdrc/", browser.getDataString());
        assertTrue(activity.isFinishing());
        // The parts screen still highlights its own row while finishing; this only works because
        // highlighted reads the list straight from the view tree.
        assertEquals(activity.getString(R.string.jd_parts), highlighted(activity));
    }

    @Test
    public void dealerLocatorLoadsItsPage() {
        Activity dealer = open(mHost.startMain(2, 3, 6), R.string.dealer_locator);
        assertTrue(dealer instanceof DealerLocatorActivity);
        WebView web = dealer.findViewById(R.id.dealer_locator_web_view);
        // The check is on the web view's last loaded URL, so the page must be requested when the
        // screen is created, not later.
        assertEquals("https://dealerlocator.wellatec.com/servlet/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videosLoadThePlaylist() {
        Activity videos = open(mHost.startMain(2, 3, 6), R.string.videos);
        assertTrue(videos instanceof YouTubeVideoActivity);
        // The video screen's layout reuses the dealer locator's web view id, so the lookup goes
        // through that id.
        assertEquals("https://www.youtube.com/playlist?list=PL1KGsSJ4CWk7jzH744F1bByhwXWAlxmFj", shadowOf((WebView) videos.findViewById(R.id.dealer_locator_web_view)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void videosLoadThePortuguesePlaylistInPortuguese() {
        Activity videos = open(mHost.startMain(2, 3, 6), R.string.videos);
        // With the Brazilian Portuguese qualifier, the same row loads a different playlist, so the
        // URL is chosen from the current locale.
        assertEquals("https://www.youtube.com/playlist?list=PLF9Q50fUgWdleynwcDTUbPZdLfaQoocEv",
                shadowOf((WebView) videos.findViewById(R.id.dealer_locator_web_view)).getLastLoadedUrl());
    }

    @Test
    public void powerShutdownListsTheSteps() {
        Activity power = open(mHost.startMain(2, 3, 6), R.string.power_shutdown);
        assertTrue(power instanceof PowerShutdownActivity);
        ListView steps = power.findViewById(R.id.shutdown_steps_list_view);
        // The expected steps come from the same string array the screen uses, so this compares the
        // list's rendering with its source, not with fixed text.
        String[] expected = power.getResources().getStringArray(R.array.power_shutdown_steps);
        // The counts are compared first, so a missing or extra step fails before the text loop
        // below runs.
        assertEquals(expected.length, steps.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView step = steps.getAdapter().getView(i, null, steps).findViewById(R.id.step_text_view);
            assertEquals(expected[i], step.getText().toString());
        }
    }

    @Test
    public void displaySimulatorAndManualsGoToTheBrowser() {
        MainActivity main = mHost.startMain(2, 3, 6);
        tapRow(main, R.string.display_simulator);
        // No advance is needed here: these rows start the browser directly from the main screen,
        // and the intent is already queued by the time the tap returns.
        Intent simulator = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, simulator.getAction());
        assertEquals("http://displaysimulator.example", simulator.getDataString());
        // The second tap still works on the main screen, because starting the browser leaves the
        // main screen in front.
        tapRow(main, R.string.manuals_and_training);
        assertEquals("https://www.manuals.example/en/parts-and-service/manuals-and-training/quick-reference-guides/#Agriculture",
                AppHost.nextStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void withoutTheManualsRowEachScreenStillHighlightsItsOwnRow() {
        // Under en-rGB the drawer has no manuals row. The checks below make sure the loader's
        // index constants still point at the right rows once it is gone.
        MainActivity main = mHost.startMain(2, 3, 6);
        ListView list = navigation(main).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row title is checked against the manuals title; a match anywhere would mean
            // the row was not dropped.
            assertFalse(main.getString(R.string.manuals_and_training).equals(title(list, i)));
        }
        // Reading titles at the loader's fixed indexes catches any index that was not shifted when
        // the row was left out.
        assertEquals(main.getString(R.string.jd_parts), title(list, MainNavigationItemLoader.INDEX_JD_PARTS));
        assertEquals(main.getString(R.string.power_shutdown), title(list, MainNavigationItemLoader.INDEX_POWER_SHUTDOWN));
        assertTrue(list.getAdapter().isEnabled(MainNavigationItemLoader.INDEX_LEGAL));
        assertEquals(main.getString(R.string.legal), title(list, MainNavigationItemLoader.INDEX_LEGAL));
        assertEquals(main.getString(R.string.analytics_optin), title(list, MainNavigationItemLoader.INDEX_ANALYTICS_OPT_IN));
        tapRow(main, R.string.jd_parts);
        // The advance result is ignored, since the parts screen finishes at once; the screen is
        // fetched from the host's record below.
        mHost.advance(1000);
        JDPartsActivity parts = mHost.lastStarted(JDPartsActivity.class);
        assertEquals(parts.getString(R.string.jd_parts), highlighted(parts));
        // Power shutdown is opened from the main screen again, because the parts screen finished
        // without staying in front.
        Activity power = open(main, R.string.power_shutdown);
        assertEquals(power.getString(R.string.power_shutdown), highlighted(power));
        // Legal is opened from the power screen's own drawer, so the highlight check also covers a
        // drawer built on a screen other than main.
        Activity legal = open(power, R.string.legal);
        assertEquals(legal.getString(R.string.legal), highlighted(legal));
    }

    @Test
    public void optInShowsTheDocumentAndStoresTheChoice() {
        MainActivity main = mHost.startMain(2, 3, 6);
        tapRow(main, R.string.analytics_optin);
        mHost.advance(1000);
        // The dialog is found in the main screen's fragment manager, so the opt-in row shows it
        // over the current screen instead of starting an activity.
        DialogFragment optIn = optIn(main);
        assertNotNull(optIn);
        View view = optIn.getView();
        // The document is checked as the HTML string handed to the web view, not as rendered text.
        String html = shadowOf((WebView) view.findViewById(R.id.optin_webview)).getLastLoadData().data;
        assertTrue(html.contains(main.getString(R.string.analytics_optin)));
        assertTrue(html.contains(main.getString(R.string.analytics)));
        assertTrue(html.contains(main.getString(R.string.analytics_description)));
        assertTrue(html.contains(main.getString(R.string.analytics_b1)));
        assertTrue(html.contains(main.getString(R.string.analytics_b2)));
        // After every string resource has been placed into the document, a stray percent sign
        // would mean a format specifier was left unfilled.
        assertFalse(html.contains("%"));
        CheckBox share = view.findViewById(R.id.optin_checkbox);
        // A fresh install starts with the share checkbox unchecked.
        assertFalse(share.isChecked());
        view.findViewById(R.id.analytics_optin).performClick();
        // Both the application flag and the stored preference must read false straight after the
        // click. The preference is read with true as default, so it counts only if the value was
        // really written.
        assertFalse(((GoHarvestApplication) main.getApplication()).isOptOutAnalytics());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(GoHarvestApplication.PREF_ANALYTICS, true));
        view.findViewById(R.id.optin_actionbar_close).performClick();
        // A short advance is enough for the dialog to be removed after its close button is
        // clicked.
        mHost.advance(100);
        assertNull(optIn(main));

        // Closed before its document loads, it fills nothing; turned, it loads the document again.
        PausedExecutorService background = new PausedExecutorService();
        // Background work of AsyncTask now waits in this paused executor until runAll, so the
        // dialog can be closed, and the screen turned, while its document is still loading.
        ShadowPausedAsyncTask.overrideExecutor(background);
        tapRow(main, R.string.analytics_optin);
        mHost.advance(100);
        // This instance is closed before its background load has run, so nothing from its load may
        // fill a view that is already gone.
        optIn(main).getView().findViewById(R.id.optin_actionbar_close).performClick();
        mHost.advance(100);
        tapRow(main, R.string.analytics_optin);
        mHost.advance(100);
        // The second instance is still loading when the screen is turned, so the dialog rebuilt on
        // the new activity has to start or take over the load.
        Activity turned = mHost.rotate();
        // Only now do the queued loads finish. The main-thread part of their results runs in the
        // advance that follows.
        background.runAll();
        mHost.advance(100);
        // The dialog is looked up on the turned activity, not on main, which proves the restored
        // dialog received the document.
        assertTrue(shadowOf((WebView) optIn(turned).getView().findViewById(R.id.optin_webview)).getLastLoadData().data
                .contains(main.getString(R.string.analytics_optin)));
    }

    @Test
    public void optOutFlagIsKeptAcrossARestart() {
        MainActivity main = mHost.startMain(2, 3, 6);
        tapRow(main, R.string.analytics_optin);
        mHost.advance(1000);
        optIn(main).getView().findViewById(R.id.analytics_optin).performClick();
        // Dismissing directly skips the close button, since only the stored choice matters to this
        // test.
        optIn(main).dismiss();
        // The next start: the application is created again and the app launched from its icon.
        GoHarvestApplication application = (GoHarvestApplication) main.getApplication();
        // Calling onCreate again on the same application object re-reads its start-up state from
        // the stored preferences, as on a new process.
        application.onCreate();
        // A second host launches the app as from its icon, instead of going straight to the main
        // screen.
        AppHost next = new AppHost();
        next.launch();
        // The two-second advance lets the launch sequence reach the screen whose drawer is used
        // next.
        Activity again = next.advance(2000);
        tapRow(again, R.string.analytics_optin);
        next.advance(1000);
        // After the restart the checkbox shows checked, so the dialog takes its state from what
        // was stored, not from a default.
        assertTrue(((CheckBox) optIn(again).getView().findViewById(R.id.optin_checkbox)).isChecked());
        assertFalse(application.isOptOutAnalytics());
    }

    @Test
    public void optInOpensFromEachDrawerScreen() {
        Activity screen = mHost.startMain(2, 3, 6);
        // Each pass opens the next screen from the drawer of the screen reached in the pass
        // before, so each screen's own drawer is exercised.
        for (int row : new int[] {R.string.legal, R.string.dealer_locator, R.string.videos, R.string.power_shutdown}) {
            screen = open(screen, row);
            tapRow(screen, R.string.analytics_optin);
            // The opt-in row must not change screens: the host still reports the same activity in
            // front.
            assertTrue(mHost.advance(1000) == screen);
            assertTrue(optIn(screen).getDialog().isShowing());
            // The dialog is dismissed so that the next pass starts without it.
            optIn(screen).dismiss();
        }
    }

    @Test
    public void eachDrawerScreenHasItsDrawerWithItsOwnRowHighlighted() {
        MainActivity main = mHost.startMain(2, 3, 6);
        // The main drawer's row count is the reference that every other screen's drawer must
        // match.
        int rows = navigation(main).getListView().getCount();
        Activity screen = main;
        for (int row : new int[] {R.string.legal, R.string.dealer_locator, R.string.videos, R.string.power_shutdown}) {
            screen = open(screen, row);
            DrawerLayout drawer = screen.findViewById(R.id.main_drawer_layout);
            // Each screen starts with its drawer closed. The drawer opens from the right edge.
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            // The toggle sits in the window's decor view, not in the activity's content, so it is
            // searched from the decor view.
            View toggle = screen.getWindow().getDecorView().findViewById(R.id.drawer_toggle);
            toggle.performClick();
            // Frames are advanced along with the clock so the drawer's open animation can finish
            // and isDrawerOpen turns true.
            mHost.advanceWithFrames(1000);
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            assertEquals(rows, navigation(screen).getListView().getCount());
            assertEquals(screen.getString(row), highlighted(screen));
        }
    }
}
