package com.wellatec.goharvest.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.InsideValue;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader for retrieving application's Inside configuration values
 */
public class InsideConfigurationLoader extends AsyncTaskLoader<List<InsideValue>> implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /* Members */
    private List<InsideValue> mInsideValues;
    private MachineConfigurationDataModel mDataModel;
    /**
     * Only these three keys trigger a reload; writes to any other preference are ignored.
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
    public InsideConfigurationLoader(final Context context)
    {
        super(context);
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<InsideValue> loadInBackground()
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Listening starts with the first load, so preference changes made before it are not seen
        // as content changes.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(InsideConfigurationLoader.this);

        mInsideValues = mDataModel.getInsideConfigurationValues();
        return mInsideValues;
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
            // While started this reloads at once; while stopped it only sets a flag that
            // onStartLoading picks up.
            onContentChanged();
        }
    }

    /**
     * Callback for when the Loader is started
     */
    @Override
    protected void onStartLoading()
    {
        if (mInsideValues != null)
        {
            // Cached values go out first, so the screen shows the old configuration while a
            // pending change reloads.
            deliverResult(mInsideValues);
        }
        // takeContentChanged clears the flag as it reads it, so one change causes a single reload.
        if (takeContentChanged() || mInsideValues == null)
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
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(InsideConfigurationLoader.this);
        mInsideValues = null;
    }
}
