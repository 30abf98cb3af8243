/*
 * Lists crops by name in a RecyclerView, using the platform's single-line list item layout.
 * onCreateViewHolder inflates the row and caches its text view in CropViewHolder. onBindViewHolder
 * then writes the name of the crop at that position into it.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Crop;

import java.util.ArrayList;

public class CropListAdapter extends RecyclerView.Adapter<CropListAdapter.CropViewHolder> {
    private ArrayList<Crop> crops;
    private ResourceRetriever mResourceRetriever;

    public CropListAdapter(Context context, ArrayList<Crop> crops) {
        this.crops = crops;
        mResourceRetriever = new ResourceRetriever(context);
    }

    @Override
    public CropViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new CropViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CropViewHolder cropViewHolder, int position) {
        // The crop name is shown as stored, without resolving it through ResourceRetriever.
        cropViewHolder.cropText.setText(crops.get(position).name);
    }

    @Override
    public int getItemCount() {
        return crops.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass and adds no behavior.
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class CropViewHolder extends RecyclerView.ViewHolder {
        public TextView cropText;

        public CropViewHolder(View v) {
            super(v);
            // text1 is the id of the text view in the platform's simple_list_item_1 layout.
            cropText = (TextView) v.findViewById(android.R.id.text1);
        }
    }

}
