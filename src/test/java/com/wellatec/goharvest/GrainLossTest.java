/*
 * Tests the Grain loss page and the GrainLossCalculator behind it. The page has three sub-pages:
 * instructions, a calculator and a sample history. Each UI test starts the main screen through
 * AppHost with three machine arguments and picks the page's tab. It then drives inputs, spinners
 * and dialogs, and the host's clock is advanced after each step. mActivity follows the activity on
 * screen and is replaced after each rotation. The later tests set calculator fields directly and
 * check its unit conversions, windrowing scale and rounding with worked figures.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.database.SeedLossHistoryDataBaseHelper;
import com.wellatec.goharvest.fragment.SeedLossInstructionFragment;
import com.wellatec.goharvest.util.GrainLossCalculator;
import com.wellatec.goharvest.vo.SeedLossHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GrainLossTest {

    private final AppHost mHost = new AppHost();
    /**
     * Replaced after each rotation, since the turned screen is a new activity and the old one's
     * views no longer show anything.
     */
    private Activity mActivity;

    /** Starts the app after an earlier run with this machine and opens the Grain loss page. */
    private void open(int series, int model, int crop) {
        mActivity = mHost.startMain(series, model, crop);
        // The tab indicator's first child holds the tab views; the third one opens the Grain loss
        // page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.main_content_tab_page_indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        mHost.advance(1000);
    }

    private void openCalculator() {
        open(2, 3, 6);
        // Every calculator test starts from the same machine arguments, so the crop, units and
        // area list come out the same each time.
        tap(R.id.seed_loss_calculator_button);
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // One second covers the pager scroll and any dialog the click shows.
        mHost.advance(1000);
    }

    private <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        // Setting a selection only posts its listener call, so the advance is needed before a
        // dialog or relabel appears.
        mHost.advance(1000);
    }

    /** Header width, yield and seed count as typed, and an area picked from the list. */
    private void fill(String header, String yield, String seeds, int area) {
        ((EditText) view(R.id.seed_loss_header_width_input)).setText(header);
        ((EditText) view(R.id.seed_loss_yield_input)).setText(yield);
        ((EditText) view(R.id.seed_loss_seed_count_input)).setText(seeds);
        // The area is picked by spinner position, where 0 stands for no area and 1 for Custom,
        // which opens its dialog. Position 2 is the one-square-unit entry that the worked examples
        // use.
        select(R.id.seed_loss_area_spinner, area);
    }

    /**
     * Null means no dialog with that tag is in the support fragment manager.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) ((FragmentActivity) mActivity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void instructionsShowAndButtonsSwitchSubPages() {
        open(2, 3, 6);
        ViewPager pager = view(R.id.seed_loss_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The support pager adapter tags its pages as "android:switcher:" plus the pager id and
        // position; position 2 is the Grain loss page.
        Fragment seedLoss = ((FragmentActivity) mActivity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_content_view_pager + ":2");
        for (Fragment page : seedLoss.getChildFragmentManager().getFragments()) {
            // The page on screen is the one at the pager's scroll position.
            assertEquals(page instanceof SeedLossInstructionFragment, page.getView().getLeft() == pager.getScrollX());
        }
        // The instruction button starts marked, to match the pager's first position.
        assertMarked(R.id.seed_loss_instruction_button);
        ((GoHarvestApplication) mActivity.getApplication()).setOptOutAnalytics(false);
        // The log is cleared after analytics are turned on, so only hits sent by the next tap are
        // counted.
        ShadowLog.clear();
        tap(R.id.seed_loss_calculator_button);
        // Advancing frame by frame lets the pager scroll in several steps, which is what could
        // send more than one screen hit.
        mHost.advanceWithFrames(1000);
        // One screen hit for the page, however many scroll steps it took.
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(log -> log.msg.contains("screen=Grain Loss")).count());
        // The three buttons map to pager positions 0, 1 and 2, in the same order as the buttons.
        assertEquals(1, pager.getCurrentItem());
        assertMarked(R.id.seed_loss_calculator_button);
        tap(R.id.seed_loss_history_button);
        assertEquals(2, pager.getCurrentItem());
        assertMarked(R.id.seed_loss_history_button);
        tap(R.id.seed_loss_instruction_button);
        assertEquals(0, pager.getCurrentItem());
        assertMarked(R.id.seed_loss_instruction_button);
    }

    private void assertMarked(int buttonId) {
        // Exactly one button may be bold and green, and it must be the one passed in. The other
        // two must be neither.
        for (int id : new int[] {R.id.seed_loss_instruction_button, R.id.seed_loss_calculator_button, R.id.seed_loss_history_button}) {
            TextView button = view(id);
            boolean bold = button.getTypeface() != null && button.getTypeface().getStyle() == Typeface.BOLD;
            assertEquals(id == buttonId, bold);
            // The color is compared as a resolved value, so any resource giving the same color
            // would also pass.
            assertEquals(id == buttonId, button.getCurrentTextColor() == mActivity.getColor(R.color.john_wellatec_green));
        }
    }

    @Test
    public void unitsRelabelAndSwapTheAreaList() {
        openCalculator();
        // The calculator opens in US units.
        assertEquals("(ft)", text(R.id.seed_loss_header_width_unit_textview));
        assertEquals("(bu/ac)", text(R.id.seed_loss_yield_unit_textview));
        assertEquals("(ft\u00b2)", text(R.id.seed_loss_area_unit_textview));
        assertTrue(text(R.id.seed_loss_crop_weight_textview).endsWith("seeds/oz"));
        Spinner area = view(R.id.seed_loss_area_spinner);
        // The area list comes from the US string array until the units change.
        assertEquals(mActivity.getResources().getStringArray(R.array.seed_loss_default_area_items)[2], area.getItemAtPosition(2));
        // Picking metric relabels the units and changes the area list's adapter as well, which is
        // checked through the same spinner.
        tap(R.id.seed_loss_unit_metric_radiobutton);
        assertEquals("(m)", text(R.id.seed_loss_header_width_unit_textview));
        assertEquals("(t/ha)", text(R.id.seed_loss_yield_unit_textview));
        assertEquals("(m\u00b2)", text(R.id.seed_loss_area_unit_textview));
        // Corn's 85.0 seeds/oz becomes 3.0 seeds/g in metric, since an ounce is about 28.35 g and
        // 85 / 28.35 is about 3.0.
        assertEquals("3.0 seeds/g", text(R.id.seed_loss_crop_weight_textview));
        assertEquals(mActivity.getResources().getStringArray(R.array.seed_loss_default_area_items_metric)[2], area.getItemAtPosition(2));
        // Turned, the screen stays metric, and US switches back.
        mActivity = mHost.rotate();
        assertEquals("(m)", text(R.id.seed_loss_header_width_unit_textview));
        assertTrue(((RadioButton) view(R.id.seed_loss_unit_metric_radiobutton)).isChecked());
        tap(R.id.seed_loss_unit_us_radiobutton);
        assertEquals("(ft)", text(R.id.seed_loss_header_width_unit_textview));
    }

    @Test
    public void cropStartsOnTheSetupCropAndAPickAsksForTheSeedWeight() {
        openCalculator();
        Spinner crop = view(R.id.seed_loss_crop_spinner);
        // The crop list holds five crops for these machine arguments.
        assertEquals(5, crop.getCount());
        assertEquals("Corn", crop.getSelectedItem());
        // Starting on the setup crop opens no seed-weight dialog. Only a pick made afterwards
        // asks.
        assertNull(dialog("seedweightdialog"));
        assertEquals("85.0 seeds/oz", text(R.id.seed_loss_crop_weight_textview));

        select(R.id.seed_loss_crop_spinner, 0);
        View weightDialog = dialog("seedweightdialog").getDialog().getWindow().getDecorView();
        TextView defaultWeight = weightDialog.findViewById(R.id.seed_loss_save_weight_button);
        // The dialog's default button shows that crop's seed weight, 850.5 seeds/oz, which is 30
        // seeds/g.
        assertEquals("850.5 seeds/oz", defaultWeight.getText().toString());
        defaultWeight.performClick();
        mHost.advance(500);
        // Tapping the default button copies the shown weight into the calculator's label.
        assertEquals("850.5 seeds/oz", text(R.id.seed_loss_crop_weight_textview));

        select(R.id.seed_loss_crop_spinner, 1);
        // The custom field is found through the dialog itself, and the entry is confirmed with the
        // keyboard's Done action instead of a button.
        EditText custom = dialog("seedweightdialog").getDialog().findViewById(R.id.seed_loss_custom_weight_edittext);
        custom.setText("700");
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mHost.advance(500);
        assertEquals("700.0 seeds/oz", text(R.id.seed_loss_crop_weight_textview));
        // Barley, 700 seeds/oz: 20 seeds on 1 sq ft at 150 bu/ac of 48 lb.
        fill("30", "150", "20", 2);
        // Barley at 700 seeds/oz is about 24.7 seeds/g, so 20 seeds on one square foot is about 87
        // kg/ha. Against 150 bu/ac of 48 lb, about 8070 kg/ha, that gives the 1.08% below.
        tap(R.id.seed_loss_button);
        assertEquals("1.08%", text(R.id.seed_loss_result_textview));

        // Wheat with the dialog dismissed: its own seed weight and bushel weight (60 lb).
        tap(R.id.seed_loss_button);
        select(R.id.seed_loss_crop_spinner, 0);
        // Cancelling the dialog keeps the crop's own weight, 30 seeds/g for 850.5 seeds/oz.
        dialog("seedweightdialog").getDialog().cancel();
        mHost.advance(500);
        fill("30", "150", "20", 2);
        tap(R.id.seed_loss_button);
        // 20 seeds at 30 seeds/g on one square foot is about 71.8 kg/ha; against 150 bu/ac of 60
        // lb, about 10090 kg/ha, that gives 0.71%.
        assertEquals("0.71%", text(R.id.seed_loss_result_textview));
    }

    @Test
    public void s430LeavesOutSunflowerAndSorghumAndAFirstListedHomeCropStillAsks() {
        open(1, 1, 1);
        tap(R.id.seed_loss_calculator_button);
        Spinner crop = view(R.id.seed_loss_crop_spinner);
        // This machine still lists five crops, without the two named in the test's name.
        assertEquals(5, crop.getCount());
        for (int i = 0; i < crop.getCount(); i++) {
            assertFalse(crop.getItemAtPosition(i).equals("Sunflower") || crop.getItemAtPosition(i).equals("Sorghum"));
        }
        // The setup crop here is first in the list and is shown selected without asking for a seed
        // weight.
        assertEquals("Wheat", crop.getSelectedItem());
        assertNull(dialog("seedweightdialog"));
        // Moving to another crop opens the seed-weight dialog.
        select(R.id.seed_loss_crop_spinner, 1);
        assertTrue(dialog("seedweightdialog").getDialog().isShowing());
    }

    @Test
    public void residueWindrowingScalesTheLoss() {
        openCalculator();
        // Residue position 1 is the windrowing choice; the figure after it scales the loss by 1.4
        // m over the header width.
        select(R.id.seed_loss_residue_disposal_spinner, 1);
        fill("30", "150", "2", 2);
        tap(R.id.seed_loss_button);
        // 0.762% x 1.4 m separator / 9.144 m header
        assertEquals("0.12%", text(R.id.seed_loss_result_textview));
    }

    @Test
    public void customAreaIsAddedToTheListAndSelected() {
        openCalculator();
        Spinner area = view(R.id.seed_loss_area_spinner);
        // Not now gives no area, so none counts as chosen and Custom can be picked again.
        select(R.id.seed_loss_area_spinner, 1);
        AlertDialog areaDialog = (AlertDialog) dialog("customareadialog").getDialog();
        // Not now, the negative button, closes the dialog without an area.
        areaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mHost.advance(1000);
        // The spinner goes back to position 0, so the next pick of Custom at position 1 counts as
        // a change and opens the dialog again.
        assertEquals(0, area.getSelectedItemPosition());
        // Continue with a field left empty says so.
        select(R.id.seed_loss_area_spinner, 1);
        areaDialog = (AlertDialog) dialog("customareadialog").getDialog();
        ((EditText) areaDialog.findViewById(R.id.seed_loss_custom_area_length_edittext)).setText("2");
        // Only the length is filled in, so continuing must refuse.
        areaDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.advance(1000);
        // The refusal shows as a toast, and the spinner goes back to no area.
        assertEquals(mActivity.getString(R.string.seed_loss_custom_area_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, area.getSelectedItemPosition());
        select(R.id.seed_loss_area_spinner, 1);
        // Each pick of Custom builds a new dialog, so the earlier one's half-filled fields are not
        // reused.
        assertTrue(areaDialog != dialog("customareadialog").getDialog());
        areaDialog = (AlertDialog) dialog("customareadialog").getDialog();
        ((EditText) areaDialog.findViewById(R.id.seed_loss_custom_area_length_edittext)).setText("2");
        ((EditText) areaDialog.findViewById(R.id.seed_loss_custom_area_width_edittext)).setText("3");
        areaDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.advance(1000);
        // The new area is added after the four fixed entries and is selected at once.
        assertEquals(4, area.getSelectedItemPosition());
        // The new entry is labelled length x width, each written with one decimal.
        assertEquals("2.0 x 3.0", area.getSelectedItem());
        ((EditText) view(R.id.seed_loss_header_width_input)).setText("30");
        ((EditText) view(R.id.seed_loss_yield_input)).setText("150");
        ((EditText) view(R.id.seed_loss_seed_count_input)).setText("12");
        tap(R.id.seed_loss_button);
        // 12 seeds on 6 sq ft is the 2 seeds per sq ft of 1 ft x 1 ft.
        assertEquals("0.76%", text(R.id.seed_loss_result_textview));
    }

    @Test
    public void calculateShowsTheLossSavesItAndResetClears() {
        openCalculator();
        // No result without a seed count or an area, nor with a lone point or a seed count past
        // the int range, which are no numbers either.
        String[][] noResult = {{"30", "", "2"}, {"30", "2", "0"}, {".", "2", "2"}, {"30", "99999999999", "2"}};
        // Each entry is header width, seed count and area position, with the yield fixed at 150.
        // Any of them must leave the result empty.
        for (String[] entry : noResult) {
            fill(entry[0], "150", entry[1], Integer.parseInt(entry[2]));
            tap(R.id.seed_loss_button);
            assertEquals("", text(R.id.seed_loss_result_textview));
        }

        // Corn: 2 seeds on 1 sq ft at 150 bu/ac of 56 lb and 3 seeds/g.
        fill("30", "150", "2", 2);
        tap(R.id.seed_loss_button);
        // 2 seeds on one square foot is about 21.5 seeds/m2, 7.18 g/m2 at 3 seeds/g, or 71.8
        // kg/ha. Against 150 bu/ac of 56 lb, about 9415 kg/ha, that is 0.762%, shown as 0.76%.
        assertEquals("0.76%", text(R.id.seed_loss_result_textview));
        // The bushel loss uses the rounded percent: 0.76% of 150 bu/ac is 1.14 bu/ac.
        assertEquals("1.14 bu/ac", text(R.id.actual_yield_loss_textview));
        assertEquals(mActivity.getString(R.string.grain_loss_unacceptable), text(R.id.seed_loss_unacceptable_string_textview));
        assertEquals(mActivity.getString(R.string.reset), text(R.id.seed_loss_button));
        // Each calculation saves one sample to the history database straight away.
        assertEquals(1, new SeedLossHistoryDataBaseHelper(mActivity).getSampleCount());

        // The button now reads reset, and a tap clears every input, the area, the result and the
        // verdict, then restores the calculate label.
        tap(R.id.seed_loss_button);
        assertEquals("", text(R.id.seed_loss_header_width_input));
        assertEquals("", text(R.id.seed_loss_yield_input));
        assertEquals("", text(R.id.seed_loss_seed_count_input));
        assertEquals(0, ((Spinner) view(R.id.seed_loss_area_spinner)).getSelectedItemPosition());
        assertEquals("", text(R.id.seed_loss_result_textview));
        assertEquals("", text(R.id.seed_loss_unacceptable_string_textview));
        assertEquals(mActivity.getString(R.string.calculator_calculate_loss_percentage), text(R.id.seed_loss_button));
    }

    @Test
    public void historyListsSamplesAndASwipeDeletesOne() {
        openCalculator();
        // Samples taken after the screen turned show too.
        mActivity = mHost.rotate();
        fill("30", "150", "2", 2);
        tap(R.id.seed_loss_button);
        // A reset between samples is needed, because the same button only calculates again after a
        // reset.
        tap(R.id.seed_loss_button);
        fill("30", "150", "5", 2);
        tap(R.id.seed_loss_button);
        tap(R.id.seed_loss_history_button);

        RecyclerView list = view(R.id.seed_loss_history_list);
        // Both samples are listed, the 2-seed one first.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("2", ((TextView) first.findViewById(R.id.seed_loss_history_seed_count_textview)).getText().toString());
        assertEquals("0.76%", ((TextView) first.findViewById(R.id.seed_loss_history_grain_loss_textview)).getText().toString());
        assertFalse(((TextView) first.findViewById(R.id.seed_loss_history_time_textview)).getText().toString().isEmpty());
        ImageView image = first.findViewById(R.id.seed_loss_history_crop_image);
        // The row's crop picture is checked by the drawable resource it was created from, which
        // for a corn sample is the corn drawable.
        assertEquals(R.drawable.corn, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("5", ((TextView) list.getChildAt(1).findViewById(R.id.seed_loss_history_seed_count_textview)).getText().toString());

        // Swiping left on the first row deletes that sample from both the list and the database.
        swipeLeft(list, first);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new SeedLossHistoryDataBaseHelper(mActivity).getSampleCount());
        // The one sample left is the 5-seed sample, so the swipe removed the swiped row and not
        // some other one.
        assertEquals(5, new SeedLossHistoryDataBaseHelper(mActivity).getAllSamples().get(0).getSeedCount());
    }

    @Test
    public void historyRowsAreStripedByPositionAsTheyScroll() {
        // Thirty samples are stored before the page opens, which is more than one screen of rows,
        // so rows get recycled while scrolling.
        SeedLossHistoryDataBaseHelper history = new SeedLossHistoryDataBaseHelper(RuntimeEnvironment.getApplication());
        for (int seeds = 1; seeds <= 30; seeds++) {
            history.addSample(new SeedLossHistory(new Date(), "corn", seeds, 0.1));
        }
        open(2, 3, 6);
        tap(R.id.seed_loss_history_button);
        RecyclerView list = view(R.id.seed_loss_history_list);
        int stripe = mActivity.getColor(R.color.pressed_combinewalkaround);
        for (int scroll = 0; scroll < 5; scroll++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Odd adapter positions carry the stripe color and even ones carry none. A
                // recycled row must take the color of its new position, not keep its old one.
                assertEquals(list.getChildAdapterPosition(row) % 2 != 0, color(row) == stripe);
            }
            // Each step scrolls a third of the list's height, so over five steps rows are bound
            // again at new positions.
            list.scrollBy(0, list.getHeight() / 3);
            mHost.advance(100);
        }
    }

    private static int color(View row) {
        // Rows whose background is not a flat color count as color 0, which never equals the
        // stripe.
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }

    private void swipeLeft(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        // The gesture runs along the row's vertical middle, starting at 90% of its width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 10 ms apart, each 8% of the row's width further left, make a steady drag
            // instead of one jump.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * row.getWidth() * 0.08f, y, 0));
        }
        // Lifting the finger at 80% of the width left of the start, 110 ms after the press,
        // completes the swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // The advance gives the swipe-away animation and the removal time to finish before the
        // counts are read.
        mHost.advance(2000);
    }

    @Test
    public void usAndMetricGiveTheSameLoss() {
        GrainLossCalculator us = new GrainLossCalculator(GrainLossCalculator.Unit.US);
        us.setBushelWeight(56);
        us.setSeedWeight(3);
        us.setHeaderWidth(30);
        us.setYield(150);
        us.setAreaLength(1);
        us.setAreaWidth(1);
        us.setSeedCount(2);
        GrainLossCalculator metric = new GrainLossCalculator(GrainLossCalculator.Unit.METRIC);
        metric.setSeedWeight(3);
        metric.setHeaderWidth(9.144);
        // The metric yield is the same 150 bu/ac of 56 lb: 8400 lb/ac x 0.45359237 kg/lb /
        // 0.40468564 ha/ac / 1000 is about 9.415 t/ha.
        metric.setYield(150 * 56 * 0.45359237 / 0.40468564 / 1000);
        // One foot is 0.3048 m, and 30 ft is the 9.144 m header width above.
        metric.setAreaLength(0.3048);
        metric.setAreaWidth(0.3048);
        metric.setSeedCount(2);
        // Both unit systems must agree within 0.001 percentage points.
        assertEquals(metric.calculateSeedLoss(), us.calculateSeedLoss(), 0.001);
        assertEquals(0.762, us.calculateSeedLoss(), 0.001);
        // The US calculator reports the yield back in bu/ac as it was set, even though it may
        // convert internally.
        assertEquals(150, us.getYield(), 1e-9);
    }

    @Test
    public void windrowingScalesBySeparatorOverHeaderWidth() {
        GrainLossCalculator calculator = new GrainLossCalculator(GrainLossCalculator.Unit.METRIC);
        calculator.setSeedWeight(3);
        calculator.setHeaderWidth(10);
        calculator.setSeperatorWidth(1.4);
        calculator.setYield(10);
        calculator.setAreaLength(1);
        calculator.setAreaWidth(1);
        calculator.setSeedCount(30);
        // Loss here is 30 seeds at 3 seeds/g on 1 m2, or 10 g/m2, which is 0.1 t/ha; against a
        // yield of 10 t/ha that is 1.0%.
        assertEquals(1.0, calculator.calculateSeedLoss(), 1e-9);
        calculator.setResidueDisposal(1);
        // With windrowing on, the 1.0% is scaled by 1.4 / 10, giving 0.14%.
        assertEquals(0.14, calculator.calculateSeedLoss(), 1e-9);
    }

    @Test
    public void customSeedWeightIsInSeedsPerOunceInUsUnits() {
        GrainLossCalculator calculator = new GrainLossCalculator(GrainLossCalculator.Unit.US);
        calculator.setCustomSeedWeight(850.5);
        // In US units a custom weight is taken as seeds per ounce, and 850.5 seeds/oz is 30
        // seeds/g.
        assertEquals(30, calculator.getSeedWeightMetric(), 0.01);
        assertEquals(850.5, calculator.getSeedWeight(), 1e-9);
        calculator.setUnit(GrainLossCalculator.Unit.METRIC);
        calculator.setCustomSeedWeight(30);
        // In metric the custom weight is stored as entered, in seeds per gram.
        assertEquals(30, calculator.getSeedWeight(), 1e-9);
    }

    @Test
    public void customAreaIsLengthTimesWidth() {
        GrainLossCalculator calculator = new GrainLossCalculator(GrainLossCalculator.Unit.US);
        calculator.setAreaLength(2);
        calculator.setAreaWidth(3);
        // In US units the sides are in feet, so 2 x 3 ft is 6 x 0.3048 x 0.3048, about 0.557 m2,
        // while the length reads back in feet.
        assertEquals(6 * 0.3048 * 0.3048, calculator.getArea(), 1e-4);
        assertEquals(2, calculator.getAreaLength(), 1e-4);
        calculator.setUnit(GrainLossCalculator.Unit.METRIC);
        calculator.setAreaLength(2);
        calculator.setAreaWidth(3);
        // In metric the same sides give 6 m2 with no conversion.
        assertEquals(6, calculator.getArea(), 1e-9);
    }

    @Test
    public void yieldLossRoundsTheLossToTwoDecimalsFirst() {
        GrainLossCalculator calculator = new GrainLossCalculator(GrainLossCalculator.Unit.US);
        // The loss is rounded to two decimals before it is applied: 0.7649 becomes 0.76, and 0.76%
        // of 150 is 1.14.
        assertEquals(1.14, calculator.calculateYieldLoss(0.7649, "150"), 1e-9);
        // 0.765 rounds up to 0.77, and 0.77% of 150 is 1.155, so ties at the third decimal round
        // up.
        assertEquals(1.155, calculator.calculateYieldLoss(0.765, "150"), 1e-9);
    }
}
