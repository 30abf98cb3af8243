package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;

/**
 * Content view used for {@link InsideConfigurationInfoPopupWindow}.
 */
public class InsideConfigurationInfoContent extends RelativeLayout {
	private Rect mAnchorBoundingRect;
    private int mScreenWidth;
    private int mScreenHeight;

	/**
	 * Constructor for inflating layout in code. These components are dynamically
	 * created and cannot be instantiated from xml.
	 *
	 * @param context      Context for this view.
	 * @param infoTextResourceId Text to be inflated into this view.
	 */
	public InsideConfigurationInfoContent(final Context context, final int infoTextResourceId) {
		super(context);

		// Inflated into this view, so findViewById below finds the popup's children.
		LayoutInflater.from(context).inflate(R.layout.view_configuration_info_popup, this, true);

		// Set layout params dynamically.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		final TextView infoTextView = (TextView) findViewById(R.id.configuration_info_text_view);
		// The int overload of setText resolves a string resource; an id that does not exist throws
		// Resources.NotFoundException.
		infoTextView.setText(infoTextResourceId);

        // Screen size is read once here and not refreshed afterwards.
        final Display screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        mScreenWidth = screen.getWidth();
        mScreenHeight = screen.getHeight();
	}

	/**
	 * Sets the anchor bounding box.
	 *
	 * @param anchorBoundingRect Bounding box of anchor.
	 */
	public void setAnchorBoundingRect(final Rect anchorBoundingRect) {
		mAnchorBoundingRect = anchorBoundingRect;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top,
	                        final int right, final int bottom) {
		// Children are positioned first, so the arrow is moved to its margin in this same pass.
		super.onLayout(changed, left, top, right, bottom);

        final View upArrowImageView = findViewById(R.id.up_arrow_image_view);

        // setAnchorBoundingRect must be called before the first layout; this line reads the rect
        // directly.
        if (mAnchorBoundingRect.centerY() + getHeight() > mScreenHeight) {
            // Hide up arrow if we don't have vertical space to show it.
            upArrowImageView.setVisibility(View.GONE);
        }
        else {
            upArrowImageView.setVisibility(View.VISIBLE);

            // Example: anchor left 0, width 60 (centerX 30), arrow width 20, popup width 200,
            // screen width 480 give 30 - 10 - 0 - 20 + max(0, 200 - 480) = 0 px.
            final MarginLayoutParams upArrowLayoutParams =
                    (MarginLayoutParams) upArrowImageView.getLayoutParams();

            // Adjust horizontal placement of the up arrow since the position of the anchor
            // view may be at edge of screen and the popup window will be offset.
            upArrowLayoutParams.leftMargin = mAnchorBoundingRect.centerX() -
                    upArrowImageView.getWidth() / 2 - mAnchorBoundingRect.left - 20 +
                    Math.max(0, getWidth() - (mScreenWidth - mAnchorBoundingRect.left));

            // Kept in the params for later passes, without asking for another layout.
            upArrowImageView.offsetLeftAndRight(getPaddingLeft() + upArrowLayoutParams.leftMargin
                    - upArrowImageView.getLeft());
        }
	}
}
