package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;

import java.util.ArrayList;
import java.util.List;

/**
 * Highest level container in the outside configuration portion of the application.
 * Handles creating the child Main Outside Configuration Fragment initially as well
 * as displaying the configuration detail on top of it.
 */
public class OutsideConfigurationFragment extends Fragment implements
        OutsideConfigurationMainFragment.OnShowConfigurationDetailFragmentListener,
        ChildBackPressedManager {

    private static final String TAG_MAIN_FRAGMENT = "mainFragment";

    public static OutsideConfigurationFragment newInstance() {
        return new OutsideConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Tells the activity whether back navigation applies whenever the child back stack changes
        // between empty and non-empty.
        getChildFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        ((MainActivity) getActivity()).handleBackNavigation(
                                getChildFragmentManager().getBackStackEntryCount() > 0);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The performance check container layout is reused: it is a single frame for the children.
        View rootView = inflater.inflate(R.layout.fragment_performance_check, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child manager restores the main fragment, and the detail above it, after
        // recreation, so the main fragment is added only when the tag is not found.
        if (getChildFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT) == null) {
            // Frame 0 and lastUpdated 0; the first load replaces lastUpdated with the data's own.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_frame_layout,
                            OutsideConfigurationMainFragment.newInstance(0, 0), TAG_MAIN_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        // The back stack listener fires only on changes, so the activity's navigation state is
        // refreshed on every return to this fragment while its page is the one shown.
        super.onResume();
        if (isMenuVisible()) {
            ((MainActivity) getActivity()).handleBackNavigation(
                    getChildFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up acts like back in this section. The event is always consumed, even when there is
        // nothing to pop.
        if (id == android.R.id.home) {
            popBackStackImmediate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean popBackStackImmediate() {
        // The showing child goes first, so an open note closes before the detail itself. Both
        // children implement ChildBackPressedManager; there is none before onActivityCreated.
        ChildBackPressedManager child = (ChildBackPressedManager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_container_frame_layout);
        if (child != null && child.popBackStackImmediate()) {
            return true;
        }
        // An empty stack means the main fragment is showing. Returning false leaves back handling
        // to the caller.
        return getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Replaces the main fragment with the detail of the tapped hotspot and adds the change to the
     * back stack. The main fragment keeps its frame index while covered, so lastUpdated is not
     * needed here.
     */
    @Override
    public void onShowConfigurationDetailFragment(OutsideConfigurationHotspot hotspot, long lastUpdated,
                                                  List<OutsideConfigurationFrame> frames, int frameIndex, int selectedIndex) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_frame_layout,
                        ConfigurationDetailFragment.newInstance(hotspot,
                                new ArrayList<OutsideConfigurationFrame>(frames), frameIndex, selectedIndex))
                .addToBackStack(null).commit();
    }
}
