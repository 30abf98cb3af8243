/*
 * Step with no row of its own. When run, it tells the listener to jump to main. populateView does
 * nothing and its rebuilder restores nothing.
 */
package com.wellatec.goharvest.vo;

import android.view.View;

import com.wellatec.goharvest.util.ResourceRetriever;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JumpToMainStep implements PerformanceStep {

    public String type;

    @JsonCreator
    public JumpToMainStep(@JsonProperty("type") String type) {
        this.type = type;
    }

    @Override
    public void populateView(int index, View view, ResourceRetriever resourceRetriever, ProcessNextStepListener processNextStepListener) {
    }

    /**
     * Returns -1 rather than a layout id; populateView is empty, so there is nothing to fill.
     */
    @Override
    public int getRowLayoutResourceId() {
        return -1;
    }

    /**
     * Ignores index, since jumpToMain takes no position.
     */
    @Override
    public void executeAction(int index, ProcessNextStepListener processNextStepListener) {
        processNextStepListener.jumpToMain();
    }

    @Override
    public PerformanceStepRebuilder getRebuilder(View stepView) {
        return new NullRebuilder();
    }
}
