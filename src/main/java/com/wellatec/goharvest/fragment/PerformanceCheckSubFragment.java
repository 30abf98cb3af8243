/*
 * Shows one performance check step and the items the user works through. The step number, data
 * timestamp and a list of PerformanceStepRebuilder objects come from arguments or saved state. The
 * step number is offset from PERFORMANCE_STEP to form a loader id, and onCreateLoader recovers it
 * from that id. On load, saved rebuilders are dropped if the timestamp changed, then the step
 * container gets the initial step and the rebuilders to restore its views. The container calls
 * back through ProcessNextStepListener: added steps scroll to the bottom and jumps go to the
 * parent's OnJumpListener.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.loader.PerformanceStepsLoader;
import com.wellatec.goharvest.view.PerformanceStepLinearLayout;
import com.wellatec.goharvest.vo.PerformanceStep;
import com.wellatec.goharvest.vo.PerformanceStepData;
import com.wellatec.goharvest.vo.PerformanceStepRebuilder;
import com.wellatec.goharvest.vo.ProcessNextStepListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Contains steps and items for each particular step in the performance check
 * section.
 */
public class PerformanceCheckSubFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<PerformanceStepData>, ProcessNextStepListener {

    /**
     * Public because PerformanceCheckFragment builds this fragment's argument bundles with them;
     * the same keys are used for saved state.
     */
    public static final String KEY_STEP = "step";
    public static final String KEY_LAST_UPDATED = "lastUpdated";
    public static final String KEY_REBUILDERS = "rebuilders";

    /**
     * List passed to the step container on load to restore its views; replaced by the bundle's
     * list when one is present.
     */
    private ArrayList<PerformanceStepRebuilder> mRebuilders = new ArrayList<PerformanceStepRebuilder>();

    /**
     * Also chooses this fragment's loader id.
     */
    private int mStep;
    private long mLastUpdated;

    private ScrollView mContainerScrollView;
    private PerformanceStepLinearLayout mStepContainer;

    public interface OnJumpListener {
        void jumpToMain();

        void jumpToStep(int step);
    }

    public static PerformanceCheckSubFragment newInstance(Bundle extras) {
        PerformanceCheckSubFragment fragment = new PerformanceCheckSubFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred because it holds the container's rebuilders from the moment of
        // saving, not the arguments' starting values.
        if (savedInstanceState == null) {
            getBundleExtras(getArguments());
        } else {
            getBundleExtras(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_performance_check_sub, container, false);
        mContainerScrollView = (ScrollView) rootView.findViewById(R.id.container_scroll_view);
        mStepContainer = (PerformanceStepLinearLayout) rootView.findViewById(R.id.step_container);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoHarvestApplication application = (GoHarvestApplication) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName("Performance Check Detail Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for the container's next step and jump callbacks before any data reaches it.
        getStepContainer().setProcessNextStepListener(this);

        // Each step has its own loader id; for example, step 3 uses PERFORMANCE_STEP + 3.
        // Fragments for different steps thus get separate results, while a recreated fragment for
        // the same step reuses its loader.
        getActivity().getSupportLoaderManager()
                .initLoader(mStep + LoaderIds.PERFORMANCE_STEP, null, this);
    }

    private void getBundleExtras(Bundle extras) {
        // Null extras leave the field defaults: step 0, lastUpdated 0 and an empty list. Extras
        // without a list also keep the empty list.
        if (extras != null) {
            mStep = extras.getInt(KEY_STEP);
            mLastUpdated = extras.getLong(KEY_LAST_UPDATED);
            if (extras.containsKey(KEY_REBUILDERS)) {
                mRebuilders = extras.getParcelableArrayList(KEY_REBUILDERS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STEP, mStep);
        outState.putLong(KEY_LAST_UPDATED, mLastUpdated);
        // Get child rebuilders from list before the parcelable is put into the bundle
        // Note: If the step container is null, fall back to mRebuilders, which was set
        // with the values from onCreate().
        outState.putParcelableArrayList(KEY_REBUILDERS, mStepContainer != null
                ? mStepContainer.getViewRebuilders() : mRebuilders);
    }

    private ScrollView getContainerScrollView() {
        return mContainerScrollView;
    }

    private PerformanceStepLinearLayout getStepContainer() {
        return mStepContainer;
    }

    @Override
    public void addNextStep(int addedStepInViewIndex, PerformanceStep addedStep) {
        // post defers the scroll until the pending layout has run, so the scroll range includes
        // the newly added step.
        getContainerScrollView().post(new Runnable() {
            @Override
            public void run() {
                getContainerScrollView().fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Computes the id the same way as initLoader so that this step's loader is the one
        // removed.
        getActivity().getSupportLoaderManager()
                .destroyLoader(mStep + LoaderIds.PERFORMANCE_STEP);
    }

    @Override
    public void jumpToMain() {
        ((OnJumpListener) getParentFragment()).jumpToMain();
    }

    /**
     * Only the step number reaches the parent, which records this fragment and replaces it with
     * the target step.
     */
    @Override
    public void jumpToStep(int index, int step) {
        // Reset the last item before moving on
        mStepContainer.resetLastItem();
        ((OnJumpListener) getParentFragment()).jumpToStep(step);
    }

    public int getStep() {
        return mStep;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * Read by the parent when it records this fragment before replacing it; the view must exist,
     * since the list comes from the step container.
     */
    public ArrayList<PerformanceStepRebuilder> getViewRebuilders() {
        return getStepContainer().getViewRebuilders();
    }

    @Override
    public Loader<PerformanceStepData> onCreateLoader(int id, Bundle args) {
        // Reverses the offset from onActivityCreated: id PERFORMANCE_STEP + 3 gives step 3.
        return new PerformanceStepsLoader(getActivity(),
                id - LoaderIds.PERFORMANCE_STEP);
    }

    @Override
    public void onLoadFinished(Loader<PerformanceStepData> loader, PerformanceStepData data) {
        // For example, saved timestamp 100 with rebuilders, then data stamped 150: the rebuilders
        // are cleared and the step starts fresh. Data stamped 100 keeps them, so the container
        // rebuilds the user's progress.
        if (data.lastUpdated != mLastUpdated) {
            mLastUpdated = data.lastUpdated;
            mRebuilders.clear();
        }
        // The container receives the same list object held here.
        getStepContainer().setInitialStep(data.step, mRebuilders);
    }

    /**
     * Clears the container because the data it shows is being released.
     */
    @Override
    public void onLoaderReset(Loader<PerformanceStepData> loader) {
        // Clear out all data here
        getStepContainer().clear();
    }
}
