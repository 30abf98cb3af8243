/*
 * Builds a horizontally paged selector of fixed width centered in a wider frame. Initialization
 * inflates the layout, reads the pagerWidth attribute and gives the window view, the
 * selected-color view and the ViewPager that width, each centered horizontally. Adapter and
 * current-item calls go straight to the inner ViewPager, while page change events arrive from the
 * PagerContainer and are passed on to the listener set by setOnPageChangeListener, if any.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.wellatec.goharvest.R;

// Wraps a ViewPager inside a PagerContainer and forwards its page change events to a listener.
public class PagerSpinnerFrameLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Null until set; each forwarding callback checks it, so events before then are dropped.
     */
    private OnPageChangeListener mChildListener;

    public PagerSpinnerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public PagerSpinnerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_pager_spinner_framelayout, this, true);

        // We'll need the width of our frame so we can make the pager's effective width match this frame.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSpinnerFrameLayout);
        // Reads the pagerWidth attribute. It defaults to 0 when unset,
        // which makes the windows and pager zero width.
        final float targetWidth = a.getDimension(R.styleable.PagerSpinnerFrameLayout_pagerWidth, 0);

        // getDimension returns pixels, so a pagerWidth of 100dp at density 2.0 gives 200.0, and
        // the cast drops fractions, so 200.7 becomes 200. One params object serves both views,
        // giving them identical size and centering.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int)targetWidth, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.window_view).setLayoutParams(relativeLayoutParams);
        findViewById(R.id.selected_color_view).setLayoutParams(relativeLayoutParams);

        PagerContainer pagerContainer = getPagerContainer();
        // This frame registers itself on the container, which is why it implements
        // OnPageChangeListener.
        pagerContainer.setOnPageChangeListener(this);
        final ViewPager pager = pagerContainer.getViewPager();

        // Set some reasonable page limits.
        pager.setOffscreenPageLimit(5);
        // The margin is in pixels between adjacent pages.
        pager.setPageMargin(15);
        // With clipping off, pages are not cut off at the pager's own narrow bounds.
        pager.setClipChildren(false);

        // The ViewPager takes only the target width, centered horizontally in the frame.
        LayoutParams layoutParams = new LayoutParams((int)targetWidth, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pager.setLayoutParams(layoutParams);

        // Recycled only after the last read of the attribute, since the TypedArray must not be
        // used afterwards.
        a.recycle();

        requestLayout();
    }

    private PagerContainer getPagerContainer() {
        return (PagerContainer)findViewById(R.id.pager_container);
    }

    public PagerAdapter getAdapter() {
        return getPagerContainer().getViewPager().getAdapter();
    }

    public void setAdapter(PagerAdapter adapter) {
        getPagerContainer().getViewPager().setAdapter(adapter);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mChildListener = listener;
    }

    public int getCurrentItem() {
        return getPagerContainer().getViewPager().getCurrentItem();
    }

    public void setCurrentItem(int item) {
        getPagerContainer().getViewPager().setCurrentItem(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetInPixels) {
        if (mChildListener != null) {
            mChildListener.onPageScrolled(position, positionOffset, positionOffsetInPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mChildListener != null) {
            mChildListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mChildListener != null) {
            mChildListener.onPageScrollStateChanged(state);
        }
    }
}
