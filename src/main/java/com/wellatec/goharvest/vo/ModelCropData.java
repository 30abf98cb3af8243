/*
 * Public-field container that groups seed-loss, inside-value, outside-frame and performance-check
 * data. It has no logic of its own.
 */
package com.wellatec.goharvest.vo;

import java.util.List;

public class ModelCropData {

    public SeedLossModeRow seedLossModeRow;
    public String seedLossSideLabel;
    public List<InsideValue> insideValues;
    public List<OutsideConfigurationFrame> outsideConfigurationData;
    public List<SeedLossValue> seedLossValues;
    public List<PerformanceCheckStep> performanceCheckSteps;
    public PerformanceCheckData performanceCheckData;

}
