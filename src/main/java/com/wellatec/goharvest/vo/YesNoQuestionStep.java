/*
 * Shows a yes/no question row whose two toggles each lead to a step read from JSON. populateView
 * sets the question text and wires listeners. Checking one answer unchecks the other and runs that
 * answer's step action with the row index and listener. getRebuilder reads the current answer and
 * returns a stateless rebuilder that checks the same toggle on a fresh view, or a NullRebuilder
 * when neither is checked. executeAction adds this question itself as the next step at the index.
 */
package com.wellatec.goharvest.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class YesNoQuestionStep implements PerformanceStep {

    /**
     * Carries no data, because the class itself records a yes answer, so the parcel stays empty
     * and createFromParcel just makes a new instance.
     */
    public static class YesRebuilder implements PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }

        /**
         * Checking here, after populateView has set its listener on a toggle that was unchecked,
         * fires the listener and so runs the yes step's action again.
         */
        @Override
        public void rebuild(View rootView) {
            ToggleButton yesButton = (ToggleButton) rootView.findViewById(R.id.yes_toggle_button);
            yesButton.setChecked(true);
        }

        public static final Parcelable.Creator<YesRebuilder> CREATOR = new Parcelable.Creator<YesRebuilder>() {
            public YesRebuilder createFromParcel(Parcel source) {
                return new YesRebuilder();
            }

            public YesRebuilder[] newArray(int size) {
                return new YesRebuilder[size];
            }
        };
    }

    /**
     * Mirror of YesRebuilder for the no toggle.
     */
    public static class NoRebuilder implements PerformanceStepRebuilder {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }

        @Override
        public void rebuild(View rootView) {
            ToggleButton noButton = (ToggleButton) rootView.findViewById(R.id.no_toggle_button);
            noButton.setChecked(true);
        }

        public static final Parcelable.Creator<NoRebuilder> CREATOR = new Parcelable.Creator<NoRebuilder>() {
            public NoRebuilder createFromParcel(Parcel source) {
                return new NoRebuilder();
            }

            public NoRebuilder[] newArray(int size) {
                return new NoRebuilder[size];
            }
        };
    }

    public String type;
    public String question;
    public int overrideIndex;
    public PerformanceStep yes;
    public PerformanceStep no;

    @JsonCreator
    public YesNoQuestionStep(
            @JsonProperty("type") String type,
            @JsonProperty("question") String question,
            @JsonProperty("overrideIndex") int overrideIndex,
            @JsonProperty("yes") PerformanceStep yes,
            @JsonProperty("no") PerformanceStep no
    ) {
        this.type = type;
        this.question = question;
        this.overrideIndex = overrideIndex;
        this.yes = yes;
        this.no = no;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.view_performance_check_yes_no_row;
    }

    @Override
    public PerformanceStepRebuilder getRebuilder(View rootView) {
        // The checked answer is rebuilt by checking it again; an unanswered row rebuilds nothing.
        if (((ToggleButton) rootView.findViewById(R.id.yes_toggle_button)).isChecked()) {
            return new YesRebuilder();
        }
        // Yes is tested before no, so yes wins if both were checked.
        if (((ToggleButton) rootView.findViewById(R.id.no_toggle_button)).isChecked()) {
            return new NoRebuilder();
        }
        return new NullRebuilder();
    }

    @Override
    public void populateView(final int index, final View rootView, ResourceRetriever resourceRetriever, final ProcessNextStepListener listener) {
        // Views are looked up with findViewById on each call, and the toggles' labels are left as
        // they are; only the question text is set.
        TextView question = (TextView) rootView.findViewById(R.id.question_text_view);
        final ToggleButton noToggle = (ToggleButton) rootView.findViewById(R.id.no_toggle_button);
        final ToggleButton yesToggle = (ToggleButton) rootView.findViewById(R.id.yes_toggle_button);
        question.setText(resourceRetriever.getStringId(this.question));

        noToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Unchecking yes fires its listener with false, which does nothing. No is then
                    // disabled so tapping it again cannot leave the row unanswered, and yes is
                    // re-enabled so the answer can be switched.
                    yesToggle.setChecked(false);
                    yesToggle.setEnabled(true);
                    noToggle.setEnabled(false);
                    // no must be non-null, or checking this toggle throws NullPointerException.
                    no.executeAction(index, listener);
                }
            }
        });
        yesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    noToggle.setChecked(false);
                    noToggle.setEnabled(true);
                    yesToggle.setEnabled(false);
                    yes.executeAction(index, listener);
                }
            }
        });
    }

    @Override
    public void executeAction(int index, ProcessNextStepListener listener) {
        // Queues this question as the step after index, which lets one question be the yes or no
        // branch of another.
        listener.addNextStep(index, this);
    }
}
