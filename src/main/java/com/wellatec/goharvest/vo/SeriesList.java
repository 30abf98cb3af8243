/*
 * Holds series, finds them by id with a linear scan, and passes a crop list to each series to
 * inflate its crops.
 */
package com.wellatec.goharvest.vo;

import java.util.ArrayList;

public class SeriesList extends ArrayList<Series> {

    public Series getSeries(int id) {
        // An unknown id gives index -1, so get throws IndexOutOfBoundsException; with duplicate
        // ids the first match wins.
        return get(indexOfSeries(id));
    }

    public int indexOfSeries(int id) {
        for(int i = 0; i < size(); i++) {
            if(get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public void inflateCrops(CropList crops) {
        for(Series series : this) {
            series.inflateCrops(crops);
        }
    }
}
