/*
 * Shows the performance check menu of four section buttons. The button actions depend on
 * PerformanceCheckData loaded on the activity's loader manager. When a load finishes, each button
 * gets a click listener that passes its section's step index from that data to the parent
 * fragment's onStepSelected, and then all buttons are enabled. When the loader resets they are
 * disabled, and the loader is destroyed with the fragment.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.loader.PerformanceCheckDataLoader;
import com.wellatec.goharvest.vo.PerformanceCheckData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PerformanceCheckMainFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<PerformanceCheckData> {

    /**
     * Assigned in onCreateView; the loader callbacks set their listeners and enabled state
     * afterwards.
     */
    private Button mSeparator;
    private Button mShoe;
    private Button mTailings;
    private Button mTank;

    public static PerformanceCheckMainFragment newInstance() {
        return new PerformanceCheckMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_performance_check_main, container, false);
        mSeparator = (Button) rootView.findViewById(R.id.separator_button);
        mShoe = (Button) rootView.findViewById(R.id.shoe_button);
        mTailings = (Button) rootView.findViewById(R.id.tailings_button);
        mTank = (Button) rootView.findViewById(R.id.tank_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started only after the views exist, because the load callbacks touch the buttons.
        getActivity().getSupportLoaderManager().initLoader(LoaderIds.PERFORMANCE_CHECK, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoHarvestApplication application = (GoHarvestApplication) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName("Performance Check Main Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader lives in the activity's manager, so removing it here makes the next main
        // fragment's initLoader create a new loader and load again instead of reusing this one.
        getActivity().getSupportLoaderManager().destroyLoader(LoaderIds.PERFORMANCE_CHECK);
    }

    /**
     * Casts the parent, which must implement OnPerformanceCheckSectionSelectedListener.
     */
    private OnPerformanceCheckSectionSelectedListener getListener() {
        return (OnPerformanceCheckSectionSelectedListener) getParentFragment();
    }

    /**
     * Each listener captures the data from this load, so a later load replaces all four with new
     * indices. For example, with shoeStepIndex 3 a tap on the shoe button calls onStepSelected(3)
     * on the parent.
     */
    private void initializeButtonListeners(final PerformanceCheckData data) {
        mSeparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPerformanceCheckSectionSelectedListener) getParentFragment())
                        .onStepSelected(data.separatorStepIndex);
            }
        });
        mShoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPerformanceCheckSectionSelectedListener) getParentFragment())
                        .onStepSelected(data.shoeStepIndex);
            }
        });
        mTailings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPerformanceCheckSectionSelectedListener) getParentFragment())
                        .onStepSelected(data.tailingsStepIndex);
            }
        });
        mTank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnPerformanceCheckSectionSelectedListener) getParentFragment())
                        .onStepSelected(data.tankStepIndex);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        mSeparator.setEnabled(enabled);
        mShoe.setEnabled(enabled);
        mTailings.setEnabled(enabled);
        mTank.setEnabled(enabled);
    }

    @Override
    public Loader<PerformanceCheckData> onCreateLoader(int id, Bundle args) {
        return new PerformanceCheckDataLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<PerformanceCheckData> loader, PerformanceCheckData data) {
        // Listeners are set before enabling, so an enabled button always acts on the current data.
        initializeButtonListeners(data);
        setButtonsEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<PerformanceCheckData> loader) {
        // Disabled because the data held by the listeners is being released.
        setButtonsEnabled(false);
    }

    /**
     * Implemented by the parent fragment, which opens the selected step.
     */
    public interface OnPerformanceCheckSectionSelectedListener {
        void onStepSelected(int step);
    }
}
