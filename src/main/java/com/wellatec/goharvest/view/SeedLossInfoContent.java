/*
 * Inflates the seed-loss info popup layout into a wrap-content RelativeLayout and, on each layout
 * pass, hides or places its up-arrow image so that it points at an anchor rectangle given in
 * screen coordinates. The screen size is read once in the constructor. setAnchorBoundingRect must
 * be called before the first layout, because onLayout reads the rectangle directly.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.wellatec.goharvest.R;

public class SeedLossInfoContent extends RelativeLayout {

	private int mScreenWidth;
	private int mScreenHeight;
	private Rect mAnchorBoundingRect;

	public SeedLossInfoContent(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_seed_loss_info_popup, this, true);

		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

	}

	public void setAnchorBoundingRect(Rect anchorBoundingRect) {
		mAnchorBoundingRect = anchorBoundingRect;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned first, so the arrow is moved to its margin in this same pass.
		super.onLayout(changed, l, t, r, b);

		View arrow = findViewById(R.id.up_arrow_image_view);
		// The arrow is hidden when the anchor's vertical centre plus this view's height runs past
		// the screen bottom; for example, centre 700 plus height 200 against a 800 px screen gives
		// 900, so it is hidden.
		if (mAnchorBoundingRect.centerY() + this.getHeight() > mScreenHeight) {
			arrow.setVisibility(View.GONE);
		} else {
			arrow.setVisibility(View.VISIBLE);

			MarginLayoutParams params = (MarginLayoutParams) arrow.getLayoutParams();
			// Centres the arrow on the anchor, measured from the anchor's left edge, less 20 px,
			// plus any amount by which this view overflows the right screen edge; anchor left 100
			// and width 80 (centre 140) with a 20 px arrow gives 140-10-100-20 = 10, and a 400 px
			// view on a 480 px screen adds 400-380 = 20, so the margin is 30.
			params.leftMargin = mAnchorBoundingRect.centerX() - (arrow.getWidth() / 2)
					- mAnchorBoundingRect.left - 20
					+ Math.max(
							0,
							this.getWidth()
									- (mScreenWidth - mAnchorBoundingRect.left));
			// Kept in the params for later passes, without asking for another layout.
			arrow.offsetLeftAndRight(getPaddingLeft() + params.leftMargin - arrow.getLeft());

		}
	}
}
