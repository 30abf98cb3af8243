/*
 * Jackson-built record for the performance check: a series image resource name and four step
 * indexes, each set once through the @JsonCreator constructor.
 */
package com.wellatec.goharvest.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PerformanceCheckData {

    public String seriesImageResource;
    /**
     * The four indexes are plain ints. Nothing here checks them against the length of any step
     * list.
     */
    public int separatorStepIndex;
    public int shoeStepIndex;
    public int tailingsStepIndex;
    public int tankStepIndex;

    @JsonCreator
    public PerformanceCheckData(@JsonProperty("seriesImageResource") String seriesImageResource,
                                @JsonProperty("separatorStepIndex") int separatorStepIndex,
                                @JsonProperty("shoeStepIndex") int shoeStepIndex,
                                @JsonProperty("tailingsStepIndex") int tailingsStepIndex,
                                @JsonProperty("tankStepIndex") int tankStepIndex) {
        this.seriesImageResource = seriesImageResource;
        this.separatorStepIndex = separatorStepIndex;
        this.shoeStepIndex = shoeStepIndex;
        this.tailingsStepIndex = tailingsStepIndex;
        this.tankStepIndex = tankStepIndex;
    }
}
