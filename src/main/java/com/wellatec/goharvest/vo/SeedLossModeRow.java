/*
 * Plain pair of a name and an int value.
 */
package com.wellatec.goharvest.vo;

public class SeedLossModeRow {

    public String name;
    public int value;
}
