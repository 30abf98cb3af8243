package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatec.goharvest.R;

/**
 * Popup window for hotspot information.
 */
public class HotspotInfoPopupWindow extends PopupWindow {

	/**
	 * Interface definition for a callback to be invoked
	 * when content view of popup gets clicked
	 */
	public interface OnContentViewClickedListener {
		/***
		 * Called when content view gets clicked
		 */
		void onContentViewClicked();
	}

	private int mArrowOffsetY;

	/**
	 * Constructor for creating the popup and setting up properties.
	 *
	 * @param context         Context for this view.
	 * @param infoText        Text to be inflated into this view.
	 * @param onClickListener Listener for when content view gets clicked.
	 */
	public HotspotInfoPopupWindow(final Context context,
								  final String infoText,
								  final OnContentViewClickedListener onClickListener) {
		super(context);

		// Static initializers.
		setOutsideTouchable(true);
		// A non-null background lets the outside touches enabled above dismiss the popup; color 0
		// keeps it fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		final View contentView = new HotspotInfoContent(context, infoText);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The listener is called without a null check, so it must not be null if the
				// content can be tapped.
				onClickListener.onContentViewClicked();
			}
		});

		setContentView(contentView);
		setAnimationStyle(R.style.InfoPopupAnimation);

		// Pixel size of the arrow offset; show subtracts half of it from the y position.
		mArrowOffsetY = context.getResources().getDimensionPixelSize(
				R.dimen.info_arrow_offset);
	}

	/**
	 * Shows popup in a specified location on screen.
	 *
	 * @param anchorView Anchor view used for location.
	 */
	public void show(final View anchorView) {
		// Screen-coordinate rect handed to the content before showing, because its onLayout reads
		// it.
		final Rect anchorViewBoundingRect = getAnchorBoundingRect(anchorView);
		((HotspotInfoContent) getContentView())
				.setAnchorBoundingRect(anchorViewBoundingRect);

		// Example: anchor bottom 400 and offset 24 px put the popup top at 388, overlapping the
		// anchor by half the offset; x matches the anchor's left edge.
		showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorViewBoundingRect.left,
				anchorViewBoundingRect.bottom - (mArrowOffsetY / 2));
	}

	private Rect getAnchorBoundingRect(final View anchorView) {
		final int[] locationOnScreen = new int[2];
		anchorView.getLocationOnScreen(locationOnScreen);

		return new Rect(locationOnScreen[0], locationOnScreen[1],
				locationOnScreen[0] + anchorView.getWidth(), locationOnScreen[1] +
				anchorView.getHeight());
	}
}
