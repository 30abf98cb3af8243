package com.wellatec.goharvest.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.SeedLossData;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving application's Seed Loss values
 */
public class SeedLossLoader extends AsyncTaskLoader<SeedLossData> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Members */
    private SeedLossData mSeedLossData;
    private MachineConfigurationDataModel mDataModel;
    /**
     * Only a change to one of these keys reloads the seed loss values.
     */
    private static final List<String> PREF_KEY_CHANGES = new ArrayList<String>()
    {{
        add("SERIES_ID");
        add("MODEL_ID");
        add("CROP_ID");
    }};

    /**
     * Default Constructor
     * @param context
     */
    public SeedLossLoader(final Context context)
    {
        super(context);
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SeedLossData loadInBackground()
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Listening begins with the first load, so changes are only tracked once data exists.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(SeedLossLoader.this);

        mSeedLossData = mDataModel.getSeedLossValues();
        return mSeedLossData;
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
            // If started this reloads at once; if stopped the flag waits for onStartLoading.
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        if (mSeedLossData != null)
        {
            // The cached values are shown while a pending change is reloaded.
            deliverResult(mSeedLossData);
        }
        // A null result from the data model leaves nothing cached, so every start loads again.
        if (takeContentChanged() || mSeedLossData == null)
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
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(SeedLossLoader.this);
        mSeedLossData = null;
    }
}
