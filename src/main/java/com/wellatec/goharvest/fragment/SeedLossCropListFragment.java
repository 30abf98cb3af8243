/*
 * Shows a list of crops in a vertical RecyclerView, backed by a CropListAdapter built from the
 * list handed in through setCropList. The adapter is created from whatever list the field holds
 * when the view is created, so setCropList has to be called before then for the crops to appear.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.CropListAdapter;
import com.wellatec.goharvest.vo.Crop;

import java.util.ArrayList;

public class SeedLossCropListFragment extends Fragment {

    private int mSelectedCropIndex;
    private ArrayList<Crop> mCropList;

    private RecyclerView mCropsRecyclerView;
    private RecyclerView.Adapter mCropsAdapter;
    private RecyclerView.LayoutManager mCropsLayoutManager;

    public SeedLossCropListFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_seed_loss_crop_list, container, false);

        mCropsRecyclerView = (RecyclerView) view.findViewById(R.id.seed_loss_crop_list);

        mCropsLayoutManager = new LinearLayoutManager(getActivity());
        mCropsRecyclerView.setLayoutManager(mCropsLayoutManager);

        mCropsAdapter = new CropListAdapter(getActivity(), mCropList);
        mCropsRecyclerView.setAdapter(mCropsAdapter);

        mCropsAdapter.notifyDataSetChanged();

        return view;
    }
    /**
     * Only stores the reference: a view that already exists keeps the list its adapter was built
     * with, because nothing here rebuilds or notifies the adapter.
     */
    public void setCropList(ArrayList cropList){
        this.mCropList = cropList;
    }
}
