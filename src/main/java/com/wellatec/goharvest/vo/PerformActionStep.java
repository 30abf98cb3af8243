/*
 * Step that shows an instruction and a toggle. Checking the toggle locks it and runs the nested
 * completed step with this row's index. Running the step itself only hands it to the listener as a
 * next step. getRebuilder records a checked toggle as a DidThisRebuilder, which checks it again on
 * a row view. If populateView has already set the listener there, this runs completed again.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ViewHolder;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PerformActionStep implements PerformanceStep {

    public String type;
    public int overrideIndex;
    public String instruction;
    /**
     * Nested step run when the toggle is checked. Jackson builds it through the PerformanceStep
     * type mapping.
     */
    public PerformanceStep completed;

    @JsonCreator
    public PerformActionStep(@JsonProperty("type") String type,
                             @JsonProperty("overrideIndex") int overrideIndex,
                             @JsonProperty("instruction") String instruction,
                             @JsonProperty("completed") PerformanceStep completed) {
        this.type = type;
        this.overrideIndex = overrideIndex;
        this.instruction = instruction;
        this.completed = completed;

    }

    /**
     * view must come from getRowLayoutResourceId's layout, since both controls are fetched from it
     * by id through ViewHolder.
     */
    @Override
    public void populateView(final int index, View view, ResourceRetriever resourceRetriever, final ProcessNextStepListener processNextStepListener) {

        TextView textView = ViewHolder.get(view, R.id.instruction_text_view);
        final ToggleButton didThisToggleButton = ViewHolder.get(view, R.id.did_this_toggle_button);

        // instruction is a resource name turned into a string resource id for setText(int). Unlike
        // DisplayMessageStep, the toggle keeps the captions its layout gives it.
        textView.setText(resourceRetriever.getStringId(instruction));

        // Setting a listener replaces any earlier one on this toggle, so a reused row runs only
        // this step's completed.
        didThisToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked acts; unchecking does nothing.
                if (isChecked) {
                    // Disabled before completed runs, so the user cannot uncheck and re-check to
                    // run it a second time.
                    didThisToggleButton.setEnabled(false);
                    // completed gets this row's index, so whatever it adds or jumps to is reported
                    // against this row.
                    completed.executeAction(index, processNextStepListener);
                }
            }
        });
    }

    /**
     * Hands this step and index to the listener, which builds the row; nothing is drawn here.
     */
    @Override
    public void executeAction(int index, ProcessNextStepListener processNextStepListener) {
        processNextStepListener.addNextStep(index, this);
    }

    /**
     * stepView must be this step's row, since the toggle is found by id and cast without a check.
     */
    @Override
    public PerformanceStepRebuilder getRebuilder(View stepView) {
        // A checked toggle is rebuilt by checking it again.
        return ((ToggleButton) stepView.findViewById(R.id.did_this_toggle_button)).isChecked() ? new DidThisRebuilder() : new NullRebuilder();
    }

    /**
     * The layout must contain instruction_text_view and did_this_toggle_button.
     */
    @Override
    public int getRowLayoutResourceId() {
        return R.layout.view_performance_check_perform_action_row;
    }

    /**
     * Rebuilder with no fields. Its class alone records a checked toggle, so it writes nothing to
     * a Parcel and its creator just makes a new instance.
     */
    public static class DidThisRebuilder implements PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Finds the toggle in the given view, so it works on a newly inflated row.
         */
        @Override
        public void rebuild(View stepView) {
            ToggleButton cueButton = (ToggleButton) stepView.findViewById(R.id.did_this_toggle_button);
            cueButton.setChecked(true);
        }

        /**
         * Creator required by Parcelable. It reads nothing, matching the empty writeToParcel.
         */
        public static final Parcelable.Creator<DidThisRebuilder> CREATOR
                = new Parcelable.Creator<DidThisRebuilder>() {
            public DidThisRebuilder createFromParcel(Parcel in) {
                return new DidThisRebuilder();
            }

            public DidThisRebuilder[] newArray(int size) {
                return new DidThisRebuilder[size];
            }
        };
    }
}
