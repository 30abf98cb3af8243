/*
 * Pairs a list of outside-configuration frames with a lastUpdated value. The constructor stores
 * the list reference as given, without copying it.
 */
package com.wellatec.goharvest.vo;

import java.util.List;

public class OutsideConfigurationData {

    public List<OutsideConfigurationFrame> frames;
    public long lastUpdated;

    public OutsideConfigurationData(List<OutsideConfigurationFrame> outsideConfigurationData, long lastUpdated) {
        this.frames = outsideConfigurationData;
        this.lastUpdated = lastUpdated;
    }
}
