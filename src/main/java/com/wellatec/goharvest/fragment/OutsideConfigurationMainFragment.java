/*
 * Shows the outside configuration screen as a draggable combined frame view with a hotspot list
 * view under it. The data comes from a loader on the activity's loader manager. Each finished load
 * rebuilds the container with freshly inflated views and links the list to the frame view. The
 * frame index is kept across recreation and reset to 0 when the loaded data carries a different
 * lastUpdated than the one remembered. The frame view reports frame changes back here, and a tap
 * on a hotspot list item is passed to the parent fragment together with the current frames, frame
 * index and timestamp.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.loader.LoaderIds;
import com.wellatec.goharvest.loader.OutsideConfigurationLoader;
import com.wellatec.goharvest.view.DraggableCombineFrameLayout;
import com.wellatec.goharvest.view.HotspotContainerFrameLayout;
import com.wellatec.goharvest.view.HotspotListView;
import com.wellatec.goharvest.vo.OutsideConfigurationData;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class OutsideConfigurationMainFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<OutsideConfigurationData>,
        DraggableCombineFrameLayout.OnFrameUpdatedListener,
        HotspotContainerFrameLayout.OnHotspotElementClickedListener,
        DraggableCombineFrameLayout.OnHotspotListItemClickedListener,
        ChildBackPressedManager {

    /**
     * Bundle keys used both by the newInstance arguments and by the saved instance state, so
     * onCreate reads either source the same way.
     */
    private static final String KEY_FRAME_INDEX = "frameIndex";
    private static final String KEY_LAST_UPDATED = "lastUpdated";

    private ScrollView mContainerScroll;
    private LinearLayout mContainer;

    private DraggableCombineFrameLayout mCombineFrame;
    private HotspotListView mHotspotList;

    /**
     * Timestamp of the data that mFrameIndex refers to; onLoadFinished compares it with each
     * loaded result.
     */
    private long mLastUpdated;
    /**
     * Index of the frame shown in the combined frame view, kept current through onFrameUpdated.
     */
    private int mFrameIndex;

    /**
     * Frames from the most recent load, held so a hotspot list click can pass them on; null until
     * the first load finishes.
     */
    private List<OutsideConfigurationFrame> mOutsideConfigurationFrames;

    /**
     * Must be implemented by the parent fragment: onHotspotListItemClicked casts
     * getParentFragment() to this type.
     */
    public interface OnShowConfigurationDetailFragmentListener {
        void onShowConfigurationDetailFragment(OutsideConfigurationHotspot hotspot, long lastUpdated,
                                               List<OutsideConfigurationFrame> frames, int frameIndex, int selectedIndex);
    }

    /**
     * Stores the starting frame index and the timestamp it belongs to; onCreate reads these
     * arguments only when there is no saved state.
     */
    public static OutsideConfigurationMainFragment newInstance(int frameIndex, long lastUpdated) {
        OutsideConfigurationMainFragment fragment = new OutsideConfigurationMainFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FRAME_INDEX, frameIndex);
        args.putLong(KEY_LAST_UPDATED, lastUpdated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred because it holds the frame the user last reached. For example,
        // newInstance(0, t), then swiping to frame 3 and rotating, restores 3 and not 0.
        if (savedInstanceState == null) {
            mFrameIndex = getArguments().getInt(KEY_FRAME_INDEX);
            mLastUpdated = getArguments().getLong(KEY_LAST_UPDATED);
        } else {
            mFrameIndex = savedInstanceState.getInt(KEY_FRAME_INDEX);
            mLastUpdated = savedInstanceState.getLong(KEY_LAST_UPDATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_outside_configuration_main, container, false);

        mContainerScroll = (ScrollView) rootView.findViewById(R.id.container_scroll_view);
        mContainer = (LinearLayout) rootView.findViewById(R.id.container_linear_layout);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen view hit on every resume, so returning to this screen counts again.
        GoHarvestApplication application = (GoHarvestApplication) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName("Outside Configuration Main Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_FRAME_INDEX, getCurrentFrameIndex());
        outState.putLong(KEY_LAST_UPDATED, mLastUpdated);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a fixed id on the activity's manager, initLoader reuses an existing loader and
        // redelivers its last result, so a recreated fragment gets data without starting a new
        // load.
        getActivity().getSupportLoaderManager().initLoader(LoaderIds.OUTSIDE_CONFIGURATION, null, this);
    }

    @Override
    public Loader<OutsideConfigurationData> onCreateLoader(int id, Bundle args) {
        return new OutsideConfigurationLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<OutsideConfigurationData> loader, OutsideConfigurationData data) {
        // Each result rebuilds the container from scratch, so a redelivered or refreshed result
        // never stacks duplicate views.
        mContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mCombineFrame = (DraggableCombineFrameLayout) inflater.inflate(R.layout.view_draggable_combine_view, mContainer, false);
        mCombineFrame.setOnHotspotElementClickedListener(this);
        mCombineFrame.setOnFrameUpdatedListener(this);
        mCombineFrame.setOnHotspotListItemClickedListener(this);

        mHotspotList = (HotspotListView) inflater.inflate(R.layout.view_hotspot_list_view, mContainer, false);

        // For example, remembered index 4 with lastUpdated 100: data stamped 200 sets the index to
        // 0, while data stamped 100 keeps index 4 and shows that frame again.
        if (data.lastUpdated != mLastUpdated) {
            mLastUpdated = data.lastUpdated;
            mFrameIndex = 0;
        }

        mOutsideConfigurationFrames = data.frames;
        // Both views are new on every load, so the list must be linked to this load's frame view.
        mHotspotList.setDraggableCombineFrameLayout(mCombineFrame);
        mCombineFrame.setData(data.frames, mFrameIndex);

        // Views are added in this order, so the frame view sits above the hotspot list in the
        // linear container.
        fadeViewIn(mCombineFrame);
        fadeViewIn(mHotspotList);
    }

    private Animation getFadeInAnimation() {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    /**
     * Adds the view before starting its animation; each call loads its own Animation instance.
     */
    private void fadeViewIn(View view) {
        mContainer.addView(view);
        view.startAnimation(getFadeInAnimation());
    }

    @Override
    public void onLoaderReset(Loader<OutsideConfigurationData> loader) {
        // No-op
    }

    @Override
    public void onFrameUpdated(int newFrame) {
        // Keeps the index current, so saved state and hotspot clicks use the frame actually shown.
        mFrameIndex = newFrame;
    }

    public int getCurrentFrameIndex() {
        return mFrameIndex;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    @Override
    public boolean popBackStackImmediate() {
        // Consumes the back press only by closing an open popup. Returns false before the first
        // load, when no frame view exists, and also when no popup is showing.
        return (mCombineFrame != null) && mCombineFrame.closePopupWindowIfShowing();
    }

    @Override
    public void onHotspotElementClicked(OutsideConfigurationHotspot hotspot) {
        // No-op
    }

    @Override
    public void onHotspotListItemClicked(OutsideConfigurationHotspot hotspot, int selectedIndex) {
        // Passes the state held here so the parent can open the detail screen at the same data
        // version and frame.
        OnShowConfigurationDetailFragmentListener listener = (OnShowConfigurationDetailFragmentListener) getParentFragment();
        listener.onShowConfigurationDetailFragment(hotspot, mLastUpdated,
                mOutsideConfigurationFrames, mFrameIndex, selectedIndex);
    }
}
