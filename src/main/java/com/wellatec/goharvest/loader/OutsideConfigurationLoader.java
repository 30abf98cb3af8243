package com.wellatec.goharvest.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.OutsideConfigurationData;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving application's Outside Configuration values
 */
public class OutsideConfigurationLoader extends AsyncTaskLoader<OutsideConfigurationData> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Members */
    private OutsideConfigurationData mOutsideConfigurationData;
    private MachineConfigurationDataModel mDataModel;
    /**
     * LAST_UPDATED is not in this list, so writing it alone does not reload; the time is only read
     * when a configuration key change causes a load.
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
    public OutsideConfigurationLoader(final Context context)
    {
        super(context);
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutsideConfigurationData loadInBackground()
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(OutsideConfigurationLoader.this);

        // getLong falls back to 0 when LAST_UPDATED has never been stored, so the data carries 0
        // as its time until then.
        mOutsideConfigurationData = new OutsideConfigurationData(mDataModel.getOutsideConfigurationFrames(), defaultSharedPreferences.getLong("LAST_UPDATED", 0));
        return mOutsideConfigurationData;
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
            // When started this forces a fresh load at once; when stopped the flag waits for
            // onStartLoading.
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        if (mOutsideConfigurationData != null)
        {
            // Old data is handed out before the reload so the screen is not blank.
            deliverResult(mOutsideConfigurationData);
        }
        if (takeContentChanged() || mOutsideConfigurationData == null)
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
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(OutsideConfigurationLoader.this);
        mOutsideConfigurationData = null;
    }
}
