/*
 * A small stand-in for the ViewPagerIndicator library's TabPageIndicator. That library is not
 * served for the AndroidX ViewPager, so this is a plain working replacement written from its one
 * caller, MainActivity, with only the members it calls. It is placed in a layout, hence the
 * (Context, AttributeSet) constructor. The look is set in code, as it reads no resources.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal row of tabs, one TextView per adapter page titled by getPageTitle. Tapping a tab
 * moves the pager to its page; tapping the tab already selected reports it to the
 * OnTabReselectedListener instead. The indicator registers itself on the pager, so page changes
 * made anywhere move the selected tab and reach the listener given to setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Dark text on the light default background. The selected tab is black, bold and shaded.
     */
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF000000;
    private static final int SELECTED_BACKGROUND_COLOR = 0xFFD6D6D6;

    private final LinearLayout mTabLayout;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private OnTabReselectedListener mOnTabReselectedListener;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mViewPager == null) {
                return;
            }
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = mTabLayout.indexOfChild(view);
            // A real change comes back through onPageSelected, which moves the selected tab.
            mViewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mOnTabReselectedListener != null) {
                mOnTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * The adapter may be set, or replaced, after setViewPager, so the tabs follow it.
     */
    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener =
            new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter,
                PagerAdapter newAdapter) {
            notifyDataSetChanged();
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs that fit share the whole width; wider rows scroll.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        view.addOnAdapterChangeListener(mAdapterChangeListener);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mOnTabReselectedListener = listener;
    }

    /**
     * Rebuilds one tab per adapter page. With no pager or no adapter there are no tabs.
     */
    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        if (mViewPager == null) {
            return;
        }
        final PagerAdapter adapter = mViewPager.getAdapter();
        final int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            mTabLayout.addView(newTab(adapter.getPageTitle(i)), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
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

    private TextView newTab(CharSequence title) {
        final TextView tab = new TextView(getContext());
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        final int horizontal = dpToPx(16);
        final int vertical = dpToPx(12);
        tab.setPadding(horizontal, vertical, horizontal, vertical);
        tab.setFocusable(true);
        tab.setOnClickListener(mTabClickListener);
        return tab;
    }

    /**
     * Marks the tab at position as selected, restyles every tab and scrolls the selected one into
     * view. A position with no tab leaves none selected.
     */
    private void selectTab(int position) {
        final int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView tab = (TextView) mTabLayout.getChildAt(i);
            final boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setBackgroundColor(selected ? SELECTED_BACKGROUND_COLOR : Color.TRANSPARENT);
            if (selected) {
                scrollToTab(tab);
            }
        }
    }

    /**
     * Centres the tab once it has been laid out.
     */
    private void scrollToTab(final View tab) {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /**
     * Told when the user taps the tab of the page already shown.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
