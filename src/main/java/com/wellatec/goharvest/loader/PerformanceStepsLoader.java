package com.wellatec.goharvest.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.PerformanceStepData;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving application's Performance Step values
 */
public class PerformanceStepsLoader extends AsyncTaskLoader<PerformanceStepData> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Members */
    private PerformanceStepData mPerformanceStepData;
    private MachineConfigurationDataModel mDataModel;
    /**
     * Step index passed to getPerformanceStep; a configuration change resets it to 0.
     */
    private int mStep;
    private static final List<String> PREF_KEY_CHANGES = new ArrayList<String>()
    {{
        add("SERIES_ID");
        add("MODEL_ID");
        add("CROP_ID");
    }};

    /**
     * Default Constructor
     */
    public PerformanceStepsLoader(final Context context, final int step)
    {
        super(context);
        this.mStep = step;
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PerformanceStepData loadInBackground()
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(PerformanceStepsLoader.this);

        // LAST_UPDATED defaults to 0 when it was never stored.
        mPerformanceStepData = new PerformanceStepData(mDataModel.getPerformanceStep(mStep), defaultSharedPreferences.getLong("LAST_UPDATED", 0));
        return mPerformanceStepData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        // Check if the changed key is one of the ones we care about if so, notify the Loader so the Activity knows to update
        if(PREF_KEY_CHANGES.contains(s))
        {
            // After a series, model or crop change, the next load returns step 0 instead of the
            // step the loader was created with; that step is not restored.
            mStep = 0;
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        if (mPerformanceStepData != null)
        {
            // Cached data is delivered before any reload.
            deliverResult(mPerformanceStepData);
        }

        // A pending change or an empty cache triggers a load; the flag is cleared as it is read.
        if (takeContentChanged() || mPerformanceStepData == null)
        {
            forceLoad();
        }
    }

    /**
     * Callback for when the Loader is reset
     */
    @Override
    protected void onReset()
    {
        // The listener is released with the cached data, so a later start loads and registers it
        // again.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(PerformanceStepsLoader.this);
        mPerformanceStepData = null;
    }
}
