package com.wellatec.goharvest.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;

import java.util.List;

/**
 * A list view containing a list of hotspot names.
 */
public class HotspotListView extends LinearLayout implements DraggableCombineFrameLayout.OnHotspotsUpdatedListener {
	private int mSelectedPosition;
	private DraggableCombineFrameLayout mCombineFrameLayout;
	private List<OutsideConfigurationHotspot> mHotSpotList;
	private ResourceRetriever mResourceRetriever;

	/**
	 * Constant constructor which takes in a context.
	 *
	 * @param context Context from parent view.
	 */
	public HotspotListView(final Context context) {
		super(context);

		initialize(context);
	}

	/**
	 * Constructor which takes in a context and set of attributes from .xml.
	 *
	 * @param context Context from parent view.
	 * @param attrs   Attributes.
	 */
	public HotspotListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	/**
	 * Constructor which takes in a context and set of attributes from .xml.
	 *
	 * @param context      Parent context.
	 * @param attrs        Set of attributes from .xml.
	 * @param defStyleAttr Default style to apply to this view.
	 */
	public HotspotListView(final Context context, final AttributeSet attrs,
                           final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	private void initialize(final Context context) {
		mResourceRetriever = new ResourceRetriever(context);
	}

	/**
	 * Sets the combine frame layout reference so we can listen to changes for the hotspot list.
	 *
	 * @param frameLayout Frame layout containing hotspot list.
	 */
	public void setDraggableCombineFrameLayout(final DraggableCombineFrameLayout frameLayout) {
		// Must be set before any row is clicked, because row clicks call back into this frame
		// layout.
		mCombineFrameLayout = frameLayout;
		mCombineFrameLayout.setOnHotspotsUpdatedListener(this);
	}

	@Override
	public void onHotspotsUpdated(final List<OutsideConfigurationHotspot> hotspotList) {
		// Rows are rebuilt from scratch on each update; the list must not be null since its size
		// is read.
		mHotSpotList = hotspotList;

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		removeAllViews();

		for (int i = 0; i < hotspotList.size(); i++) {
			final View hotspotListRow = inflater.inflate(R.layout.view_hotspot_list_row,
					this, false);
			final OutsideConfigurationHotspot hotspotInfo = hotspotList.get(i);
			final TextView hotspotDisplayName = (TextView) hotspotListRow.findViewById
					(R.id.hotspot_name_text_view);
			final String nameString = mResourceRetriever
					.getStringFromName(hotspotInfo.name);
			final String valueString = mResourceRetriever
					.getParamStringFromName(hotspotInfo.value, hotspotInfo.plugIns);
			// Example: name "Fan" and value "900" show as "Fan - 900".
			final String displayString = nameString + " - " + valueString;
			hotspotDisplayName.setText(displayString);
			// Each row's listener starts with its own index as the position it reports.
			initializeClickListener(hotspotListRow, i);
			addView(hotspotListRow);
		}
	}

	@Override
	public void onHotspotSelected(final int position) {
		mSelectedPosition = position;
		// Position must be a valid row index; otherwise getChildAt returns null and this throws.
		getChildAt(position).setSelected(true);
	}

	@Override
	public void onHotspotPopupDismissed() {
		for (int i = 0; i < getChildCount(); i++) {
			if (i != mSelectedPosition) {
				final View selected = getChildAt(i);
				// Copied so each delayed task re-arms the row with its own index.
				final int position = i;

				if (selected != null) {
					// Deselect the row and reattach its click listener after a short delay.
					selected.setSelected(false);

					// A no-argument Handler binds to the calling thread's Looper, so this must run
					// on a thread that has one, such as the UI thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initializeClickListener(selected, position);
						}
					}, 500);
				}
			}
		}
	}


	private void initializeClickListener(final View hotspotListRow,
	                                     final int currentSelectedPosition) {
		// Initialize click listener
		hotspotListRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setSelected(true);
				mSelectedPosition = currentSelectedPosition;

				// Finds the clicked row's index to pick its hotspot; the reported position is the
				// one captured when the listener was set.
				for (int i = 0; i < getChildCount(); i++) {
					final View currentView = getChildAt(i);
					if (currentView.equals(v)) {
						mCombineFrameLayout.
								onHotspotListItemClicked(currentSelectedPosition,
										mHotSpotList.get(i));
					}
				}
			}
		});
	}
}
