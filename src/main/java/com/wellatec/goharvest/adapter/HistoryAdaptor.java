/*
 * Lists saved seed loss samples in a RecyclerView, one row per sample with crop image, sample
 * date, seed count and grain loss percentage. onBindViewHolder reads the sample at the position
 * and formats its date and percentage with the private helpers. It also tints odd rows to stripe
 * the list. The backing list can be replaced with setHistoryList or shrunk with removeSample, and
 * both redraw the whole list.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.SeedLossHistory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdaptor extends RecyclerView.Adapter<HistoryAdaptor.SampleViewHolder> {
    public static class SampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView cropImage;
        public TextView dateText;
        public TextView seedCountText;
        public TextView grainLossText;

        public SampleViewHolder(View v) {
            super(v);

            cropImage = (ImageView) v.findViewById(R.id.seed_loss_history_crop_image);
            dateText = (TextView) v.findViewById(R.id.seed_loss_history_time_textview);
            seedCountText = (TextView) v.findViewById(R.id.seed_loss_history_seed_count_textview);
            grainLossText = (TextView) v.findViewById(R.id.seed_loss_history_grain_loss_textview);
        }
    }
    /**
     * Held as an ArrayList; the constructor and setHistoryList both cast the given list, so any
     * other List type throws ClassCastException.
     */
    private ArrayList<SeedLossHistory> mHistoryList;
    private ResourceRetriever mResourceRetriever;
    public HistoryAdaptor(Context context, List<SeedLossHistory> historyList) {
        mHistoryList = (ArrayList<SeedLossHistory>)historyList;
        mResourceRetriever = new ResourceRetriever(context);
    }

    @Override
    public SampleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_history_list_item, viewGroup, false);
        return new SampleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SampleViewHolder sampleViewHolder, int position) {
        sampleViewHolder.cropImage.setImageResource(mResourceRetriever.getDrawableId(mHistoryList.get(position).getDrawableResource()));
        sampleViewHolder.dateText.setText(formatCalculationDate(mHistoryList.get(position).getSampleDate()));
        // Concatenating with an empty string makes the count a String, so setText shows the number
        // instead of treating it as a resource id.
        sampleViewHolder.seedCountText.setText("" + mHistoryList.get(position).getSeedCount());
        sampleViewHolder.grainLossText.setText(formatGrainLossPercetage(mHistoryList.get(position).getGrainLoss()));
        // Odd positions get the pressed color and even positions are reset to transparent, so rows
        // 1, 3 and 5 are tinted. Both cases are set because holders are reused across positions.
        if (position % 2 != 0 ){
            sampleViewHolder.itemView.setBackgroundColor(mResourceRetriever.getColor(R.color.pressed_combinewalkaround));
        } else {
            sampleViewHolder.itemView.setBackgroundColor(mResourceRetriever.getColor(android.R.color.transparent));
        }

    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void removeSample(int position){
        mHistoryList.remove(position);
        // Redraws every row, so the rows that shift up after the removal are rebound and their
        // stripes recomputed.
        notifyDataSetChanged();

    }

    private String formatGrainLossPercetage(Double rawPercentage){
        // Always two decimals: 3.456 becomes "3.46%" and 0.5 becomes "0.50%", because the leading
        // 0 keeps values below 1 from losing their integer digit.
        DecimalFormat formatter = new DecimalFormat("#0.00");
        return formatter.format(rawPercentage) + "%";
    }

    private String  formatCalculationDate(Date rawDate){
        // The pattern gives the month without padding, a two-digit day and year, and 12-hour time
        // with the AM/PM marker, in the locale ResourceRetriever reports.
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yy, hh:mm:ss aaa", mResourceRetriever.getLocale());
        return sdf.format(rawDate);
    }

    public ArrayList<SeedLossHistory> getHistoryList() {
        // Returns the list the adapter binds from, so a caller's changes appear after the next
        // notify.
        return mHistoryList;
    }

    public void setHistoryList(List<SeedLossHistory> historyList) {
        this.mHistoryList = (ArrayList<SeedLossHistory>)historyList;
        notifyDataSetChanged();

    }
}
