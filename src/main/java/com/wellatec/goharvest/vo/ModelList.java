/*
 * ArrayList of Model that finds entries by their id field with a linear scan.
 */
package com.wellatec.goharvest.vo;

import java.util.ArrayList;

public class ModelList extends ArrayList<Model> {

    /**
     * An unknown id makes indexOfModel return -1, so get throws IndexOutOfBoundsException.
     */
    public Model getModel(int id) {
        return get(indexOfModel(id));
    }

    public int indexOfModel(int id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
