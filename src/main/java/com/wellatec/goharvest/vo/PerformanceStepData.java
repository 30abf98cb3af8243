/*
 * Pairs one step with a lastUpdated value, both set once in the constructor.
 */
package com.wellatec.goharvest.vo;

public class PerformanceStepData {

    public long lastUpdated;
    public PerformanceStep step;

    public PerformanceStepData(PerformanceStep step, long lastUpdated) {
        this.step = step;
        this.lastUpdated = lastUpdated;
    }
}
