/*
 * Lets the user choose a seed weight, either the calculator's default shown on a button or a
 * custom value typed into a text field, and reports the choice to a listener. The calculator comes
 * through the arguments set by newInstance and is read back in onCreate, before onCreateView uses
 * it. The listener is held only in a field set by setSelectedListener. Without it, neither choice
 * closes the dialog, and after the system recreates the dialog the field is empty until it is set
 * again.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.GrainLossCalculator;
import com.wellatec.goharvest.vo.Crop;

public class SeedLossSeedWeightDialog extends DialogFragment {

    private static final String CALCULATOR_STRING = "calculator";
    private static final String SELECTED_CROP = "selectedcrop";
    private static final String SELECTED_MEARUSRE_UNIT = "measureunit";

    private Button mDefaultSeedWeightButton;
    private EditText mCustomSeedWeightTextView;
    private GrainLossCalculator mCalculator;

    private SeedWeightSelectedListener mSelectedListener;

    public interface SeedWeightSelectedListener {
        void onSeedWeightSelected(Double seedWeight, boolean custom);
    }

    /**
     * Keeping the calculator in the arguments lets it survive when the system rebuilds the dialog
     * through its no-argument constructor.
     */
    public static SeedLossSeedWeightDialog newInstance(Crop crop, GrainLossCalculator calculator) {
        SeedLossSeedWeightDialog fragment = new SeedLossSeedWeightDialog();
        Bundle args = new Bundle();
        args.putParcelable(CALCULATOR_STRING, calculator);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCalculator = getArguments().getParcelable(CALCULATOR_STRING);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_seed_loss_seed_weight_dialog, container, false);

        // getDialog is non-null only when this fragment is shown as a dialog, so it must be opened
        // with show rather than added as a plain fragment.
        getDialog().setTitle(R.string.seed_weight);

        mCustomSeedWeightTextView = rootView.findViewById(R.id.seed_loss_custom_weight_edittext);

        mCustomSeedWeightTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Text that does not parse as a double, empty
                // text included, returns false, so the dialog stays open. A parsed value is
                // reported with custom set to true.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    double selectedWeight;
                    try {
                        selectedWeight = Double.parseDouble(mCustomSeedWeightTextView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }

                    if (mSelectedListener != null) {
                        mSelectedListener.onSeedWeightSelected(selectedWeight, true);
                        getDialog().dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        mDefaultSeedWeightButton = rootView.findViewById(R.id.seed_loss_save_weight_button);

        String seedWeightText = "";
        // Unit ordinal 0 selects the ounce string and any other ordinal the grams string; the
        // weight is shown with one decimal, so 12.34 displays as 12.3.
        if(mCalculator.getUnit().ordinal() == 0){
            seedWeightText = getString(R.string.calculator_crop_weight_units_ounce,
                    String.format("%.1f", mCalculator.getSeedWeight()));
        } else {
            seedWeightText = getString(R.string.calculator_crop_weight_units_grams,
                    String.format("%.1f", mCalculator.getSeedWeight()));
        }

        mDefaultSeedWeightButton.setText(seedWeightText);

        mDefaultSeedWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedListener != null) {
                    // Reports getSeedWeightMetric, not the displayed getSeedWeight, with custom
                    // set to false; adding 0d makes the expression a double so it autoboxes to the
                    // Double parameter.
                    mSelectedListener.onSeedWeightSelected(mCalculator.getSeedWeightMetric() + 0d, false);
                    getDialog().dismiss();
                }
            }
        });

        return rootView;
    }


    public SeedWeightSelectedListener getSelectedListener() {
        return mSelectedListener;
    }

    /**
     * A fragment that does not implement SeedWeightSelectedListener causes a ClassCastException
     * naming that fragment; a null argument clears the listener.
     */
    public void setSelectedListener(Fragment fragment) {
        try {
            mSelectedListener = (SeedWeightSelectedListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement SeedWeightSelectedListener");
        }
    }
}
