/*
 * Bundles a side label, a mode row and a list of seed-loss values, storing each reference as
 * passed.
 */
package com.wellatec.goharvest.vo;

import java.util.List;

public class SeedLossData {

    public String sideLabel;
    public SeedLossModeRow modeRow;
    public List<SeedLossValue> values;

    public SeedLossData(String sideLabel, SeedLossModeRow modeRow, List<SeedLossValue> values) {
        this.sideLabel = sideLabel;
        this.modeRow = modeRow;
        this.values = values;
    }
}
