package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;

import java.util.List;

/**
 * Class for holding hotspot elements.
 */
public class HotspotContainerFrameLayout extends FrameLayout {
	private OnHotspotElementClickedListener mOnHotspotElementClickedListener;
	private OnHotspotStateChangedListener mOnHotspotStateChangedListener;
	private HotspotInfoPopupWindow mCurrentWindow;
	private List<OutsideConfigurationHotspot> mHotspots;
	private float mScreenDensityScale;
	private float mScreenSizeScale;
	private ResourceRetriever mResourceRetriever;

	/**
	 * Interface definition for a callback to be invoked when a hotspot element is clicked.
	 */
	public interface OnHotspotElementClickedListener {

		/**
		 * Called when hotspot element is clicked.
		 *
		 * @param element Hotspot element clicked.
		 */
		void onHotspotElementClicked(OutsideConfigurationHotspot element);
	}

	/**
	 * Interface for receiving hotspot state change events.
	 */
	public interface OnHotspotStateChangedListener {

		/**
		 * Called when a hotspot is selected.
		 *
		 * @param position Position of hotspot element.
		 */
		void onHotspotSelected(int position);

		/**
		 * Called when hotspot popup is dismissed.
		 */
		void onHotspotDismissed();
	}

	/**
	 * Constructor for inflating layout in code.
	 *
	 * @param context Context for this view.
	 */
	public HotspotContainerFrameLayout(final Context context) {
		super(context);

		initialize(context);
	}

	/**
	 * Constructor for inflating layout from xml.
	 *
	 * @param context Context for this view.
	 * @param attrs   An attribute set for the view from an xml tag.
	 */
	public HotspotContainerFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	/**
	 * Constructor for inflating layout. Called when a style should be applied to a view.
	 *
	 * @param context      Context for this view.
	 * @param attrs        An attribute set for the view from an xml tag.
	 * @param defStyleAttr Default style to apply to this view.
	 */
	public HotspotContainerFrameLayout(final Context context, final AttributeSet attrs,
                                       final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	/**
	 * Shared by every constructor, so each creation path has the retriever and both scale factors
	 * ready before hotspots are set.
	 */
	private void initialize(final Context context) {
		mResourceRetriever = new ResourceRetriever(context);

		mScreenDensityScale = context.getResources().getDisplayMetrics().density;
		// The string resource must hold a parseable float, or Float.parseFloat throws
		// NumberFormatException and the view cannot be built. It scales hotspot coordinates before
		// they are converted from dip.
		mScreenSizeScale = Float.parseFloat(context.getString(R.string.combine_scale_factor));
	}

	/**
	 * Takes in a list of {@link OutsideConfigurationHotspot} to display and places them within
	 * the layout.
	 *
	 * @param hotspots List of hotspots to display.
	 */
	public void setHotspots(final List<OutsideConfigurationHotspot> hotspots) {
		// Old hotspot views are removed first, so a null or empty list leaves the layout empty.
		removeAllViews();

		if (hotspots != null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());

			for (int i = 0; i < hotspots.size(); i++) {
				final OutsideConfigurationHotspot hotspot = hotspots.get(i);
				// Final copy of the index so each click listener keeps the position of its own
				// hotspot.
				final int position = i;
				// Inflated against this parent but not attached, so the view carries
				// FrameLayout.LayoutParams for the cast below.
				final View hotspotView = inflater.inflate(R.layout.view_hotspot_circle_indicator, this, false);
				final LayoutParams layoutParams = ((LayoutParams) hotspotView
						.getLayoutParams());
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Coordinates are scaled, truncated to int, then turned into pixels. Example: x =
				// 100, scale 1.5 and density 2.0 give 150 dip and a 300 px left margin.
				layoutParams.setMargins(getPixels((int) (hotspot.x * mScreenSizeScale)),
                        getPixels((int) (hotspot.y * mScreenSizeScale)), 0, 0);

				hotspotView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Order on click: select this view, notify the click and selection
						// listeners, then clear siblings, which also sends a dismissed event last.
						hotspotView.setSelected(true);
						showWindow(hotspotView, hotspot, position);
						if (mOnHotspotStateChangedListener != null) {
							mOnHotspotStateChangedListener.onHotspotSelected(position);
						}

						resetSiblingViews(hotspotView, hotspot, position);
					}
				});

				addView(hotspotView, layoutParams);
			}
		}

		// The list is stored as given, including null; it is not copied.
		mHotspots = hotspots;
	}

	/**
	 * Reset siblings of view pass in to unselected state.
	 * @param selectedView Child hotspot selected.
	 * @param hotspot Hotspot associated with selected view.
	 * @param position Position of the hotspot.
	 */
	private void resetSiblingViews(final View selectedView, final OutsideConfigurationHotspot hotspot, final int position) {
		// Reset sibling View selections
		for (int i = 0; i < getChildCount(); i++) {
			final View childView = getChildAt(i);
			// The clicked view is skipped, so it keeps its selected state.
			if (!childView.equals(selectedView)) {
				childView.setSelected(false);
			}
		}

		// Sent on every hotspot click, right after onHotspotSelected.
		if (mOnHotspotStateChangedListener != null) {
			mOnHotspotStateChangedListener.onHotspotDismissed();
		}
	}

	/**
	 * Show the Hotspot at the position given. Call perform click in the child so it
	 * behaves like a click occurred.
	 * @param position Position of child to show.
	 */
	public void showHotspot(final int position) {
		// Position is a child index, matching the list index used in setHotspots. An index with no
		// child makes getChildAt return null and this call throw.
		getChildAt(position).performClick();
	}

	/**
	 * Closes popup window if it is showing.
	 * @return True is popupwindow is closed, otherwise false.
	 */
	public boolean closePopupWindowIfShowing() {
		// Returns true only when a window was showing and is dismissed here.
		if (mCurrentWindow != null && mCurrentWindow.isShowing()) {
			mCurrentWindow.dismiss();
			return true;
		}

		return false;
	}

	private void showWindow(final View view, final OutsideConfigurationHotspot hotspot, final int position) {
		if (mOnHotspotElementClickedListener != null) {
			mOnHotspotElementClickedListener.onHotspotElementClicked(hotspot);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 10 dip at
	 * density 1.33 is 13.3, plus 0.5 is 13.8, giving 13.
	 */
	private int getPixels(final int dip) {
		return (int) ((dip * mScreenDensityScale) + 0.5f);
	}

	/**
	 * Sets hotspot element click listener.
	 *
	 * @param listener Listener to set.
	 */
	public void setOnHotspotElementClickedListener(final OnHotspotElementClickedListener listener) {
		mOnHotspotElementClickedListener = listener;
	}

	/**
	 * Sets hotspot state changed listener.
	 * @param listener Listener to set.
	 */
	public void setOnHotspotStateChangedListener(final OnHotspotStateChangedListener listener) {
		mOnHotspotStateChangedListener = listener;
	}
}
