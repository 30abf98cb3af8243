/*
 * A seed loss calculator screen. It collects header width, yield, seed count, a sample area, a
 * crop and a residue method, passes them to a GrainLossCalculator, shows the seed loss percentage
 * and the yield loss, and stores each result as a history row. onCreate builds the crop list for
 * the current machine model and restores or creates the calculator. onCreateView then builds the
 * widgets, whose listeners push values into that calculator. Two dialogs report back through
 * onCustomAreaSelected and onSeedWeightSelected. The isCalculated, firstShow and
 * isCropSetForFirstTime flags carry state between these callbacks.
 */
package com.wellatec.goharvest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.database.SeedLossHistoryDataBaseHelper;
import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.util.Analytics;
import com.wellatec.goharvest.util.GrainLossCalculator;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.CropList;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.SeedLossHistory;
import com.wellatec.goharvest.vo.Series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the listener interfaces of the custom area dialog and the seed weight dialog, so both
 * dialogs send their results straight back into this fragment's calculator.
 */
public class SeedLossCalculatorFragment extends Fragment implements SeedLossCustomAreaDialog.OnCustomAreaSelectedListener, SeedLossSeedWeightDialog.SeedWeightSelectedListener
{
    /**
     * Unit codes kept in unitOfMeasure. onCreate maps the calculator's Unit enum onto them when
     * restoring.
     */
    private final int US_UNITS = 0;
    private final int METRIC_UNITS = 1;
    /**
     * Residue codes are passed to setResidueDisposal as spinner positions, so they must follow the
     * order of residueStrings in onCreateView (spreading first, windrowing second).
     */
    private final int RESIDUE_SPREADING = 0;
    private final int RESIDUE_WINDROWING = 1;

    private EditText mHeaderWidthEditText;
    private EditText mYieldEditText;
    private EditText mSeedCountEditText;

    private TextView mActualYieldLossTextView;

    private RadioButton mUSUnitRadioButton;
    private RadioButton mMetricUnitRaioButton;

    /**
     * Defaults to 0, which is US_UNITS, and follows a restored calculator's unit. onCreateView
     * checks the matching radio button.
     */
    private int unitOfMeasure;

    private TextView mHeaderWidthUnitTextView;
    private TextView mAreaUnitTextView;
    private TextView mYieldUnitTextView;
    private TextView mUnaccepableLossesTextView;

    /**
     * Backing list of the area spinner. updateUnitsUI rebuilds it for each unit,
     * onCustomAreaSelected inserts a custom entry at index 4, and resetFields removes that entry.
     */
    private ArrayAdapter<CharSequence> mAreaAdapter;

    private Spinner mAreaSpinner;
    private Button mSeedLossCalculatorButton;
    private Spinner mCropSpinner;
    private Spinner mResidueSpinner;

    private TextView mSeedLossResultTextView;
    private TextView mSeedLossCropWeightTextView;


    /**
     * Size of the last custom area. It rebuilds the entry's text so the entry can be removed, and
     * it is applied again when position 4 is reselected. Both values start at 0.0.
     */
    private double mLastCustomAreaLength;
    private double mLastCustomAreaWidth;

    private Model mCurrentModel;

    private ResourceRetriever mResource;

    /**
     * Crops offered on the crop spinner. Spinner positions index this list directly because
     * allCrops is built from it in the same order.
     */
    CropList mCropList = new CropList();

    private GrainLossCalculator mGrainLossCalculator;

    private Series mCurrentSeries;

    /**
     * Set to true so that the first crop spinner callback after the view is created only clears
     * this flag. That callback then neither loads weights nor opens the seed weight dialog.
     */
    private boolean firstShow = true;

    /**
     * Button mode: true after a result is shown, so the next click resets instead of calculating.
     */
    private boolean isCalculated = false;

    /**
     * True while a posted home crop selection is still pending. The callback it causes loads
     * weights without opening the seed weight dialog.
     */
    private boolean isCropSetForFirstTime = false;
    String cropName;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The ResourceRetriever is created here because onCreateView needs it to translate crop
        // names.
        mResource = new ResourceRetriever(getActivity());

        MachineConfigurationDataModel machineConfigurationDataModel = MachineConfigurationDataModel.getInstance(getActivity());

