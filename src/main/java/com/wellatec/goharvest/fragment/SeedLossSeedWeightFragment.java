/*
 * Shows the seed weights for one crop in a vertical RecyclerView, through a SeedWeightAdapter
 * built from the crop index passed to newInstance. The index travels in the fragment arguments, is
 * read in onCreate and is handed to the adapter in onCreateView, so the same crop is shown after
 * the fragment is recreated.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.SeedWeightAdapter;
import com.wellatec.goharvest.vo.Crop;

public class SeedLossSeedWeightFragment extends Fragment {

    public static final String CROP_PARAM = "crop";

    private int mSelectedCropIndex;

    private Crop mSelectedCrop;

    private OnSeedWeightSelectedListener mListener;

    private RecyclerView mSeedWeightsRecyclerView;

    private RecyclerView.Adapter mSeedWeightAdapter;
    private RecyclerView.LayoutManager mSeedWeightLayoutManager;

    private EditText mCustomWeightEditText;

    /**
     * The index goes in the arguments rather than a field so it outlives recreation through the
     * public no-argument constructor, which is why that constructor must exist.
     */
    public static SeedLossSeedWeightFragment newInstance(int cropIndex) {
        SeedLossSeedWeightFragment fragment = new SeedLossSeedWeightFragment();
        Bundle args = new Bundle();
        args.putInt(CROP_PARAM, cropIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public SeedLossSeedWeightFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the index keeps its default of 0.
        if (getArguments() != null) {
            mSelectedCropIndex = getArguments().getInt(CROP_PARAM);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_seed_loss_seed_weight, container, false);
        mCustomWeightEditText = rootView.findViewById(R.id.custom_seed_weight_edittextview);

        mSeedWeightsRecyclerView = rootView.findViewById(R.id.seed_loss_seed_weight_list);

        mSeedWeightLayoutManager = new LinearLayoutManager(getActivity());
        mSeedWeightsRecyclerView.setLayoutManager(mSeedWeightLayoutManager);

        mSeedWeightAdapter = new SeedWeightAdapter(getActivity(), this.mSelectedCropIndex);
        mSeedWeightsRecyclerView.setAdapter(mSeedWeightAdapter);

        return rootView;
    }


    public interface OnSeedWeightSelectedListener {
        void didSelectCropAndSeedWeight(Crop crop, int searchMethodIndex);
    }
}
