/*
 * Drives the Performance page of the running app under Robolectric and checks how its
 * troubleshooting steps unfold, then parses step JSON directly to check each step type alone. Each
 * screen test starts with open(), then taps a view and advances the host's clock so the work the
 * tap posted runs before anything is asserted. The shared state is mHost and mActivity. mActivity
 * is replaced after a rotation. depth() counts the Performance fragment's child back stack, so
 * main is 0 and each pushed sub-screen adds one. The parsing tests put a Recorder in place of the
 * screen and compare the calls each tapped toggle makes.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellatec.goharvest.fragment.PerformanceCheckFragment;
import com.wellatec.goharvest.fragment.PerformanceCheckMainFragment;
import com.wellatec.goharvest.fragment.PerformanceCheckSubFragment;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.DefaultPerformanceStep;
import com.wellatec.goharvest.vo.DisplayMessageStep;
import com.wellatec.goharvest.vo.JumpToMainStep;
import com.wellatec.goharvest.vo.JumpToStepStep;
import com.wellatec.goharvest.vo.PerformActionStep;
import com.wellatec.goharvest.vo.PerformanceStep;
import com.wellatec.goharvest.vo.ProcessNextStepListener;
import com.wellatec.goharvest.vo.SensorQuestionStep;
import com.wellatec.goharvest.vo.YesNoQuestionStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PerformanceCheckTest {

    /**
     * JUnit creates a new test object for each test method, so every test gets its own host.
     */
    private final AppHost mHost = new AppHost();
    /**
     * Reassigned from rotate(), because views must be looked up on the activity the host hands
     * back from then on.
     */
    private Activity mActivity;

    /** Starts the app after an earlier run with a T-series machine and opens the Performance page. */
    private void open() {
        mActivity = mHost.startMain(2, 3, 6);
        tapPerformanceTab();
        // Both conditions must hold: the main sub-screen is resumed and the separator button is
        // enabled, so later section taps land on a screen that can respond.
        waitFor(() -> onMain() && mActivity.findViewById(R.id.separator_button).isEnabled());
    }

    private void tapPerformanceTab() {
        // The indicator's first child is the strip of tabs, and index 3 of that strip is the tab
        // this helper treats as Performance. A change in tab order would break every test here.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.main_content_tab_page_indicator)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        // Half a second lets the work the click posted run before the caller looks at the page.
        mHost.advance(500);
    }

    /** The loaders read on a background thread, so real time passes along with the clock. */
    private void waitFor(BooleanSupplier condition) {
        // Fails at once if the host gives up before the condition holds, rather than letting later
        // asserts fail on stale views.
        assertTrue(mHost.waitFor(condition));
    }

    /**
     * Returns the first PerformanceCheckFragment among the activity's support fragments, or null.
     * Callers use the result directly, so they assume the page is already open.
     */
    private PerformanceCheckFragment performance() {
        for (Fragment fragment : ((FragmentActivity) mActivity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PerformanceCheckFragment) {
                return (PerformanceCheckFragment) fragment;
            }
        }
        return null;
    }

    private int depth() {
        // Zero on the main screen. Opening a section from main gives 1, and each jump to a step
        // adds one more.
        return performance().getChildFragmentManager().getBackStackEntryCount();
    }

    private boolean onMain() {
        Fragment shown = performance().getChildFragmentManager().findFragmentById(R.id.fragment_container_frame_layout);
        // Requires the fragment to be resumed, not just present in the container, so waits end
        // only once it is actually running.
        return shown instanceof PerformanceCheckMainFragment && shown.isResumed();
    }

    private ViewGroup rows() {
        // Can be null while no sub-screen is shown, which is why waitForRows checks for null
        // first.
        return mActivity.findViewById(R.id.step_container);
    }

    /** Taps a section button and waits for its first step. */
    private void section(int buttonId) {
        mActivity.findViewById(buttonId).performClick();
        waitForRows(1);
    }

    private void waitForRows(int count) {
        // Matches an exact count rather than a minimum, so the wait also fails if extra rows are
        // added or old ones remain.
        waitFor(() -> rows() != null && rows().isShown() && rows().getChildCount() == count);
    }

    /** The text of a row: its question, instruction or message. */
    private String row(int index) {
        // Assumes each row is a ViewGroup whose first child is the TextView holding the step's
        // text.
        return ((TextView) ((ViewGroup) rows().getChildAt(index)).getChildAt(0)).getText().toString();
    }

    private void tap(int index, int toggleId) {
        // The toggle is looked up inside that row only, since rows of the same type reuse the same
        // toggle ids.
        rows().getChildAt(index).findViewById(toggleId).performClick();
        mHost.advance(500);
    }

    private String string(int id) {
        return mActivity.getString(id);
    }

    private Toolbar actionBar() {
        // The app-compat action bar is found in the decor view by the library's own id.
        return mActivity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
    }

    private void up() {
        Toolbar toolbar = actionBar();
        // Clicks each ImageButton child, which is how the toolbar shows its Up arrow, without
        // depending on the arrow's position.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        mHost.advance(500);
    }

    @Test
    public void eachSectionButtonOpensItsFirstStep() {
        open();
        // The two arrays are parallel: the i-th button must open a screen whose first row is the
        // i-th question.
        int[] buttons = {R.id.separator_button, R.id.shoe_button, R.id.tailings_button, R.id.tank_button};
        int[] questions = {R.string.pc_q_unthreshed, R.string.pc_q_shoe_loss_monitor, R.string.pc_q_tailings_content, R.string.pc_q_tank_sample};
        for (int i = 0; i < buttons.length; i++) {
            section(buttons[i]);
            assertEquals(string(questions[i]), row(0));
            assertEquals(1, depth());
            // Back from a first-level sub-screen returns to main, so each pass of the loop starts
            // at depth 0.
            mActivity.onBackPressed();
            waitFor(this::onMain);
        }
    }

    @Test
    public void yesNoAddsItsBranchAndAChangedAnswerReplacesTheRest() {
        open();
        section(R.id.separator_button);
        // Yes on the unthreshed question adds exactly one row, the close-concave action.
        tap(0, R.id.yes_toggle_button);
        assertEquals(2, rows().getChildCount());
        assertEquals(string(R.string.pc_a_close_concave), row(1));
        // Marking the action done adds its follow-on step as a third row.
        tap(1, R.id.did_this_toggle_button);
        assertEquals(3, rows().getChildCount());
        // The device turns: the answers come back, and the step done cannot be done again.
        mActivity = mHost.rotate();
        // After rotation the rows are rebuilt, so the same three rows must come back before the
        // toggles are checked.
        waitForRows(3);
        assertTrue(((ToggleButton) rows().getChildAt(0).findViewById(R.id.yes_toggle_button)).isChecked());
        ToggleButton didThis = rows().getChildAt(1).findViewById(R.id.did_this_toggle_button);
        assertTrue(didThis.isChecked());
        assertFalse(didThis.isEnabled());
        // Changing the first answer to No removes both later rows and puts the No branch in their
        // place, 3 rows down to 2.
        tap(0, R.id.no_toggle_button);
        assertEquals(2, rows().getChildCount());
        assertEquals(string(R.string.pc_q_separator_loss_walker), row(1));
        // Yes is unchecked once No is chosen, so a question holds a single answer.
        assertFalse(((ToggleButton) rows().getChildAt(0).findViewById(R.id.yes_toggle_button)).isChecked());
    }

    @Test
    public void sensorQuestionOptionsAreTitledFromTheDataAndLeadToTheirSteps() {
        open();
        section(R.id.shoe_button);
        ToggleButton one = rows().getChildAt(0).findViewById(R.id.option_one_toggle_button);
        ToggleButton two = rows().getChildAt(0).findViewById(R.id.option_two_toggle_button);
        // The option titles are the strings named by the step data, checked against string
        // resources rather than the layout's text.
        assertEquals(string(R.string.pc_o_higher), one.getText().toString());
        assertEquals(string(R.string.pc_o_normal), two.getText().toString());
        tap(0, R.id.option_one_toggle_button);
        assertEquals(string(R.string.pc_a_increase_fan), row(1));
        // Switching to option two replaces option one's follow-on row instead of adding another,
        // so the count stays at 2.
        tap(0, R.id.option_two_toggle_button);
        assertEquals(2, rows().getChildCount());
        assertEquals(string(R.string.pc_m_shoe_ok), row(1));
    }

    @Test
    public void performActionAndDisplayMessageLeadToTheirCompletedStep() {
        open();
        section(R.id.separator_button);
        tap(0, R.id.yes_toggle_button);
        tap(1, R.id.did_this_toggle_button);
        // Yes and did-this on the separator lead to the grain-damage question as the third row.
        assertEquals(string(R.string.pc_q_grain_damage), row(2));
        // Separator, No, Yes, did this: jumps to the message of step 1, whose toggle leads on to
        // step 2.
        tap(0, R.id.no_toggle_button);
        tap(1, R.id.yes_toggle_button);
        tap(2, R.id.did_this_toggle_button);
        // The jump pushes a sub-screen, so depth goes from 1 to 2 and the new screen starts with
        // only its message row.
        waitFor(() -> depth() == 2);
        waitForRows(1);
        assertEquals(string(R.string.pc_m_recheck_separator), row(0));
        ToggleButton checked = rows().getChildAt(0).findViewById(R.id.text_toggle_button);
        // The message row's toggle is labelled with the text named in the step, here the checked
        // text.
        assertEquals(string(R.string.pc_text_checked), checked.getText().toString());
        tap(0, R.id.text_toggle_button);
        // Tapping that toggle leads to a further jump, which pushes depth 3 with the shoe-loss
        // question first.
        waitFor(() -> depth() == 3);
        waitForRows(1);
        assertEquals(string(R.string.pc_q_shoe_loss_monitor), row(0));
        // Back to the first screen shows the answers as given, No then Yes, each row its own.
        mActivity.onBackPressed();
        waitFor(() -> depth() == 2);
        mActivity.onBackPressed();
        waitFor(() -> depth() == 1);
        // The first screen keeps all three rows across two pops, so answers survive on the back
        // stack.
        waitForRows(3);
        assertEquals(string(R.string.pc_q_unthreshed), row(0));
        assertEquals(string(R.string.pc_q_separator_loss_walker), row(1));
        assertEquals(string(R.string.pc_a_slow_down), row(2));
        assertFalse(((ToggleButton) rows().getChildAt(0).findViewById(R.id.yes_toggle_button)).isChecked());
        assertTrue(((ToggleButton) rows().getChildAt(0).findViewById(R.id.no_toggle_button)).isChecked());
        assertTrue(((ToggleButton) rows().getChildAt(1).findViewById(R.id.yes_toggle_button)).isChecked());
    }

    @Test
    public void jumpToStepOpensANewSubScreenOnTheBackStack() {
        open();
        section(R.id.tank_button);
        // Option one on the tank sample gives the clean-sample action, and marking it done jumps
        // to another step.
        tap(0, R.id.option_one_toggle_button);
        tap(1, R.id.did_this_toggle_button);
        waitFor(() -> depth() == 2);
        waitForRows(1);
        assertEquals(string(R.string.pc_q_shoe_loss_monitor), row(0));
        mActivity.onBackPressed();
        waitFor(() -> depth() == 1);
        // Back restores both rows of the tank screen as they were before the jump.
        waitForRows(2);
        assertEquals(string(R.string.pc_q_tank_sample), row(0));
        assertEquals(string(R.string.pc_a_clean_sample), row(1));
    }

    @Test
    public void jumpToMainReturnsToTheMainScreenFromAnyDepth() {
        open();
        // main -> tank -> shoe, then the shoe's message jumps to main.
        section(R.id.tank_button);
        tap(0, R.id.option_one_toggle_button);
        tap(1, R.id.did_this_toggle_button);
        waitFor(() -> depth() == 2);
        waitForRows(1);
        tap(0, R.id.option_two_toggle_button);
        tap(1, R.id.text_toggle_button);
        // Jump to main pops every sub-screen at once, taking depth from 2 to 0.
        waitFor(this::onMain);
        assertEquals(0, depth());
        assertNull(actionBar().getNavigationIcon());
        // The main screen then works as before: a section and back to main.
        section(R.id.shoe_button);
        mActivity.onBackPressed();
        waitFor(this::onMain);
        // A section opened after a jump to main must still go back to main without finishing the
        // activity.
        assertFalse(mActivity.isFinishing());

        section(R.id.separator_button);
        // Tapping the Performance tab while a section is open also returns to main.
        tapPerformanceTab();
        waitFor(this::onMain);

        section(R.id.separator_button);
        // Choosing Performance in the drawer from inside a section is a third way back to main.
        ListView drawer = mActivity.findViewById(R.id.navigation_fragment);
        waitFor(() -> drawer.getAdapter() != null);
        // Rows are matched by their title text, not by position, and rows without a title view are
        // skipped.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            TextView title = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title_text_view);
            if (title != null && title.getText().toString().equals(string(R.string.performance))) {
                drawer.performItemClick(null, i, i);
            }
        }
        mHost.advance(500);
        waitFor(this::onMain);
        assertEquals(0, depth());
    }

    @Test
    public void backAndUpLeaveASubScreenForTheOneBefore() {
        open();
        // No Up arrow on main. One appears once a sub-screen is pushed.
        assertNull(actionBar().getNavigationIcon());
        section(R.id.tank_button);
        assertNotNull(actionBar().getNavigationIcon());
        LoaderManager manager = ((FragmentActivity) mActivity).getSupportLoaderManager();
        // Keeps loader 1000 and the sub-screen's loader, whose id is 1100 plus its step, so they
        // can be checked after the screens are gone.
        List<Loader<?>> loaders = Arrays.asList(manager.getLoader(1000), manager.getLoader(1100
                + ((PerformanceCheckSubFragment) performance().getChildFragmentManager()
                .findFragmentById(R.id.fragment_container_frame_layout)).getStep()));
        tap(0, R.id.option_one_toggle_button);
        tap(1, R.id.did_this_toggle_button);
        waitFor(() -> depth() == 2);
        mActivity.onBackPressed();
        waitFor(() -> depth() == 1);
        waitForRows(2);
        assertEquals(string(R.string.pc_q_tank_sample), row(0));
        // Up from a first-level sub-screen goes straight to main.
        up();
        waitFor(this::onMain);
        assertNull(actionBar().getNavigationIcon());
        mActivity.onBackPressed();
        // Back on main leaves the page, so the activity finishes.
        assertTrue(mActivity.isFinishing());
        // Once the screens are closed, their loaders no longer follow the machine.
        mHost.advance(300);
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("SERIES_ID", 1).commit();
        for (Loader<?> loader : loaders) {
            // takeContentChanged reports and clears a loader's pending-change flag, so false means
            // no change reached it.
            assertFalse(loader.takeContentChanged());
        }
    }

    @Test
    public void aChangeOfMachineReloadsTheSteps() {
        open();
        section(R.id.separator_button);
        // Keeps the first row's view so a rebuilt list can be told apart from the old one.
        View shown = rows().getChildAt(0);
        // A different machine is written together with a new LAST_UPDATED value.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("SERIES_ID", 1)
                .putInt("MODEL_ID", 2).putInt("CROP_ID", 6).putLong("LAST_UPDATED", 2).commit();
        mHost.advance(500);
        // Compares view identity rather than text, so the wait ends on the rebuild itself even if
        // the first question reads the same.
        waitFor(() -> rows().getChildAt(0) != shown);
        tap(0, R.id.no_toggle_button);
        // For the new machine the No branch leads to the rotor question instead of the walker
        // question.
        assertEquals(string(R.string.pc_q_separator_loss_rotor), row(1));
    }

    /** Records what a step asks of the screen. */
    private static class Recorder implements ProcessNextStepListener {
        final List<Object> mCalls = new ArrayList<>();

        @Override
        public void addNextStep(int index, PerformanceStep nextStep) {
            mCalls.add(index);
            mCalls.add(nextStep);
        }

        @Override
        public void jumpToStep(int index, int stepToJumpTo) {
            mCalls.add(index);
            mCalls.add("step " + stepToJumpTo);
        }

        @Override
        public void jumpToMain() {
            mCalls.add("main");
        }
    }

    private static PerformanceStep parse(String json) throws Exception {
        // Single quotes in the test strings become double quotes, so the JSON can be written in
        // Java literals without escapes. The type field selects the parsed subclass.
        return new ObjectMapper().readValue(json.replace('\'', '"'), PerformanceStep.class);
    }

    @Test
    public void everyStepTypeParsesByItsType() throws Exception {
        assertTrue(parse("{'type':'YesNoQuestion','question':'pc_q_unthreshed','yes':{'type':'JumpToMain'},'no':{'type':'JumpToMain'}}") instanceof YesNoQuestionStep);
        assertTrue(parse("{'type':'SensorQuestion','question':'q','option1':{'title':'a','selected':{'type':'JumpToMain'}}}") instanceof SensorQuestionStep);
        assertTrue(parse("{'type':'PerformAction','instruction':'i','completed':{'type':'JumpToMain'}}") instanceof PerformActionStep);
        assertTrue(parse("{'type':'DisplayMessage','message':'m','text':'t','completed':{'type':'JumpToMain'}}") instanceof DisplayMessageStep);
        assertEquals(3, ((JumpToStepStep) parse("{'type':'JumpToStep','step':3}")).step);
        assertTrue(parse("{'type':'JumpToMain'}") instanceof JumpToMainStep);
        // An unknown type falls back to DefaultPerformanceStep instead of failing the parse.
        PerformanceStep unknown = parse("{'type':'Unheard'}");
        assertTrue(unknown instanceof DefaultPerformanceStep);
        Recorder recorder = new Recorder();
        // The fallback step makes no calls when executed and has no row layout, reported as -1.
        unknown.executeAction(2, recorder);
        assertTrue(recorder.mCalls.isEmpty());
        assertEquals(-1, unknown.getRowLayoutResourceId());
    }

    @Test
    public void eachStepRowReportsItsNextStep() throws Exception {
        ResourceRetriever retriever = new ResourceRetriever(RuntimeEnvironment.getApplication());
        PerformanceStep yesNo = parse("{'type':'YesNoQuestion','question':'pc_q_unthreshed','yes':{'type':'JumpToStep','step':4},'no':{'type':'JumpToMain'}}");
        // The row index 7 given to populateView comes back with each call, and a jump records its
        // target as "step 4".
        assertEquals(List.of(7, "step 4"), tapRow(yesNo, retriever, R.id.yes_toggle_button));
        assertEquals(List.of("main"), tapRow(yesNo, retriever, R.id.no_toggle_button));
        SensorQuestionStep sensor = (SensorQuestionStep) parse("{'type':'SensorQuestion','question':'pc_q_tank_sample',"
                + "'option1':{'title':'pc_o_dirty','selected':{'type':'PerformAction','instruction':'pc_a_clean_sample','completed':{'type':'JumpToMain'}}},"
                + "'option2':{'title':'pc_o_clean','selected':{'type':'JumpToStep','step':1}}}");
        // A selected step that is itself a row is passed on through addNextStep, so the record is
        // the index and the parsed step object itself.
        assertEquals(List.of(7, sensor.option1.selected), tapRow(sensor, retriever, R.id.option_one_toggle_button));
        assertEquals(List.of(7, "step 1"), tapRow(sensor, retriever, R.id.option_two_toggle_button));
        PerformActionStep action = (PerformActionStep) parse("{'type':'PerformAction','instruction':'pc_a_slow_down','completed':{'type':'DisplayMessage','message':'pc_m_tank_ok','text':'pc_text_done','completed':{'type':'JumpToMain'}}}");
        // PerformAction hands on its completed step, here the nested DisplayMessage.
        assertEquals(List.of(7, action.completed), tapRow(action, retriever, R.id.did_this_toggle_button));
        DisplayMessageStep message = (DisplayMessageStep) action.completed;
        // The nested DisplayMessage's toggle ends with a jump to main.
        assertEquals(List.of("main"), tapRow(message, retriever, R.id.text_toggle_button));
    }

    /**
     * Inflates the step's row, wires it to a Recorder at index 7 and clicks the toggle. It then
     * populates a second fresh row and applies the first row's rebuilder to it, checks that the
     * same toggle is checked and that the same calls were made, and returns the first row's calls.
     */
    private static List<Object> tapRow(PerformanceStep step, ResourceRetriever retriever, int toggleId) {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(step.getRowLayoutResourceId(), null);
        Recorder recorder = new Recorder();
        step.populateView(7, row, retriever, recorder);
        row.findViewById(toggleId).performClick();
        // The row's rebuilder gives a new row the same answer, which leads on the same way.
        View rebuilt = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(step.getRowLayoutResourceId(), null);
        Recorder again = new Recorder();
        step.populateView(7, rebuilt, retriever, again);
        // Rebuild runs after populateView has wired the second recorder, so the restored answer
        // reports through it.
        step.getRebuilder(row).rebuild(rebuilt);
        assertTrue(((ToggleButton) rebuilt.findViewById(toggleId)).isChecked());
        assertEquals(recorder.mCalls, again.mCalls);
        return recorder.mCalls;
    }
}
