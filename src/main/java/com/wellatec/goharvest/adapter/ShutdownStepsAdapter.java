/*
 * Shows the power_shutdown_steps string array as a read-only list, one text row per step. Rows are
 * reused when convertView is given, and their text view is found through ViewHolder's tag cache.
 * Every row reports itself disabled, so no step can be clicked or selected.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatec.goharvest.R;

public class ShutdownStepsAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    public ShutdownStepsAdapter(Context context) {
        // The layout id is 0 because getView inflates its own row layout, so ArrayAdapter's
        // default view creation is never used.
        super(context, 0, context.getResources().getStringArray(R.array.power_shutdown_steps));
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.view_shutdown_steps_list_row, parent, false);
        }
        ((TextView) ViewHolder.get(convertView, R.id.step_text_view)).setText(getItem(position));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

}
