/*
 * Plain record of one model: id, name, separator width and directory.
 */
package com.wellatec.goharvest.vo;

public class Model {

    public int id;
    public String name;
    public double separatorwidth;
    public String directory;

}
