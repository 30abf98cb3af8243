package com.wellatec.goharvest.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.PerformanceCheckData;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving application's Performance Check data
 */
public class PerformanceCheckDataLoader extends AsyncTaskLoader<PerformanceCheckData> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Members */
    private PerformanceCheckData mPerformanceCheckData;
    private MachineConfigurationDataModel mDataModel;
    /**
     * A change to series, model or crop reloads the check data; other preference writes leave it
     * cached.
     */
    private static final List<String> PREF_KEY_CHANGES = new ArrayList<String>()
            {{
                add("SERIES_ID");
                add("MODEL_ID");
                add("CROP_ID");
            }};

    /**
     * Default Constructor
     */
    public PerformanceCheckDataLoader(final Context context)
    {
        super(context);
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PerformanceCheckData loadInBackground()
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Registering here means only changes made after the first load are noticed.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(PerformanceCheckDataLoader.this);

        mPerformanceCheckData = mDataModel.getPerformanceCheckData();
        return mPerformanceCheckData;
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
            // Reloads immediately if the loader is started, otherwise marks it so the next start
            // reloads.
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        if (mPerformanceCheckData != null)
        {
            // Any cached data is delivered before a reload so the caller gets something at once.
            deliverResult(mPerformanceCheckData);
        }
        // Reading takeContentChanged first clears the flag even when nothing is cached, so a
        // single change leads to one load.
        if (takeContentChanged() || mPerformanceCheckData == null)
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
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(PerformanceCheckDataLoader.this);
        mPerformanceCheckData = null;
    }
}
