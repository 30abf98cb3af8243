/*
 * Plain record of a model name, row spacing text and seed count.
 */
package com.wellatec.goharvest.vo;

public class SeedLossValue {
    public String model;
    public String rowSpacing;
    public int seeds;

}
