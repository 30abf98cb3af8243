/*
 * Caches ModelCropData in three levels, keyed by series id, then model id, then crop id. The
 * constructor creates an empty crop map for every model of every series, so only the crop level is
 * filled later by putData.
 */
package com.wellatec.goharvest.model;

import android.util.SparseArray;

import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.ModelCropData;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;

public class SparseSeriesModelCropArray extends SparseArray<SparseArray<SparseArray<ModelCropData>>> {

    public SparseSeriesModelCropArray(SeriesList seriesList) {
        for(Series series : seriesList) {
            SparseArray<SparseArray<ModelCropData>> seriesArray = new SparseArray<>();
            for (Model model : series.models) {
                SparseArray<ModelCropData> modelArray = new SparseArray<>();
                seriesArray.put(model.id, modelArray);
            }
            put(series.id, seriesArray);
        }
    }

    /**
     * For an unknown series or model id, get returns null and the chained call throws
     * NullPointerException, here and in getData.
     */
    public void putData(int seriesId, int modelId, int cropId, ModelCropData data) {
        get(seriesId).get(modelId).put(cropId, data);
    }

    public ModelCropData getData(int seriesId, int modelId, int cropId) {
        return get(seriesId).get(modelId).get(cropId);
    }
}
