package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * FrameLayout around a narrower ViewPager. Children are not clipped, so the neighbouring pages
 * show beside the pager, and touches beside the pager are passed on to it.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public PagerContainer(Context context) {
        super(context);

        initialize();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        // The pages outside the pager's bounds are drawn too.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout holds the pager as this container's only child. This runs before inflate()
        // returns, so the pager is ready as soon as the layout is inflated.
        mPager = (ViewPager) getChildAt(0);
        mPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    /**
     * Replaces any listener set before. Null stops the forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touches that no child took land here, i.e. those beside the pager. They are moved
        // into the pager's coordinates, handed to it, and moved back for the caller.
        ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(ev);
        ev.offsetLocation(mPager.getLeft(), mPager.getTop());

        return handled;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The neighbouring pages lie outside the pager's bounds, so this container is redrawn
        // for them to follow the scroll.
        invalidate();

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
