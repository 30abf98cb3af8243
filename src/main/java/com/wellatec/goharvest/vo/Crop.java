/*
 * Plain record of one crop: id, name, two weights and a drawable name.
 */
package com.wellatec.goharvest.vo;

public class Crop {

    public int id;
    public String name;
    public int seedweight;
    public int bushelweight;
    public String drawableResource;

}
