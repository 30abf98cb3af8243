/*
 * Loads a list of InsideValue through a loader and fills a custom table with it. The table reports
 * its popup opening and closing back here, and the fragment shows or hides an overlay view to
 * match. Back presses are offered to the table first through popBackStackImmediate, which closes
 * an open popup. Each resume sends a screen-view hit to the application's analytics tracker.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.loader.InsideConfigurationLoader;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.view.InsideConfigurationTableLayout;
import com.wellatec.goharvest.vo.InsideValue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class InsideConfigurationFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<InsideValue>>,
                                                                     ChildBackPressedManager,
                                                                     InsideConfigurationTableLayout.PopUpSelectedListener {

    private InsideConfigurationTableLayout mTable;
    private View mOverlayView;

    public static InsideConfigurationFragment newInstance(){
        return new InsideConfigurationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inside_configuration, container, false);
        mOverlayView = view.findViewById(R.id.inside_overlay_view);
        mTable = (InsideConfigurationTableLayout) view.findViewById(R.id.inside_configuration_table_layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name stays on the tracker, so this hit and later ones carry it.
        Tracker t = ((GoHarvestApplication) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("Inside Configuration Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 100 is registered on this fragment's own loader manager. initLoader reuses an
        // existing loader with this id and redelivers its last result.
        getLoaderManager().initLoader(LoaderIds.INSIDE_CONFIGURATION, null, this);
    }

    @Override
    public Loader<List<InsideValue>> onCreateLoader(int id, Bundle args) {
        return new InsideConfigurationLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<InsideValue>> loader, List<InsideValue> data) {
        // The table becomes visible only once data arrives. The listener is attached after the
        // values are set, so popup callbacks start with a filled table.
        mTable.setVisibility(View.VISIBLE);
        mTable.setInsideConfigurationValues(data);
        mTable.setListener(this);
    }

    @Override
    public void onLoaderReset(Loader<List<InsideValue>> loader) {
        // Drops the values when the loader's data is no longer valid.
        mTable.clearInsideConfigurationValues();
    }

    /**
     * @return true if something happened, false otherwise
     */
    @Override
    public boolean popBackStackImmediate(){
        // Returns true only when a popup was open and has been closed, letting the caller skip its
        // own back handling.
        return mTable.closePopupWindowIfShowing();
    }

    @Override
    public void onPopUpSelected() {
        // The overlay follows the table's popup.
        mOverlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPopUpDismissed() {
        // INVISIBLE keeps the overlay's layout space while hiding it.
        mOverlayView.setVisibility(View.INVISIBLE);
    }
}
