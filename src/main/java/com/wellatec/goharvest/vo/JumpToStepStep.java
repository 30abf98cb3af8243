/*
 * Step with no row of its own. When run, it asks the listener to jump from the caller's index to
 * the step number read from JSON. It draws nothing and its rebuilder restores nothing.
 */
package com.wellatec.goharvest.vo;

import android.view.View;

import com.wellatec.goharvest.util.ResourceRetriever;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JumpToStepStep implements PerformanceStep {

    public String type;
    /**
     * Target passed unchanged to jumpToStep. Nothing here checks its range.
     */
    public int step;

    @JsonCreator
    public JumpToStepStep(@JsonProperty("type") String type,
                          @JsonProperty("step") int step) {
        this.type = type;
        this.step = step;
    }

    @Override
    public void populateView(int index, View view, ResourceRetriever resourceRetriever, ProcessNextStepListener processNextStepListener) {
    }

    /**
     * Returns -1 rather than a layout id, like the other steps whose populateView is empty.
     */
    @Override
    public int getRowLayoutResourceId() {
        return -1;
    }

    @Override
    public void executeAction(int index, ProcessNextStepListener processNextStepListener) {
        // Passes the caller's index as well as the target, so the listener knows both where the
        // jump starts and where it goes.
        processNextStepListener.jumpToStep(index, step);
    }

    @Override
    public PerformanceStepRebuilder getRebuilder(View stepView) {
        return new NullRebuilder();
    }
}
