/*
 * ArrayList of Crop that finds entries by their id field with a linear scan.
 */
package com.wellatec.goharvest.vo;

import java.util.ArrayList;

public class CropList extends ArrayList<Crop> {

    /**
     * An unknown id makes indexOfCrop return -1, so get throws IndexOutOfBoundsException.
     */
    public Crop getCrop(int id) {
        return get(indexOfCrop(id));
    }

    public int indexOfCrop(int id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
