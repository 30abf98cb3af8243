/*
 * Contract for each performance-check step, plus the Jackson mapping that picks its class. The
 * JSON "type" property names the subtype; a missing or unlisted name falls back to
 * DefaultPerformanceStep. A step fills a row view, or calls back into ProcessNextStepListener
 * through executeAction. Nested completed steps chain in this way. getRebuilder captures a row's
 * state as a Parcelable to reapply later.
 */
package com.wellatec.goharvest.vo;

import android.view.View;

import com.wellatec.goharvest.util.ResourceRetriever;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        defaultImpl = DefaultPerformanceStep.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = YesNoQuestionStep.class, name = "YesNoQuestion"),
        @JsonSubTypes.Type(value = SensorQuestionStep.class, name = "SensorQuestion"),
        @JsonSubTypes.Type(value = PerformActionStep.class, name = "PerformAction"),
        @JsonSubTypes.Type(value = DisplayMessageStep.class, name = "DisplayMessage"),
        @JsonSubTypes.Type(value = JumpToStepStep.class, name = "JumpToStep"),
        @JsonSubTypes.Type(value = JumpToMainStep.class, name = "JumpToMain")
})
public interface PerformanceStep {

    // Fills a row inflated from getRowLayoutResourceId and passes index on to any listener calls
    // it wires up.
    public void populateView(int index, View view, ResourceRetriever resourceRetriever, ProcessNextStepListener processNextStepListener);

    // Steps that draw no row return -1 here.
    public int getRowLayoutResourceId();

    // Runs the step. The steps shown either hand themselves to the listener or jump.
    public void executeAction(int index, ProcessNextStepListener processNextStepListener);

    // Reads the current state of stepView into a Parcelable rebuilder.
    public PerformanceStepRebuilder getRebuilder(View stepView);
}
