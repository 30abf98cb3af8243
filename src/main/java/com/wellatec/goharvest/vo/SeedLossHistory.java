/*
 * Mutable record of one seed-loss sample: id, sample date, drawable name, seed count and grain
 * loss, each with a getter and setter.
 */
package com.wellatec.goharvest.vo;

import java.util.Date;

public class SeedLossHistory {
    private int id;
    /**
     * The Date is stored and returned by reference, so changing the caller's Date object changes
     * this record too.
     */
    private Date sampleDate;
    private String drawableResource;
    private int seedCount;
    private double grainLoss;

    /**
     * Full constructor, including id.
     */
    public SeedLossHistory(int id, Date sampleDate, String drawableResource, int seedCount, double grainLoss) {
        this.id = id;
        this.sampleDate = sampleDate;
        this.drawableResource = drawableResource;
        this.seedCount = seedCount;
        this.grainLoss = grainLoss;
    }

    /**
     * Leaves every field at null or 0 until a setter fills it.
     */
    public SeedLossHistory() {
    }

    /**
     * Omits id, so id stays 0 until setId is called.
     */
    public SeedLossHistory(Date sampleDate, String drawableResource, int seedCount, double grainLoss) {
        this.sampleDate = sampleDate;
        this.drawableResource = drawableResource;
        this.seedCount = seedCount;
        this.grainLoss = grainLoss;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getSampleDate() {
        return sampleDate;
    }

    public void setSampleDate(Date sampleDate) {
        this.sampleDate = sampleDate;
    }

    public String getDrawableResource() {
        return drawableResource;
    }

    public void setDrawableResource(String drawableResource) {
        this.drawableResource = drawableResource;
    }

    public int getSeedCount() {
        return seedCount;
    }

    public void setSeedCount(int seedCount) {
        this.seedCount = seedCount;
    }

    public double getGrainLoss() {
        return grainLoss;
    }

    public void setGrainLoss(double grainLoss) {
        this.grainLoss = grainLoss;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