        mCurrentModel = machineConfigurationDataModel.getCurrentModel();
        mCurrentSeries = machineConfigurationDataModel.getCurrentSeries();



        // Model names are compared without regard to case against string resources. When either
        // model matches, sunflower and sorghum are filtered out of the crop list. Otherwise every
        // crop of the series is copied.
        if(mCurrentModel.name.equalsIgnoreCase(getActivity().getResources().getString(R.string.s430)) || mCurrentModel.name.equalsIgnoreCase(getActivity().getResources().getString(R.string.s440)))
        {
            //These models leave out sunflower and sorghum
            for(int i = 0; i < mCurrentSeries.crops.size(); i++)
            {
                if(!mCurrentSeries.crops.get(i).name.equalsIgnoreCase(getActivity().getResources().getString(R.string.sunflower_en))
                && !mCurrentSeries.crops.get(i).name.equalsIgnoreCase(getActivity().getResources().getString(R.string.sorghum_en))) {
                    mCropList.add(mCurrentSeries.crops.get(i));
                }
            }

        }
        else {
            for(int i = 0; i < mCurrentSeries.crops.size(); i++) {
                mCropList.add(mCurrentSeries.crops.get(i));
            }
        }

        if (savedInstanceState != null)
        {
            // The "calculator" key matches the one written in onSaveInstanceState.
            mGrainLossCalculator = savedInstanceState.getParcelable("calculator");
            // unitOfMeasure is derived from the restored calculator so that the radio buttons and
            // unit labels built in onCreateView agree with it.
            unitOfMeasure = mGrainLossCalculator.getUnit() == GrainLossCalculator.Unit.METRIC ? METRIC_UNITS : US_UNITS;
        }
        else
        {
            // A new calculator starts in US units with spreading, which matches the default radio
            // button and residue spinner position 0.
            mGrainLossCalculator = new GrainLossCalculator(GrainLossCalculator.Unit.US);
            mGrainLossCalculator.setResidueDisposal(RESIDUE_SPREADING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reset on every view creation because a rebuilt view has a fresh crop spinner whose first
        // callback must be skipped again.
        firstShow = true;

        // Generate the the translated crop strings for the list
        List<String> allCrops = new ArrayList<String>();
        for(Crop crop : mCropList)
        {
            // Each crop name is mapped through mResource to a string id, so the spinner shows
            // translated names. setSelectedCropValue later matches against these displayed
            // strings.
            allCrops.add(getString(mResource.getStringId(crop.name)));
        }

        // The separator width comes from the current model. Area choice 3 reads it back as the
        // area width.
        mGrainLossCalculator.setSeperatorWidth(mCurrentModel.separatorwidth);

        View v = inflater.inflate(R.layout.fragment_seed_loss_calculator, container, false);

        mUSUnitRadioButton = (RadioButton)v.findViewById(R.id.seed_loss_unit_us_radiobutton);
        mUSUnitRadioButton.setChecked(unitOfMeasure == US_UNITS);
        mMetricUnitRaioButton = (RadioButton)v.findViewById(R.id.seed_loss_unit_metric_radiobutton);
        mMetricUnitRaioButton.setChecked(unitOfMeasure == METRIC_UNITS);

        mUSUnitRadioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRadioButtonClicked(view);
            }
        });

        mMetricUnitRaioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRadioButtonClicked(view);
            }
        });

        mSeedLossCropWeightTextView = (TextView)v.findViewById(R.id.seed_loss_crop_weight_textview);

        mCropSpinner = (Spinner)v.findViewById(R.id.seed_loss_crop_spinner);

        ArrayAdapter<String> cropAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allCrops);
        cropAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback after the view is created is skipped. A later user choice
                // loads that crop's default seed and bushel weights and refreshes the weight label
                // before the dialog opens.
                if(firstShow == false) {

                    mGrainLossCalculator.setSeedWeight(mCropList.get(position).seedweight);
                    mGrainLossCalculator.setBushelWeight(mCropList.get(position).bushelweight);
                    updateUnitsUI();

                    // A selection posted by setSelectedCropValue only loads weights. Any other
                    // selection opens the seed weight dialog, which receives the crop and the
                    // calculator and answers through onSeedWeightSelected.
                    if(isCropSetForFirstTime == true) {

                        isCropSetForFirstTime = false;

                    } else {

                        isCropSetForFirstTime = false;
                        SeedLossSeedWeightDialog dialog = SeedLossSeedWeightDialog.newInstance(mCropList.get(position), mGrainLossCalculator);
                        dialog.setSelectedListener(SeedLossCalculatorFragment.this);
                        dialog.show(getActivity().getSupportFragmentManager(), "seedweightdialog");
                    }

                }
                firstShow = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCropSpinner.setAdapter(cropAdapter);

        //Set Crop from Home Screen
        MachineConfigurationDataModel machineConfigurationDataModel = MachineConfigurationDataModel.getInstance(getActivity());
        // The home screen's crop name is treated as a string resource name and translated.
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws
        // Resources.NotFoundException.
        String displayString = machineConfigurationDataModel.getCurrentCrop().name;

        String name = getActivity().getPackageName();
        int resource = getResources().getIdentifier(displayString, "string", name);
        displayString = getResources().getString(resource);

        cropName = displayString;
        setSelectedCropValue(mCropSpinner, displayString);
        // The home crop selection is posted with a delay, so this reads the spinner's current
        // position. When the home crop is elsewhere, its delayed callback later loads the home
        // crop's weights.
        mGrainLossCalculator.setSeedWeight(mCropList.get(mCropSpinner.getSelectedItemPosition()).seedweight);
        mGrainLossCalculator.setBushelWeight(mCropList.get(mCropSpinner.getSelectedItemPosition()).bushelweight);

        mResidueSpinner = (Spinner)v.findViewById(R.id.seed_loss_residue_disposal_spinner);
        String[] residueStrings = new String[] {getString(R.string.calculator_spreading), getString(R.string.calculator_windrowing)};
        ArrayAdapter<String> residueAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, residueStrings);
        residueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mResidueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The spinner position is passed through unchanged as the residue code.
                mGrainLossCalculator.setResidueDisposal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        mResidueSpinner.setAdapter(residueAdapter);

        mHeaderWidthUnitTextView = (TextView)v.findViewById(R.id.seed_loss_header_width_unit_textview);

        mHeaderWidthEditText = (EditText)v.findViewById(R.id.seed_loss_header_width_input);

        // When focus leaves the field, fields are recoloured by emptiness and the area spinner is
        // enabled only when a width was typed. mAreaSpinner is assigned further down, but this
        // listener runs only after onCreateView has finished.
        mHeaderWidthEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    updatedEditTextColorState();

                    if (mHeaderWidthEditText.getText().toString().equals(""))
                    {
                        mAreaSpinner.setEnabled(false);
                    }
                    else
                    {
                        mAreaSpinner.setEnabled(true);
                        // parseDouble throws NumberFormatException on text that is not a number,
                        // such as a lone "."; such text is not stored.
                        try
                        {
                            mGrainLossCalculator.setHeaderWidth(Double.parseDouble(mHeaderWidthEditText.getText().toString()));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                    }
                }
                else
                {
                    // A field gaining focus always shows the not-empty background, even while its
                    // text is empty.
                    mHeaderWidthEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_not_empty));
                }

                // Runs on every focus change so the button turns active as soon as the last
                // required field is filled.
                enableCalculatorButton();

            }
        });

        mYieldUnitTextView = (TextView)v.findViewById(R.id.seed_loss_yield_unit_textview);

        mYieldEditText = (EditText)v.findViewById(R.id.seed_loss_yield_input);

        // Same pattern as the header width field, but an empty yield leaves the area spinner
        // untouched.
        mYieldEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    updatedEditTextColorState();

                    if (!mYieldEditText.getText().toString().equals(""))
                    {
                        try
                        {
                            mGrainLossCalculator.setYield(Double.parseDouble(mYieldEditText.getText().toString()));
                        }
                        catch (NumberFormatException e)
                        {
                            // Text that is not a number, such as a lone ".", is not stored.
                        }
                    }
                }
                else
                {
                    mYieldEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_not_empty));
                }

                enableCalculatorButton();

            }
        });

        mSeedCountEditText = (EditText)v.findViewById(R.id.seed_loss_seed_count_input);

        // Seed count field. On gaining focus it sets the area spinner as the next field down, and
        // on losing focus it stores the count.
        mSeedCountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    updatedEditTextColorState();

                    if (!mSeedCountEditText.getText().toString().equals(""))
                    {
                        // parseInt throws NumberFormatException on text that is not an int,
                        // including values above 2147483647; such text is not stored.
                        try
                        {
                            mGrainLossCalculator.setSeedCount(Integer.parseInt(mSeedCountEditText.getText().toString()));
                        }
                        catch (NumberFormatException e)
                        {
                        }

                    }
                }
                else
                {
                    //focus on the area spinner
                    mSeedCountEditText.setNextFocusDownId(R.id.seed_loss_area_spinner);
                    mSeedCountEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_not_empty));
                }

                enableCalculatorButton();

            }
        });

        mAreaUnitTextView = (TextView)v.findViewById(R.id.seed_loss_area_unit_textview);

        mAreaSpinner = (Spinner)v.findViewById(R.id.seed_loss_area_spinner);

        String [] areaItems = getResources().getStringArray(R.array.seed_loss_default_area_items);

        ArrayList<CharSequence> areas = new ArrayList<CharSequence>(Arrays.asList(areaItems));

        mAreaAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_center_textview, areas);

        // Touching the spinner need not take focus from the seed count field, so the keyboard is
        // hidden and the count is stored here as well.
        mAreaSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Only do this if we're clicking down
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(mAreaSpinner);

                    if (!mSeedCountEditText.getText().toString().equals("")) {
                        try {
                            mGrainLossCalculator.setSeedCount(Integer.parseInt(mSeedCountEditText.getText().toString()));
                        } catch (NumberFormatException e) {
                        }

                    }
                }
                // Return false so that the spinner gets the event, this is important
                return false;
            }
        });

        mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mAreaSpinner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_not_empty));

                // Position 0 is the placeholder that isFieldsEmpty treats as empty. Position 1
                // opens the custom area dialog and goes back to the placeholder until a custom
                // area is given, and position 4 is the custom entry inserted by
                // onCustomAreaSelected.
                if (position == 1)
                {
                    // Going back to the placeholder first means a dismissed dialog leaves no area
                    // chosen. That placeholder selection causes another callback, which changes
                    // nothing in the calculator.
                    mAreaSpinner.setSelection(0);
                    SeedLossCustomAreaDialog customAreaDialog = SeedLossCustomAreaDialog.newInstance(SeedLossCalculatorFragment.this);
                    customAreaDialog.show(getActivity().getSupportFragmentManager(), "customareadialog");
                }
                else if (position == 2) // one foot by one foot
                {
                    // In metric units one foot is 0.3048 m, so this choice is a 0.3048 m × 0.3048
                    // m square, about 0.0929 m², which equals 1 ft².
                    if (mGrainLossCalculator.getUnit() == GrainLossCalculator.Unit.METRIC)
                    {
                        // that one is about 1ft
                        mGrainLossCalculator.setAreaLength(0.3048);
                        mGrainLossCalculator.setAreaWidth(0.3048);
                    }
                    else
                    {
                        mGrainLossCalculator.setAreaLength(1.0);
                        mGrainLossCalculator.setAreaWidth(1.0);
                    }
                }
                else if(position == 3) //separator width by one foot
                {
                    //that is the seperator width
                    mGrainLossCalculator.setAreaWidth(mGrainLossCalculator.getSeperatorWidth());

                    if (mGrainLossCalculator.getUnit() == GrainLossCalculator.Unit.METRIC)
                    {
                        //one foot
                        mGrainLossCalculator.setAreaLength(0.3048);
                    }
                    else
                    {
                        mGrainLossCalculator.setAreaLength(1.0);
                    }

                }
                else if(position == 4)
                {
                    //this is the custom area
                    onCustomAreaSelected(mLastCustomAreaLength, mLastCustomAreaWidth);
                }

                // Runs after setSelection(0) in the position 1 branch, so that branch ends with
                // the empty background.
                updateAreaSpinnerBackground();

                enableCalculatorButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The adapter is set after the listener so that the initial selection of the placeholder
        // also reaches it.
        mAreaSpinner.setAdapter(mAreaAdapter);


        mSeedLossCalculatorButton = (Button)v.findViewById(R.id.seed_loss_button);
        // Starts in the unpressed colour. enableCalculatorButton turns the button yellow once
        // every input is filled.
        mSeedLossCalculatorButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.performance_button_unpressed));
        mSeedLossCalculatorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clicks are ignored while any input is empty. Otherwise isCalculated chooses
                // between computing a result and clearing the form.
                if (!isFieldsEmpty())
                {
                    if(isCalculated) {
                        resetFields();
                    } else {
                        calculateSeedLoss();
                    }

                }
            }
        });


        mSeedLossResultTextView = (TextView)v.findViewById(R.id.seed_loss_result_textview);

        mActualYieldLossTextView = (TextView)v.findViewById(R.id.actual_yield_loss_textview);

        mUnaccepableLossesTextView = (TextView)v.findViewById(R.id.seed_loss_unacceptable_string_textview);

        // updateUnitsUI rebuilds the area list for the current unit, so a restored metric
        // calculator shows metric labels and areas.
        updateUnitsUI();
        updatedEditTextColorState();

        enableCalculatorButton();

        return v;
    }

    /**
     * Finds the first displayed crop whose text matches value, ignoring case, and selects it 500
     * ms later through a posted Runnable. When nothing matches, the selection and the flag are
     * left unchanged.
     */
    private void setSelectedCropValue(final Spinner spinner, String value) {
        for(int pos = 0; pos < spinner.getCount(); pos++) {
            if(spinner.getItemAtPosition(pos).toString().equalsIgnoreCase(value)) {
                // The spinner reports a selection only when it changes, so a home crop already
                // selected brings no callback to skip.
                isCropSetForFirstTime = pos != spinner.getSelectedItemPosition();
                final int finalPosition = pos;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setSelection(finalPosition, true);
                    }
                }, 500);
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Only the calculator is saved. The custom area size and isCalculated are not in the
        // bundle and start again from their defaults.
        savedInstanceState.putParcelable("calculator", mGrainLossCalculator);
    }

    /**
     * Gives each of the three text inputs the empty or not-empty background according to its
     * current text.
     */
    private void updatedEditTextColorState()
    {
        mHeaderWidthEditText.setBackground(ContextCompat.getDrawable(getActivity(), getDrawableID(mHeaderWidthEditText)));
        mSeedCountEditText.setBackground(ContextCompat.getDrawable(getActivity(), getDrawableID(mSeedCountEditText)));
        mYieldEditText.setBackground(ContextCompat.getDrawable(getActivity(), getDrawableID(mYieldEditText)));
    }

    /**
     * Casts to TextView, so callers must pass a TextView or a subclass of it such as EditText.
     * Text made only of spaces counts as not empty.
     */
    private int getDrawableID(View v)
    {
        TextView textView = (TextView)v;

        if (textView.getText().toString().equals(""))
        {
            return R.drawable.grainloss_calculator_view_background_empty;
        }
        else
        {
            return R.drawable.grainloss_calculator_view_background_not_empty;
        }
    }

    /**
     * Placeholder position 0 counts as empty. Any other choice gets the not-empty background.
     */
    private void updateAreaSpinnerBackground()
    {
        if (mAreaSpinner.getSelectedItemPosition() != 0)
        {
            mAreaSpinner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_not_empty));
        }
        else
        {
            mAreaSpinner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grainloss_calculator_view_background_empty));
        }
    }

    private void calculateSeedLoss()
    {
        // Re-read every field here because the focus listeners store a value only when focus
        // leaves a field, so the last field typed into may not be in the calculator yet. A field
        // that is not a number, such as a lone "." or a seed count past the int range, gives no
        // result, as an empty one does.
        try
        {
            mGrainLossCalculator.setHeaderWidth(Double.parseDouble(mHeaderWidthEditText.getText().toString()));
            mGrainLossCalculator.setYield(Double.parseDouble(mYieldEditText.getText().toString()));
            mGrainLossCalculator.setSeedCount(Integer.parseInt(mSeedCountEditText.getText().toString()));
        }
        catch (NumberFormatException e)
        {
            return;
        }

        // The calculator produces the percentage from the values just stored. The seed count read
        // on the next line is the one parsed above.
        double seedLossPercentage = mGrainLossCalculator.calculateSeedLoss();
        int seedCount = mGrainLossCalculator.getSeedCount();

        double loss = 0;

        if (!mYieldEditText.getText().toString().equals("") && mYieldEditText.getText() != null)
        {
            // The yield loss is computed from the percentage together with the raw yield text.
            loss = mGrainLossCalculator.calculateYieldLoss(seedLossPercentage, mYieldEditText.getText().toString());
        }

        // Formats to two decimals in the default locale, so 1.2345 shows as "1.23%", and some
        // locales use a comma as the decimal separator.
        mSeedLossResultTextView.setText(String.format("%.2f", seedLossPercentage) + "%");

        String yieldUnit = mYieldUnitTextView.getText().toString();
        // Drops the first and last characters of the unit label, so "(unit)" becomes "unit". A
        // label shorter than two characters would make substring throw.
        yieldUnit = yieldUnit.substring(1, yieldUnit.length() - 1);

        mActualYieldLossTextView.setText(String.format("%.2f", loss) + " " + yieldUnit);

        // Each successful calculation adds one history row.
        saveToDatabase(seedCount, seedLossPercentage);

        Analytics.reportSelectionCompletion("Calculate Seed Loss", String.valueOf(seedLossPercentage));

        // The button switches to reset mode. Its text and unpressed colour stay until resetFields
        // or enableCalculatorButton changes them.
        isCalculated = true;
        mUnaccepableLossesTextView.setText(getString(R.string.grain_loss_unacceptable));
        mSeedLossCalculatorButton.setText(getString(R.string.reset));
        mSeedLossCalculatorButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.performance_button_unpressed));



    }

    private void saveToDatabase(int seedCount, double percentageLost)
    {
        // The history row records the current time, the selected crop's drawable, the seed count
        // and the percentage. A new database helper is created on every call.
        SeedLossHistory history = new SeedLossHistory(new Date(), mCropList.get(mCropSpinner.getSelectedItemPosition()).drawableResource, seedCount, percentageLost);

        SeedLossHistoryDataBaseHelper db = new SeedLossHistoryDataBaseHelper(getActivity());

        db.addSample(history);
    }

    /**
     * Clears inputs, results and the custom area entry, then leaves the button in calculate mode.
     * enableCalculatorButton does nothing here because every field is now empty.
     */
    private void resetFields() {
        mHeaderWidthEditText.setText("");
        mYieldEditText.setText("");
        mSeedCountEditText.setText("");
        mAreaSpinner.setSelection(0);
        mSeedLossResultTextView.setText("");
        mActualYieldLossTextView.setText("");
        mSeedLossCalculatorButton.setText(getString(R.string.calculator_calculate_loss_percentage));
        mUnaccepableLossesTextView.setText("");

        // Builds the text the same way onCustomAreaSelected did, so 2.5 and 3.0 give "2.5 x 3.0".
        // When no such entry exists, the list is unchanged.
        mAreaAdapter.remove("" + mLastCustomAreaLength + " x " + mLastCustomAreaWidth);

        updateAreaSpinnerBackground();
        updatedEditTextColorState();

        isCalculated = false;
        enableCalculatorButton();
    }

    private void onRadioButtonClicked(View view)
    {
        ((RadioButton)view).isChecked();

        // Check which button was clicked
        switch (view.getId())
        {
        case R.id.seed_loss_unit_metric_radiobutton:
            if (unitOfMeasure != METRIC_UNITS)
            {
                unitOfMeasure = METRIC_UNITS;
                mGrainLossCalculator.setUnit(GrainLossCalculator.Unit.METRIC);
                updateUnitsUI();
            }

            break;
        case R.id.seed_loss_unit_us_radiobutton:
            if (unitOfMeasure != US_UNITS)
            {
                unitOfMeasure = US_UNITS;
                mGrainLossCalculator.setUnit(GrainLossCalculator.Unit.US);
                updateUnitsUI();
            }

            break;
        }
    }

    /**
     * Sets the unit labels and the crop weight label for the current unit and swaps the area list.
     * The weight is shown to one decimal, so 0.0123 shows as "0.0". The mLastCustomArea values are
     * kept.
     */
    private void updateUnitsUI()
    {
        if (unitOfMeasure == US_UNITS)
        {
            mHeaderWidthUnitTextView.setText(getString(R.string.calculator_feet_unit));
            mYieldUnitTextView.setText(getString(R.string.calculator_yield_us));
            // Html.fromHtml turns "&sup2;)" into "²)", so the label reads like "(ft²)" with the
            // feet string.
            mAreaUnitTextView.setText("(" + getString(R.string.calculator_feet_unit_no_paren) + Html.fromHtml("&sup2;)"));
            mSeedLossCropWeightTextView.setText(getString(R.string.calculator_crop_weight_units_ounce, String.format("%.1f", mGrainLossCalculator.getSeedWeight())));

            mAreaAdapter.clear();
            String[] areaItems = getResources().getStringArray(R.array.seed_loss_default_area_items);
            ArrayList<CharSequence> areas = new ArrayList<CharSequence>(Arrays.asList(areaItems));
            mAreaAdapter.addAll(areas);

        }
        else
        {
            mHeaderWidthUnitTextView.setText(getString(R.string.calculator_metric_unit));
            mYieldUnitTextView.setText(getString(R.string.calculator_yield_metric));
            mAreaUnitTextView.setText("(" + getString(R.string.calculator_metric_unit_no_paren) + Html.fromHtml("&sup2;)"));
            mSeedLossCropWeightTextView.setText(getString(R.string.calculator_crop_weight_units_grams, String.format("%.1f", mGrainLossCalculator.getSeedWeight())));
            mAreaAdapter.clear();
            String[] areaItems = getResources().getStringArray(R.array.seed_loss_default_area_items_metric);
            ArrayList<CharSequence> areas = new ArrayList<CharSequence>(Arrays.asList(areaItems));

            mAreaAdapter.addAll(areas);

        }
    }

    /**
     * Replaces any earlier custom entry with the new size and stores that size in the calculator.
     * insert at index 4 needs at least four items in the list.
     */
    @Override
    public void onCustomAreaSelected(double length, double width)
    {
        mAreaAdapter.remove("" + mLastCustomAreaLength + " x " + mLastCustomAreaWidth);

            mLastCustomAreaLength = length;
            mLastCustomAreaWidth = width;

            String customAreaStr = "" + length + " x " + width;

            mAreaAdapter.insert(customAreaStr, 4);
            // Selects the last item, which is the new entry only when the list held four items
            // before the insert. This selection calls back at position 4, which runs this method
            // again with the same size. No further callback follows because the selection is then
            // unchanged.
            mAreaSpinner.setSelection(mAreaAdapter.getCount() - 1);
            mGrainLossCalculator.setAreaLength(length);
            mGrainLossCalculator.setAreaWidth(width);

        updateAreaSpinnerBackground();
    }

    @Override
    public void onSeedWeightSelected(Double crop_weight, boolean custom)
    {
        // A custom weight from the dialog goes through setCustomSeedWeight, and a listed weight
        // goes through setSeedWeight. In both cases the bushel weight comes from the selected
        // crop.
        if (custom)
        {
            mGrainLossCalculator.setCustomSeedWeight(crop_weight);
        }
        else
        {
            mGrainLossCalculator.setSeedWeight(crop_weight);
        }

        mGrainLossCalculator.setBushelWeight(mCropList.get(mCropSpinner.getSelectedItemPosition()).bushelweight);

        // Refreshes the displayed seed weight. The area list is rebuilt as well, so a custom area
        // entry disappears.
        updateUnitsUI();
    }


    /**
     * True when any text input is empty or the area spinner is on its placeholder at position 0.
     */
    public boolean isFieldsEmpty() {
        return (TextUtils.isEmpty(mHeaderWidthEditText.getText()) || TextUtils.isEmpty(mYieldEditText.getText()) || TextUtils.isEmpty(mSeedCountEditText.getText()) || mAreaSpinner.getSelectedItemPosition() == 0) ? true : false;

    }

    /**
     * Acts only when every input is filled. Clearing isCalculated means any edit after a result
     * puts the button back into calculate mode. It never greys the button out again.
     */
    private void enableCalculatorButton() {
        if(!isFieldsEmpty()) {
            mSeedLossCalculatorButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.john_wellatec_yellow));
            mSeedLossCalculatorButton.setText(getString(R.string.calculator_calculate_loss_percentage));
            isCalculated = false;
        }
    }

    public void hideKeyboard(View view) {

        // The keyboard is closed using the window token of the given view.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }



}
