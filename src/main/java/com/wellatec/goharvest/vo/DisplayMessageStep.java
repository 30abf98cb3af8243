/*
 * Step that shows a message and one toggle labelled with a looked-up string. Checking the toggle
 * locks it and runs the nested completed step with this row's index. Running the step itself only
 * hands it to the listener as a next step. getRebuilder records whether the toggle was checked,
 * and TextCheckedRebuilder checks it again on a row view. If populateView has already set the
 * listener on that view, this runs completed again.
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

public class DisplayMessageStep implements PerformanceStep {

    public String type;
    public String message;
    public String text;
    /**
     * Nested step run when the toggle is checked. Jackson builds it from the "completed" object
     * through the same type mapping.
     */
    public PerformanceStep completed;

    @JsonCreator
    public DisplayMessageStep(@JsonProperty("type") String type,
                              @JsonProperty("message") String message,
                              @JsonProperty("text") String text,
                              @JsonProperty("completed") PerformanceStep completed) {
        this.type = type;
        this.message = message;
        this.text = text;
        this.completed = completed;
    }

    /**
     * view must come from getRowLayoutResourceId's layout, since both controls are fetched from it
     * by id through ViewHolder.
     */
    @Override
    public void populateView(final int index, View view, ResourceRetriever resourceRetriever, final ProcessNextStepListener processNextStepListener) {
        TextView messageTextView = ViewHolder.get(view, R.id.message_text_view);
        final ToggleButton textToggleButton = ViewHolder.get(view, R.id.text_toggle_button);

        // message is a resource name turned into a string resource id for setText(int). text is
        // turned straight into its string, because the toggle needs that value three times.
        messageTextView.setText(resourceRetriever.getStringId(message));
        String textLabelValue = resourceRetriever.getStringFromName(text);
        // A ToggleButton shows textOn or textOff by state, so giving all three the same label
        // keeps the caption fixed when checked.
        textToggleButton.setText(textLabelValue);
        textToggleButton.setTextOff(textLabelValue);
        textToggleButton.setTextOn(textLabelValue);
        // Setting a listener replaces any earlier one on this toggle, so a reused row runs only
        // this step's completed.
        textToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked acts; unchecking does nothing.
                if (isChecked) {
                    // Disabled before completed runs, so the user cannot uncheck and re-check to
                    // run it a second time.
                    textToggleButton.setEnabled(false);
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
        return ((ToggleButton) stepView.findViewById(R.id.text_toggle_button)).isChecked() ? new TextCheckedRebuilder() : new NullRebuilder();
    }

    /**
     * The layout must contain message_text_view and text_toggle_button for populateView and
     * getRebuilder.
     */
    @Override
    public int getRowLayoutResourceId() {
        return R.layout.view_performance_check_display_message_row;
    }

    /**
     * Rebuilder with no fields. Its class alone records a checked toggle, so it writes nothing to
     * a Parcel and its creator just makes a new instance.
     */
    public static class TextCheckedRebuilder implements PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Looks the toggle up in the given view instead of holding a reference, so it works on a
         * newly inflated row.
         */
        @Override
        public void rebuild(View stepView) {
            ToggleButton cueButton = (ToggleButton) stepView.findViewById(R.id.text_toggle_button);
            cueButton.setChecked(true);
        }

        /**
         * Creator required by Parcelable. It reads nothing, matching the empty writeToParcel.
         */
        public static final Parcelable.Creator<TextCheckedRebuilder> CREATOR
                = new Parcelable.Creator<TextCheckedRebuilder>() {
            public TextCheckedRebuilder createFromParcel(Parcel in) {
                return new TextCheckedRebuilder();
            }

            public TextCheckedRebuilder[] newArray(int size) {
                return new TextCheckedRebuilder[size];
            }
        };
    }
}
