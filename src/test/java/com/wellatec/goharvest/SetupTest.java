/*
 * Walks the app through launch and machine setup under Robolectric. This covers the disclaimer and
 * analytics opt-in on first start and the setup dialog whose question pages sit in a ViewFlipper.
 * It also covers saving the chosen machine to the default shared preferences, the rules for
 * showing the disclaimer again on later runs, the drawer's machine rows and the configuration
 * screen. Each test builds its own AppHost, clicks views, advances the clock, and takes the
 * activity that advance returns as the current screen. Preferences carry state between runs: tests
 * seed them through AppHost.earlierRun or direct edits, then read SERIES_ID, MODEL_ID, CROP_ID and
 * LAST_UPDATED back.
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
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellatec.goharvest.activity.FirstTimeMachineConfigurationActivity;
import com.wellatec.goharvest.activity.MachineConfigurationActivity;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.activity.SplashActivity;
import com.wellatec.goharvest.fragment.AnalyticsOptInDialogFragment;
import com.wellatec.goharvest.fragment.DisclaimerDialogFragment;
import com.wellatec.goharvest.loader.MainNavigationItemLoader;
import com.wellatec.goharvest.model.ContextNoteLocationModel;
import com.wellatec.goharvest.view.SetupCompletePage;
import com.wellatec.goharvest.view.SetupQuestionPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * A day in milliseconds, 86,400,000, used as the tolerance and step for the reminder time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void firstStartDisclaimerThenOptInOpensSetup() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        // Two seconds gives the splash time to show the disclaimer dialog.
        host.advance(2000);
        DialogFragment disclaimer = (DialogFragment) splash.getFragmentManager()
                .findFragmentByTag(DisclaimerDialogFragment.class.getName());
        disclaimer.getDialog().findViewById(R.id.accept).performClick();
        host.advance(500);
        // Accepting removes the disclaimer, and the opt-in follows under the tag analytics_frag.
        assertFalse(disclaimer.isAdded());
        DialogFragment optIn = (DialogFragment) splash.getFragmentManager().findFragmentByTag("analytics_frag");
        assertEquals(splash.getString(R.string.setup_optin_title),
                ((TextView) optIn.getDialog().findViewById(R.id.title)).getText().toString());
        // Turned while the opt-in shows, the splash keeps it and waits for the answer.
        splash.recreate();
        // After recreate, the splash that advance returns is a new instance, so the dialog is
        // looked up again on it.
        splash = host.advance(2000);
        assertTrue(splash instanceof SplashActivity);
        optIn = (DialogFragment) splash.getFragmentManager().findFragmentByTag("analytics_frag");
        optIn.getDialog().findViewById(R.id.button_yes).performClick();
        Activity setup = host.advance(2000);
        // Yes turns analytics on in GoogleAnalytics and in the stored preference.
        assertFalse(GoogleAnalytics.getInstance(setup).getAppOptOut());
        // The read uses a default of true, so seeing false means the tap wrote the preference.
        assertFalse(prefs().getBoolean(GoHarvestApplication.PREF_ANALYTICS, true));
        assertTrue(setup instanceof FirstTimeMachineConfigurationActivity);
        // Not now closes the setup questions.
        flipper(host).getCurrentView().findViewById(R.id.not_now).performClick();
        host.advance(500);
        assertNull(setupDialog(host));
    }

    @Test
    public void firstTimeSetupAsksSeriesModelCropAndSaves() {
        // With no saved machine, the launch goes straight to setup without the disclaimer.
        laterRunWithoutSeries();
        AppHost host = new AppHost();
        host.launch();
        Activity setup = host.advance(2000);
        ViewFlipper flipper = flipper(host);
        assertEquals(0, flipper.getDisplayedChild());
        // The first page asks whether to specify a machine, and yes moves on to the series
        // question.
        flipper.getCurrentView().findViewById(R.id.yes_specify).performClick();

        assertEquals(Arrays.asList("S Series", "T Series", "W Series"), answers(host, flipper));
        assertEquals(setup.getString(R.string.setup_question_series), text(flipper, R.id.question_label));
        assertEquals("Step 1 of 3", text(flipper, R.id.progress_indicator));
        // Index 1 is T Series, which leads to its three models as step 2.
        pick(host, flipper, 1);
        assertEquals(Arrays.asList("T550/T560 (MY12-15)", "T660/T670 (MY12-15)", "T660/T670 (MY16 and later)"),
                answers(host, flipper));
        assertEquals("Step 2 of 3", text(flipper, R.id.progress_indicator));
        // Previous goes back to the series, Next comes back to the models of the chosen series.
        flipper.getCurrentView().findViewById(R.id.previous_question_button).performClick();
        host.advance(500);
        assertEquals("Step 1 of 3", text(flipper, R.id.progress_indicator));
        flipper.getCurrentView().findViewById(R.id.next_question_button).performClick();
        host.advance(500);
        assertEquals(3, answers(host, flipper).size());
        pick(host, flipper, 0);
        assertEquals(Arrays.asList("Wheat", "Barley", "Canola", "Soybeans", "Corn"), answers(host, flipper));
        assertEquals("Step 3 of 3", text(flipper, R.id.progress_indicator));
        ListView crops = flipper.getCurrentView().findViewById(R.id.answer_list);
        // Crop rows carry an image as well as text.
        assertNotNull(((ImageView) crops.getChildAt(0).findViewById(R.id.answer_image)).getDrawable());
        pick(host, flipper, 1);

        // The summary, then Reset asks again from the series question.
        assertTrue(flipper.getCurrentView() instanceof SetupCompletePage);
        assertTrue(texts(flipper.getCurrentView()).containsAll(Arrays.asList("T Series", "T550/T560 (MY12-15)", "Barley")));
        // Reset returns to step 1.
        flipper.getCurrentView().findViewById(R.id.reset_button).performClick();
        host.advance(500);
        assertEquals("Step 1 of 3", text(flipper, R.id.progress_indicator));
        ListView series = flipper.getCurrentView().findViewById(R.id.answer_list);
        // No series row has a ColorDrawable background, which shows the earlier pick is no longer
        // marked.
        for (int i = 0; i < series.getCount(); i++) {
            assertFalse(series.getAdapter().getView(i, null, series).getBackground() instanceof ColorDrawable);
        }
        // Index 2 is W Series, with its two models.
        pick(host, flipper, 2);
        assertEquals(Arrays.asList("W540/W550 (MY12-15)", "W650/W660"), answers(host, flipper));
        pick(host, flipper, 1);
        pick(host, flipper, 3);
        List<String> summary = texts(flipper.getCurrentView());
        assertTrue(summary.containsAll(Arrays.asList("W Series", "W650/W660", "Corn")));
        // Barley from the first pass is gone from the summary.
        assertFalse(summary.contains("Barley"));

        // Taken before the tap, so LAST_UPDATED can be checked as not older than the save.
        long before = System.currentTimeMillis();
        flipper.getCurrentView().findViewById(R.id.okay_button).performClick();
        // The saved ids are not the picked positions 2, 1 and 3, so the dialog stores each
        // answer's own id.
        assertEquals(3, prefs().getInt("SERIES_ID", 0));
        assertEquals(7, prefs().getInt("MODEL_ID", 0));
        assertEquals(6, prefs().getInt("CROP_ID", 0));
        assertTrue(prefs().getLong("LAST_UPDATED", 0) >= before);
        assertTrue(host.advance(2000) instanceof MainActivity);
    }

    @Test
    public void s430LeavesOutSunflowerAndSorghumAndShowsTheS400Image() {
        laterRunWithoutSeries();
        AppHost host = new AppHost();
        host.launch();
        host.advance(2000);
        ViewFlipper flipper = flipper(host);
        flipper.getCurrentView().findViewById(R.id.yes_specify).performClick();
        pick(host, flipper, 0);
        // The S series lists two models.
        assertEquals(Arrays.asList("S430", "S680"), answers(host, flipper));
        pick(host, flipper, 1);
        // The second model offers seven crops.
        assertEquals(7, answers(host, flipper).size());
        flipper.getCurrentView().findViewById(R.id.previous_question_button).performClick();
        host.advance(500);
        // Going back and picking the first model gives the shorter list of five crops.
        pick(host, flipper, 0);
        assertEquals(Arrays.asList("Wheat", "Barley", "Canola", "Soybeans", "Corn"), answers(host, flipper));
        // Index 4 is Corn.
        pick(host, flipper, 4);

        ImageView image = findImage(flipper.getCurrentView());
        // Robolectric's shadow records which resource a drawable was created from, so the image is
        // checked by resource id.
        assertEquals(R.drawable.s_400_series, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The summary listens once for the model however often it was set, and not once it is gone.
        Map<?, List<?>> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host.current()), "mReceivers");
        assertEquals(1, receivers.values().stream().mapToInt(List::size).sum());
        flipper.getCurrentView().findViewById(R.id.okay_button).performClick();
        // Okay saves the model and crop for this choice.
        assertEquals(1, prefs().getInt("MODEL_ID", 0));
        assertEquals(6, prefs().getInt("CROP_ID", 0));
        host.advance(2000);
        // The live map is empty once the screen has closed, so the receiver was unregistered.
        assertTrue(receivers.isEmpty());
    }

    @Test
    public void laterStartSkipsTheDisclaimerUntilNewVersionOr14Days() {
        laterRunWithoutSeries();
        AppHost host = new AppHost();
        Activity splash = host.launch();
        // A later run that passed the disclaimer goes straight to setup without showing it.
        assertTrue(host.advance(2000) instanceof FirstTimeMachineConfigurationActivity);
        assertNull(disclaimer(splash));

        // Seeds an earlier run stored under version 2.4.0. A different stored version brings the
        // disclaimer back and is then replaced by BuildConfig.VERSION_NAME.
        AppHost.earlierRun(2, 3, 6);
        prefs().edit().putString("version_code", "2.4.0").commit();
        host = new AppHost();
        splash = host.launch();
        host.advance(2000);
        assertNotNull(disclaimer(splash));
        assertEquals(BuildConfig.VERSION_NAME, prefs().getString("version_code", null));
        long next = prefs().getLong("disclaimer_reminder_time", 0);
        // The next reminder is set about 14 days ahead, within one day either way.
        assertTrue(Math.abs(next - System.currentTimeMillis() - 14 * DAY) < DAY);

        // Moves the reminder to about one day from now, still in the future, so the next launch
        // skips the disclaimer.
        prefs().edit().putLong("disclaimer_reminder_time", next - 14 * DAY + DAY).commit();
        host = new AppHost();
        splash = host.launch();
        assertTrue(host.advance(2000) instanceof MainActivity);
        assertNull(disclaimer(splash));

        // A reminder one second in the past brings the disclaimer back.
        prefs().edit().putLong("disclaimer_reminder_time", System.currentTimeMillis() - 1000).commit();
        host = new AppHost();
        splash = host.launch();
        host.advance(2000);
        assertNotNull(disclaimer(splash));
    }

    @Test
    public void drawerRowsShowTheMachineAndOpenSetup() {
        AppHost host = new AppHost();
        // The drawer reads this machine back as S Series, S430, Canola.
        Activity main = host.startMain(1, 1, 3);
        ListView drawer = drawer(host);
        assertShows(host, main, "Rotor speed");
        assertDrawerShows(host, "S Series", "S430", "Canola");

        // Tapping the Model row opens the first-time setup.
        drawer.performItemClick(null, MainNavigationItemLoader.INDEX_MODEL, MainNavigationItemLoader.INDEX_MODEL);
        Activity setup = host.advance(2000);
        assertTrue(setup instanceof FirstTimeMachineConfigurationActivity);
        ViewFlipper flipper = flipper(host);
        flipper.getCurrentView().findViewById(R.id.yes_specify).performClick();
        pick(host, flipper, 2);
        pick(host, flipper, 1);
        pick(host, flipper, 1);
        flipper.getCurrentView().findViewById(R.id.okay_button).performClick();
        // Okay in setup leads to a new main activity, which shows the new machine.
        Activity newMain = host.advance(2000);
        assertTrue(newMain instanceof MainActivity);
        assertDrawerShows(host, "W Series", "W650/W660", "Barley");
        // The main pages reload for the new series: the threshing text appears and the rotor text
        // is gone.
        assertShows(host, newMain, "Threshing cylinder speed");
        List<String> page = texts(newMain.getWindow().getDecorView());
        assertTrue(page.contains("850 rpm"));
        assertFalse(page.contains("Rotor speed"));
    }

    @Test
    public void machineConfigurationStartsOnTheSavedChoiceAndUpdates() {
        AppHost host = new AppHost();
        Activity main = host.startMain(2, 4, 3);
        // Opens the configuration screen through the context-location entry point with the
        // machine-configuration key.
        ContextNoteLocationModel.startContextLocationActivity(main,
                ContextNoteLocationModel.MACHINE_CONFIGURATION_CONTEXT_KEY, 0);
        Activity config = host.advance(2000);
        assertTrue(config instanceof MachineConfigurationActivity);
        Button save = config.findViewById(R.id.save_button);
        // Save becomes enabled once the screen is ready, so the wait also lets the pagers settle.
        host.waitFor(save::isEnabled);
        assertTrue(save.isEnabled());
        ViewPager series = pager(config, R.id.series_pager_spinner);
        ViewPager models = pager(config, R.id.model_pager_spinner);
        ViewPager crops = pager(config, R.id.crop_pager_spinner);
        // Each pager starts on the saved choice: the machine from startMain(2, 4, 3) shows at
        // positions 1, 1 and 2.
        assertEquals(1, series.getCurrentItem());
        assertEquals(1, models.getCurrentItem());
        assertEquals(2, crops.getCurrentItem());
        // The pages beside the chosen one are there too.
        assertTrue(texts(series).containsAll(Arrays.asList("S Series", "T Series", "W Series")));
        assertEquals(5, crops.getChildCount());

        // Switching series reloads the models and crops, with the model and crop positions now at
        // 1 and 3 in the new lists.
        series.setCurrentItem(0);
        host.advance(1000);
        assertEquals(2, models.getAdapter().getCount());
        assertEquals(7, crops.getAdapter().getCount());
        assertEquals(1, models.getCurrentItem());
        assertEquals(3, crops.getCurrentItem());
        // Position 6 is the last of the seven crops.
        crops.setCurrentItem(6);
        host.advance(1000);
        // Turned with the drawer open, the screen keeps the drawer open and the choice.
        config.getWindow().getDecorView().findViewById(R.id.drawer_toggle).performClick();
        // Uses the frame-driving advance so the drawer opens fully before recreate.
        host.advanceWithFrames(1000);
        config.recreate();
        config = host.advance(1000);
        save = config.findViewById(R.id.save_button);
        host.waitFor(save::isEnabled);
        assertTrue(((DrawerLayout) config.findViewById(R.id.main_drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        assertEquals(6, pager(config, R.id.crop_pager_spinner).getCurrentItem());
        // The drawer's opt-in row shows the opt-in over this screen.
        DrawerScreensTest.tapRow(config, R.string.analytics_optin);
        // The opt-in is a dialog over the same activity, not a new screen.
        assertTrue(host.advance(1000) == config);
        DialogFragment optIn = (DialogFragment) config.getFragmentManager()
                .findFragmentByTag(AnalyticsOptInDialogFragment.class.getCanonicalName());
        assertTrue(optIn.getDialog().isShowing());
        // Waits until the opt-in web view has been given content to load.
        host.waitFor(() -> shadowOf((WebView) optIn.getView().findViewById(R.id.optin_webview)).getLastLoadData() != null);

        assertEquals("UPDATE DATA", save.getText().toString());
        long before = System.currentTimeMillis();
        save.performClick();
        // The preferences are read right after the click, so save has already written them when
        // the screen starts finishing.
        assertTrue(config.isFinishing());
        assertEquals(1, prefs().getInt("SERIES_ID", 0));
        assertEquals(2, prefs().getInt("MODEL_ID", 0));
        assertEquals(7, prefs().getInt("CROP_ID", 0));
        assertTrue(prefs().getLong("LAST_UPDATED", 0) >= before);
        // Back on the main screen below it, which shows the new machine.
        assertTrue(host.advance(1000) == main);
        assertDrawerShows(host, "S Series", "S680", "Sorghum");
        assertShows(host, main, "Rotor speed");
    }

    /** Leaves the preferences as an earlier run that passed the disclaimer and opt-in but saved no machine. */
    private static void laterRunWithoutSeries() {
        // Seeds zero ids, then removes the keys outright, so later reads get their defaults rather
        // than 0.
        AppHost.earlierRun(0, 0, 0);
        prefs().edit().remove("SERIES_ID").remove("MODEL_ID").remove("CROP_ID").remove("LAST_UPDATED").commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static DialogFragment disclaimer(Activity splash) {
        return (DialogFragment) splash.getFragmentManager().findFragmentByTag(DisclaimerDialogFragment.class.getName());
    }

    /** The main screen's pages show the text, once their loaders have delivered. */
    private static void assertShows(AppHost host, Activity main, String text) {
        host.waitFor(() -> texts(main.getWindow().getDecorView()).contains(text));
        // Asserts again because the host's wait result is ignored here. The text doubles as the
        // failure message.
        assertTrue(text, texts(main.getWindow().getDecorView()).contains(text));
    }

    private static DialogFragment setupDialog(AppHost host) {
        // The setup dialog lives in the framework fragment manager under this tag, not in the
        // support manager.
        return (DialogFragment) host.current().getFragmentManager().findFragmentByTag("implementdialog");
    }

    private static ViewFlipper flipper(AppHost host) {
        // Waits for both the fragment and its Dialog, since the views can only be found once the
        // Dialog exists.
        host.waitFor(() -> setupDialog(host) != null && setupDialog(host).getDialog() != null);
        assertNotNull("setup dialog", setupDialog(host));
        return setupDialog(host).getDialog().findViewById(R.id.question_pages);
    }

    private static String text(ViewFlipper flipper, int id) {
        return ((TextView) flipper.getCurrentView().findViewById(id)).getText().toString();
    }

    /** The answers the shown question page lists, as its rows show them. */
    private static List<String> answers(AppHost host, ViewFlipper flipper) {
        // Advances first so the page's list is filled before it is read.
        host.advance(500);
        ListView list = ((SetupQuestionPage) flipper.getCurrentView()).findViewById(R.id.answer_list);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter rather than taken from the ListView's children,
            // so rows off screen are included too.
            View row = list.getAdapter().getView(i, null, list);
            answers.add(((TextView) row.findViewById(R.id.answer_text)).getText().toString());
        }
        return answers;
    }

    private static void pick(AppHost host, ViewFlipper flipper, int index) {
        host.advance(500);
        ListView list = flipper.getCurrentView().findViewById(R.id.answer_list);
        // getChildAt indexes the laid-out children, so the picked row is expected to be on screen.
        list.performItemClick(list.getChildAt(index), index, index);
        host.advance(500);
    }

    private static ListView drawer(AppHost host) {
        FragmentActivity main = (FragmentActivity) host.current();
        ListView drawer = ((ListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment)).getListView();
        // Waits until getCount exceeds INDEX_CROP, so getView at that index is in range.
        host.waitFor(() -> drawer.getAdapter() != null && drawer.getCount() > MainNavigationItemLoader.INDEX_CROP);
        assertNotNull("drawer rows", drawer.getAdapter());
        return drawer;
    }

    /** The drawer's Series, Model and Crop rows, once its loader has delivered them. */
    private static void assertDrawerShows(AppHost host, String... selections) {
        ListView drawer = drawer(host);
        host.waitFor(() -> drawerSelections(drawer).equals(Arrays.asList(selections)));
        assertEquals(Arrays.asList(selections), drawerSelections(drawer));
    }

    private static List<String> drawerSelections(ListView drawer) {
        List<String> selections = new ArrayList<>();
        // The order of the three indexes sets the order of the returned list, which the asserts
        // compare with the selections given.
        for (int index : new int[]{MainNavigationItemLoader.INDEX_SERIES, MainNavigationItemLoader.INDEX_MODEL,
                MainNavigationItemLoader.INDEX_CROP}) {
            View row = drawer.getAdapter().getView(index, null, drawer);
            selections.add(((TextView) row.findViewById(R.id.selection_text_view)).getText().toString());
        }
        return selections;
    }

    private static ViewPager pager(Activity config, int spinnerId) {
        // Each spinner wraps a container whose first child is the ViewPager.
        ViewGroup container = config.findViewById(spinnerId).findViewById(R.id.pager_container);
        return (ViewPager) container.getChildAt(0);
    }

    /**
     * Searches depth first and returns the first ImageView found, or null if there is none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in depth-first order. Button extends TextView, so button
     * labels are included.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
