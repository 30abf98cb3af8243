/*
 * Describes a series read from JSON. It holds crop ids until inflateCrops swaps them for crop
 * objects taken from a shared crop list.
 */
package com.wellatec.goharvest.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Series {
    public int id;
    public String name;
    public String drawableResource;
    public CropList crops;
    public ModelList models;
    public String directory;
    public List<Integer> cropIds;

    @JsonCreator
    public Series(
            @JsonProperty("id") int id,
            @JsonProperty("name") String name,
            @JsonProperty("drawableResource") String drawableResource,
            @JsonProperty("directory") String directory,
            @JsonProperty("cropIds") List<Integer> cropIds,
            @JsonProperty("models") ModelList models
    ) {
        this.id = id;
        this.name = name;
        this.drawableResource = drawableResource;
        this.directory = directory;
        this.cropIds = cropIds;
        this.models = models;
    }

    /**
     * Builds a new list in cropIds order, replacing any earlier crops; e.g. cropIds [3, 1] gives
     * the crop for id 3, then the one for id 1. A null cropIds throws NullPointerException.
     */
    public void inflateCrops(CropList crops) {
        this.crops = new CropList();
        for(Integer id : this.cropIds) {
            this.crops.add(crops.getCrop(id));
        }
    }
}
