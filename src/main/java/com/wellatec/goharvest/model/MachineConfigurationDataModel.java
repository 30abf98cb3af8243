/*
 * Loads machine configuration data from JSON assets through one process-wide instance and serves
 * it for the series, model and crop ids stored in default shared preferences. The series list,
 * with crops.json merged in through inflateCrops, is read on first need, and that same load builds
 * the SparseSeriesModelCropArray cache. Data for each series/model/crop combination is read from
 * its own asset file on first request and kept in that cache. The frame, inside value, performance
 * and seed loss getters all go through getCurrentModelCropData, so each one first makes sure the
 * series list is loaded. Load exceptions are caught and printed, not thrown.
 */
package com.wellatec.goharvest.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.CropList;
import com.wellatec.goharvest.vo.InsideValue;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.ModelCropData;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.PerformanceCheckData;
import com.wellatec.goharvest.vo.PerformanceStep;
import com.wellatec.goharvest.vo.SeedLossData;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStreamReader;
import java.util.List;

/**
 * Model for fetching data about models, series, and configurations.
 */
public class MachineConfigurationDataModel {
    private static final String MACHINE_CONFIG_PREFS = "MachineConfigurationPrefs";

    private Context mContext;

    private SeriesList mAvailableSeries;
    private CropList mFullCropList;
    private SparseSeriesModelCropArray mData;

    private static MachineConfigurationDataModel mInstance;
    private SharedPreferences mPreferences;

    private MachineConfigurationDataModel(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static MachineConfigurationDataModel getInstance(Context context) {
        if(mInstance == null) {
            // Storing the application context rather than the caller's keeps the singleton from
            // holding on to an activity; later calls ignore their context argument.
            mInstance = new MachineConfigurationDataModel(context.getApplicationContext());
        }
        return mInstance;
    }

    public SeriesList getAvailableSeries() {
        loadAvailableSeriesIfEmpty();
        return mAvailableSeries;
    }

    public CropList getFullCropList() {
        loadCropListIfEmpty();
        return mFullCropList;
    }

    public List<OutsideConfigurationFrame> getOutsideConfigurationFrames(){
        return getCurrentModelCropData().outsideConfigurationData;
    }

    public List<InsideValue> getInsideConfigurationValues(){
        return getCurrentModelCropData().insideValues;
    }

    public PerformanceCheckData getPerformanceCheckData(){
        return getCurrentModelCropData().performanceCheckData;
    }

    /**
     * step is a zero-based index into the current combination's steps list, and List.get throws
     * for an index outside it.
     */
    public PerformanceStep getPerformanceStep(int step) {
        return getCurrentModelCropData().performanceCheckSteps.get(step).question;
    }

    public SeedLossData getSeedLossValues(){
        ModelCropData currentModelCropData = getCurrentModelCropData();

        return new SeedLossData(currentModelCropData.seedLossSideLabel, currentModelCropData.seedLossModeRow, currentModelCropData.seedLossValues);
    }

    /**
     * These ids are read from default shared preferences, and the fallback ids apply when nothing
     * has been stored under the key.
     */
    public int getCurrentSeriesId() {
        return mPreferences.getInt("SERIES_ID", 2);
    }

    public int getCurrentModelId() {
        return mPreferences.getInt("MODEL_ID", 3);
    }

    public int getCurrentCropId() {
        return mPreferences.getInt("CROP_ID", 6);
    }

    public Series getCurrentSeries() {
        return getAvailableSeries().getSeries(getCurrentSeriesId());
    }

    /**
     * The model and crop are looked up inside the current series, so their ids only have meaning
     * relative to that series.
     */
    public Model getCurrentModel() {
        return getCurrentSeries().models.getModel(getCurrentModelId());
    }

    public Crop getCurrentCrop() {
        return getCurrentSeries().crops.getCrop(getCurrentCropId());
    }

    /**
     * Assumes selected series, model, and crop. Returns data for those 3 combined.
     * @return an object containing configured frame list, inside values, etc (i.e. most data)
     */
    public ModelCropData getCurrentModelCropData(){
        // Loading the series list first also creates mData, which loadModelCropData reads without
        // a null check.
        loadAvailableSeriesIfEmpty();

        return loadModelCropData(getCurrentSeriesId(), getCurrentModelId(), getCurrentCropId());
    }

    private synchronized void loadAvailableSeriesIfEmpty() {
        // Hydrate available series if null
        if (mAvailableSeries == null) {
            try {
                // crops.json is read here on its own, separately from mFullCropList, and merged
                // into the series.
                mAvailableSeries = readData("available_configurations.json", SeriesList.class);
                mAvailableSeries.inflateCrops(readData("crops.json", CropList.class));
                mData = new SparseSeriesModelCropArray(mAvailableSeries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void loadCropListIfEmpty() {
        // Hydrate crop list if null
        if (mFullCropList == null) {
            try {
                mFullCropList = readData("crops.json", CropList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param cropId to deliver data for
     * @return filename
     */
    private String getCurrentAssetFilename(int cropId) {
        // The directories come from the stored selection, not from arguments, so callers must pass
        // the current series and model ids for the cache key to match the file read; for example,
        // directories s and m with cropId 6 give s/m/crop_6.json.
        String series_dir = getCurrentSeries().directory;
        String model_dir = getCurrentModel().directory;

        // crop_<ID>.json
        return String.format("%s/%s/crop_%s.json", series_dir, model_dir, cropId);
    }

    private synchronized ModelCropData loadModelCropData(int seriesId, int modelId, int cropId){
        ModelCropData data = mData.getData(seriesId, modelId, cropId);
        // On a cache miss the file is read and stored. If reading fails, the exception is printed,
        // null is returned and nothing is cached, so the next call reads the file again.
        if(null == data) {
            try {
                final String filename = getCurrentAssetFilename(cropId);
                data = readData(filename, ModelCropData.class);

                mData.putData(seriesId, modelId, cropId, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private <T> T readData(final String filename, Class<T> contentClass) throws Exception {
        InputStreamReader ir = new InputStreamReader(mContext.getAssets().open(filename));
        JsonParser parser = new JsonFactory().createParser(ir);
        ObjectMapper objectMapper = new ObjectMapper();
        // Ignoring unknown JSON properties lets asset files carry fields that the value classes
        // don't declare.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            return objectMapper.readValue(parser, contentClass);
        } finally {
            // Closing the parser closes the reader and the asset stream under it as well.
            parser.close();
        }
    }
}
