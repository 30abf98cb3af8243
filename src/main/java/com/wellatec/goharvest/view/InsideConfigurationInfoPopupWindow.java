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
 * Popup window for inside configuration information.
 */
public class InsideConfigurationInfoPopupWindow extends PopupWindow {
	private int mArrowOffsetY;

	/**
	 * Constructor for creating the popup using the context and an
	 * identifier for the String resource.
	 *
	 * @param context         Context for this view.
	 * @param infoTextResourceId        Text to be inflated into this view.
	 */
	public InsideConfigurationInfoPopupWindow(final Context context, final int infoTextResourceId) {
		super(context);

		// Static initializers.
		setOutsideTouchable(true);
		// A non-null background lets the outside touches enabled above dismiss the popup; color 0
		// keeps it fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setContentView(new InsideConfigurationInfoContent(context, infoTextResourceId));
		setAnimationStyle(R.style.InfoPopupAnimation);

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
		((InsideConfigurationInfoContent) getContentView())
				.setAnchorBoundingRect(anchorViewBoundingRect);

		// Centered horizontally with zero offsets; the placement does not depend on the anchor
		// rect.
		showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	/**
	 * Gets the bounding rectangle of the anchor view.
	 */
	private Rect getAnchorBoundingRect(final View anchorView) {
		// Fills with the anchor's x and y in screen coordinates.
		final int[] locationOnScreen = new int[2];
		anchorView.getLocationOnScreen(locationOnScreen);

		return new Rect(locationOnScreen[0], locationOnScreen[1],
				locationOnScreen[0] + anchorView.getWidth(), locationOnScreen[1] +
				anchorView.getHeight());
	}
}
