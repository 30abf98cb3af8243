/*
 * Shows crop names in a RecyclerView using the platform's single-line list item layout, one row
 * per entry in the adapter's own crop list. Rows are bound by position from that list, which
 * starts empty. getItemCount returns the list's size.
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

public class SeedWeightAdapter extends RecyclerView.Adapter<SeedWeightAdapter.SeedWeightViewHolder> {
    public static class SeedWeightViewHolder extends RecyclerView.ViewHolder {
        public TextView seedWeightText;

        public SeedWeightViewHolder(View v) {
            super(v);

            // text1 is the id of the text view in the platform's simple_list_item_1 layout.
            seedWeightText = (TextView) v.findViewById(android.R.id.text1);
        }
    }
    private ArrayList<Crop> crops = new ArrayList<Crop>();
    private ResourceRetriever mResourceRetriever;

    public SeedWeightAdapter(Context context, int selectedCropIndex) {
        // Only the resource retriever is created here.
        mResourceRetriever = new ResourceRetriever(context);
    }

    @Override
    public SeedWeightViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new SeedWeightViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SeedWeightViewHolder seedWeightViewHolder, int position) {
        // The crop's name field is shown as stored, without resolving it through
        // ResourceRetriever.
        seedWeightViewHolder.seedWeightText.setText(crops.get(position).name);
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
}
