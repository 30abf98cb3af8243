package com.wellatec.goharvest.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView with dynamic height. Without a drawable it measures like a normal ImageView.
 * Height is created such that the image will maintain its aspect ratio
 */
public class DynamicHeightImageView extends ImageView {

	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Drawable drawable = this.getDrawable();
		
		// Without a drawable there is no ratio to keep, so standard measuring applies.
		if (drawable != null) {
			// view size
			final int width = View.MeasureSpec.getSize(widthMeasureSpec);
			
			// image size
			final int imageHeight = drawable.getIntrinsicHeight();
			final int imageWidth = drawable.getIntrinsicWidth();
			
			// set new height (maintain aspect ratio)
			final int height = (int) Math.ceil((float) width * (float) imageHeight / (float) imageWidth);
			
			setMeasuredDimension(width, height);
		} else {
			// we don't have a drawable so just do the default implementation
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
