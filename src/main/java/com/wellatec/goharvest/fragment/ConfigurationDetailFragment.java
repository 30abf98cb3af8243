package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.view.DraggableCombineFrameLayout;
import com.wellatec.goharvest.view.OutsideConfigurationTableLayout;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;

import java.util.ArrayList;

/**
 * Shows one outside setting: the combine at the frame it was tapped on, with its hotspot selected
 * and no rotate buttons, and below it the setting's name and value with their notes.
 */
public class ConfigurationDetailFragment extends Fragment implements ChildBackPressedManager {

    private static final String KEY_HOTSPOT = "hotspot";
    private static final String KEY_FRAMES = "frames";
    private static final String KEY_FRAME_INDEX = "frameIndex";
    private static final String KEY_SELECTED_INDEX = "selectedIndex";

    private OutsideConfigurationTableLayout mTable;

    /**
     * selectedIndex is the hotspot's index in the hotspots of frames.get(frameIndex).
     */
    public static ConfigurationDetailFragment newInstance(OutsideConfigurationHotspot hotspot,
                                                          ArrayList<OutsideConfigurationFrame> frames,
                                                          int frameIndex, int selectedIndex) {
        ConfigurationDetailFragment fragment = new ConfigurationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_HOTSPOT, hotspot);
        args.putParcelableArrayList(KEY_FRAMES, frames);
        args.putInt(KEY_FRAME_INDEX, frameIndex);
        args.putInt(KEY_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_outside_configuration_main, container, false);
        LinearLayout containerLayout = (LinearLayout) rootView.findViewById(R.id.container_linear_layout);

        OutsideConfigurationHotspot hotspot = getArguments().getParcelable(KEY_HOTSPOT);
        ArrayList<OutsideConfigurationFrame> frames = getArguments().getParcelableArrayList(KEY_FRAMES);

        DraggableCombineFrameLayout combineFrame = (DraggableCombineFrameLayout) inflater.inflate(
                R.layout.view_draggable_combine_view, containerLayout, false);
        combineFrame.setData(frames, getArguments().getInt(KEY_FRAME_INDEX));
        // setData enables the rotate buttons, so they are turned off, which also hides them,
        // afterwards. Selecting needs the hotspot views that setData creates.
        combineFrame.setRotateButtonsEnabled(false);
        combineFrame.setSelectHotSpot(getArguments().getInt(KEY_SELECTED_INDEX));

        mTable = new OutsideConfigurationTableLayout(getActivity());
        // Long names wrap instead of pushing the note buttons off screen.
        mTable.setShrinkAllColumns(true);
        mTable.setOutsideConfigurationValue(hotspot.name, hotspot.nameNote, hotspot.value,
                hotspot.valueNote, hotspot.plugIns);

        // The combine goes above the table, as the combine goes above the list on the main screen.
        containerLayout.addView(combineFrame);
        containerLayout.addView(mTable);

        return rootView;
    }

    /**
     * Back closes an open note first. It returns false, letting back close this detail, when no
     * note is showing.
     */
    @Override
    public boolean popBackStackImmediate() {
        return (mTable != null) && mTable.closePopupWindowIfShowing();
    }
}
