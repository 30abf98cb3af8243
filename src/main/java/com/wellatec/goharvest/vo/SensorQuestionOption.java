/*
 * Holds one answer choice of a sensor question as read from JSON: a title resource name and the
 * step whose action runs when that choice is picked.
 */
package com.wellatec.goharvest.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SensorQuestionOption {
    public String title;
    public PerformanceStep selected;

    @JsonCreator
    public SensorQuestionOption(
            @JsonProperty("title") String title,
            @JsonProperty("selected") PerformanceStep selected
    ) {
        this.title = title;
        this.selected = selected;
    }
}
