/*
 * Displays the fixed seed loss instruction layout as the first page of the seed loss pager,
 * without adding any state or listeners.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wellatec.goharvest.R;

public class SeedLossInstructionFragment extends Fragment {
    public SeedLossInstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_seed_loss_instruction, container, false);
        return rootView;
    }
}
