/*
 * Plain record of one named value, with notes and plug-in names.
 */
package com.wellatec.goharvest.vo;

public class InsideValue {

    public String name;
    public String nameNote;
    public String[] plugIns;
    public String value;
    public String valueNote;

}
