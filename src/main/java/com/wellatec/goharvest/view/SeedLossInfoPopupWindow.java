/*
 * Shows a SeedLossInfoContent in a popup below an anchor view. show measures the anchor on screen,
 * hands that rectangle to the content for arrow placement, and places the popup at the anchor's
 * left edge, raised by a dimension resource so the arrow overlaps the anchor's bottom edge.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatec.goharvest.R;

public class SeedLossInfoPopupWindow extends PopupWindow {

	private int mArrowOffsetY;

	public SeedLossInfoPopupWindow(Context context) {
		super(context);
		this.setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setContentView(new SeedLossInfoContent(context));
		this.setAnimationStyle(R.style.InfoPopupAnimation);
		mArrowOffsetY = context.getResources().getDimensionPixelSize(
				R.dimen.info_arrow_offset);
	}

	public void show(View anchorView) {
		Rect anchorBoundingRect = getAnchorBoundingRect(anchorView);
		((SeedLossInfoContent) this.getContentView())
				.setAnchorBoundingRect(anchorBoundingRect);
		this.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorBoundingRect.left,
				anchorBoundingRect.bottom - mArrowOffsetY);
	}

	private Rect getAnchorBoundingRect(View anchorView) {
		int arrLocation[] = new int[2];
		anchorView.getLocationOnScreen(arrLocation);
		// Right and bottom are left/top plus the view size, so the rectangle covers exactly the
		// view's on-screen area.
		return new Rect(arrLocation[0], arrLocation[1], arrLocation[0] + anchorView.getWidth(), arrLocation[1] + anchorView.getHeight());
	}
}
