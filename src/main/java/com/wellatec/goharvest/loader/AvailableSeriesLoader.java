package com.wellatec.goharvest.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.vo.SeriesList;

/**
 * Loader for retrieving all available series
 */
public class AvailableSeriesLoader extends AsyncTaskLoader<SeriesList>
{
    /* Members */
    private SeriesList mAvailableSeries;
    /**
     * No preference listener is registered here, so a cached list is re-delivered on every start;
     * the series are queried again only by a new loader instance.
     */
    private MachineConfigurationDataModel mDataModel;

    /**
     * Default Constructor
     * @param context
     */
    public AvailableSeriesLoader(final Context context)
    {
        super(context);
        mDataModel = MachineConfigurationDataModel.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    public SeriesList loadInBackground()
    {
        // The result is kept so later starts can hand it back without another query.
        mAvailableSeries = mDataModel.getAvailableSeries();
        return mAvailableSeries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartLoading()
    {
        // And if we have a version of the data, we don't need to do anything
        // more than just report it.
        if (mAvailableSeries != null)
        {
            deliverResult(mAvailableSeries);
        }
        else
        {
            // A null result leaves nothing cached, so each start queries again.
            forceLoad();
        }
    }
}
