/*
 * Callbacks that steps use: add a next step at an index, jump to a step, or jump to main.
 */
package com.wellatec.goharvest.vo;

public interface ProcessNextStepListener {

    public void addNextStep(int index, PerformanceStep nextStep);

    public void jumpToStep(int index, int stepToJumpTo);

    public void jumpToMain();
}
