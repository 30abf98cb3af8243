/*
 * Lists saved seed loss samples from SeedLossHistoryDataBaseHelper and lets the user delete one by
 * swiping it toward the start edge. The database helper and adapter are created in onCreateView.
 * updateViews reloads the full sample list into the adapter. A swipe deletes the sample from the
 * database first and then from the adapter.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.HistoryAdaptor;
import com.wellatec.goharvest.database.SeedLossHistoryDataBaseHelper;

public class SeedLossHistoryFragment extends Fragment {

    private HistoryAdaptor mHistoryAdaptor;
    private RecyclerView mHistoryRecyclerView;
    private RecyclerView.LayoutManager mHistoryLayoutManager;
    private SeedLossHistoryDataBaseHelper mHistoryDataBaseHelper;
    public SeedLossHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mHistoryDataBaseHelper = new SeedLossHistoryDataBaseHelper(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_seed_loss_history, container, false);

        mHistoryRecyclerView = rootView.findViewById(R.id.seed_loss_history_list);
        mHistoryLayoutManager = new LinearLayoutManager(getActivity());
        mHistoryRecyclerView.setLayoutManager(mHistoryLayoutManager);

        mHistoryAdaptor = new HistoryAdaptor(getActivity(), mHistoryDataBaseHelper.getAllSamples());
        mHistoryRecyclerView.setAdapter(mHistoryAdaptor);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mHistoryRecyclerView);

        return rootView;
    }

    /**
     * Does nothing before onCreateView has run, because the adapter is still null then; the helper
     * is created in the same method, so both exist together.
     */
    public void updateViews(){
        if(mHistoryAdaptor != null) {
            mHistoryAdaptor.setHistoryList(mHistoryDataBaseHelper.getAllSamples());
        }
    }

    /**
     * Drag flags of 0 and the START swipe direction mean there is no dragging, and only a swipe
     * toward the start edge (leftward in left-to-right layouts) reaches onSwiped.
     */
    private ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The sample is read from the list before removeSample, because removeSample clears
            // the same adapter position that is used to look it up.
            mHistoryDataBaseHelper.deleteSampe(mHistoryAdaptor.getHistoryList().get(viewHolder.getAdapterPosition()));
            mHistoryAdaptor.removeSample(viewHolder.getAdapterPosition());
        }
    };

}
