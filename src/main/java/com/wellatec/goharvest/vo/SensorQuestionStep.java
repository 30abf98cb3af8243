/*
 * Shows a sensor question row with two mutually exclusive toggles, each bound to a
 * SensorQuestionOption read from JSON. populateView labels both toggles from resource names and
 * wires listeners. Checking one toggle unchecks the other and runs the chosen option's step action
 * with the row position and listener. getRebuilder reads which toggle is checked and returns a
 * stateless rebuilder that checks the same toggle again on a fresh view. executeAction adds this
 * step itself as the next step at the given index.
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

public class SensorQuestionStep implements PerformanceStep {

    /**
     * Carries no data, because its class alone records that option two was picked, so nothing is
     * written to or read from the parcel.
     */
    public static class OptionTwoRebuilder implements PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }

        /**
         * If populateView's listener is already on this toggle and the toggle was unchecked,
         * checking it here fires that listener and so runs option two's step action again.
         */
        @Override
        public void rebuild(View rootView) {
            ToggleButton optionTwoToggle = (ToggleButton) rootView.findViewById(R.id.option_two_toggle_button);
            optionTwoToggle.setChecked(true);
        }

        public static final Parcelable.Creator<OptionTwoRebuilder> CREATOR = new Parcelable.Creator<OptionTwoRebuilder>() {
            public OptionTwoRebuilder createFromParcel(Parcel source) {
                return new OptionTwoRebuilder();
            }

            public OptionTwoRebuilder[] newArray(int size) {
                return new OptionTwoRebuilder[size];
            }
        };
    }

    /**
     * Same as OptionTwoRebuilder, but for the option one toggle.
     */
    public static class OptionOneRebuilder implements  PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }

        @Override
        public void rebuild(View rootView) {
            ToggleButton optionOneToggle = (ToggleButton) rootView.findViewById(R.id.option_one_toggle_button);
            optionOneToggle.setChecked(true);
        }

        public static final Parcelable.Creator<OptionOneRebuilder> CREATOR = new Parcelable.Creator<OptionOneRebuilder>() {
            public OptionOneRebuilder createFromParcel(Parcel source) {
                return new OptionOneRebuilder();
            }

            public OptionOneRebuilder[] newArray(int size) {
                return new OptionOneRebuilder[size];
            }
        };
    }

    public String type;
    public String question;
    public int overrideIndex;
    public SensorQuestionOption option1;
    public SensorQuestionOption option2;

    @JsonCreator
    public SensorQuestionStep(
            @JsonProperty("type") String type,
            @JsonProperty("question") String question,
            @JsonProperty("overrideIndex") int overrideIndex,
            @JsonProperty("option1") SensorQuestionOption option1,
            @JsonProperty("option2") SensorQuestionOption option2
    ) {
        this.type = type;
        this.question = question;
        this.overrideIndex = overrideIndex;
        this.option1 = option1;
        this.option2 = option2;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.view_performance_check_sensor_question_row;
    }

    /**
     * The checked option is rebuilt by checking it again; an unanswered row rebuilds nothing.
     */
    @Override
    public PerformanceStepRebuilder getRebuilder(View rootView) {
        // Option one is tested first, so if both toggles were somehow checked, option one wins.
        if (((ToggleButton) rootView.findViewById(R.id.option_one_toggle_button)).isChecked()) {
            return new OptionOneRebuilder();
        }
        if (((ToggleButton) rootView.findViewById(R.id.option_two_toggle_button)).isChecked()) {
            return new OptionTwoRebuilder();
        }
        return new NullRebuilder();
    }

    @Override
    public void populateView(final int position, final View rootView, final ResourceRetriever resourceRetriever, final ProcessNextStepListener listener) {
        TextView question = ViewHolder.get(rootView, R.id.question_text_view);
        final ToggleButton optionOneToggle = ViewHolder.get(rootView, R.id.option_one_toggle_button);
        final ToggleButton optionTwoToggle = ViewHolder.get(rootView, R.id.option_two_toggle_button);
        question.setText(resourceRetriever.getStringId(this.question));

        // option1 and option2 must both be set, or reading their titles throws
        // NullPointerException.
        String optionOneTitle = resourceRetriever.getStringFromName(option1.title);
        // Text, textOn and textOff all get the same title, so the label stays the same whether the
        // toggle is checked or not.
        optionOneToggle.setTextOn(optionOneTitle);
        optionOneToggle.setText(optionOneTitle);
        optionOneToggle.setTextOff(optionOneTitle);

        String optionTwoTitle = resourceRetriever.getStringFromName(option2.title);
        optionTwoToggle.setText(optionTwoTitle);
        optionTwoToggle.setTextOn(optionTwoTitle);
        optionTwoToggle.setTextOff(optionTwoTitle);

        optionOneToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Unchecking the other toggle fires its listener with false, which does
                    // nothing. Re-enabling it lets the user switch answers, while disabling this
                    // one stops a second tap from unchecking it and leaving no answer.
                    optionTwoToggle.setChecked(false);
                    optionTwoToggle.setEnabled(true);
                    optionOneToggle.setEnabled(false);
                    // option1.selected must be non-null, or checking this toggle throws
                    // NullPointerException.
                    option1.selected.executeAction(position, listener);
                }
            }
        });
        optionTwoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    optionOneToggle.setChecked(false);
                    optionOneToggle.setEnabled(true);
                    optionTwoToggle.setEnabled(false);
                    option2.selected.executeAction(position, listener);
                }
            }
        });
    }

    @Override
    public void executeAction(int index, ProcessNextStepListener listener) {
        // Hands this whole question step to the listener as the step to add after index, so a
        // question can itself be what an option leads to.
        listener.addNextStep(index, this);
    }
}
