/*
 * Feeds navigation rows to a ListView, letting each MainNavigationObject choose its layout, row
 * type and enabled state and fill its own view. getView passes each object a helper. The helper
 * exposes the shared ResourceRetriever, whether the row is the selected one, and whether the row
 * gets a border.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.object.MainNavigationObject;
import com.wellatec.goharvest.util.ResourceRetriever;

import java.util.List;

public class MainNavigationAdapter extends ArrayAdapter<MainNavigationObject> {

	private LayoutInflater mInflater;
	private ResourceRetriever mResourceRetriever;
	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedPosition;

	public MainNavigationAdapter(Context context, List<MainNavigationObject> objects) {
		super(context, R.id.title_text_view, objects);
		mInflater = LayoutInflater.from(context);
		mResourceRetriever = new ResourceRetriever(context);
		mSelectedPosition = -1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	public void setSelected(int position){
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Every value returned by getItemType must fall between 0 and 2 for ListView's view
		// recycling to work.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getItemType();
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parentView) {
		MainNavigationObject object = getItem(index);
		if (convertView == null) {
			// ListView only offers a recycled view of the same view type as this row, so an
			// existing convertView is reused as is.
			convertView = mInflater.inflate(object.getLayoutResourceId(), parentView, false);
		}
		object.populateView(convertView, new MainNavigationObject.PopulationHelper() {
			@Override
			public ResourceRetriever getResourceRetriever() {
				return mResourceRetriever;
			}

			@Override
			public boolean shouldShowBorder() {
				return MainNavigationAdapter.this.shouldShowBorder(index);
			}

			@Override
			public boolean isSelected() {
				return index == mSelectedPosition;
			}
		});
		return convertView;
	}

	// No border on the last row or on a row directly followed by a view type 0 row
	private boolean shouldShowBorder(int index) {
		// For rows typed 0, 1, 1, 0: row 0 gets a border, row 2 does not because row 3 is type 0,
		// and row 3 does not because it is last.
		return (index != getCount() - 1 && getItemViewType(index + 1) != 0);
	}
}
