/*
 * A small stand-in for the ViewPagerIndicator library's PageIndicator interface. That library is
 * not served for the AndroidX ViewPager, so this declares only what the app's indicators
 * (TabPageIndicator here, ContextNotesPageIndicator in the app) implement and their callers use.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. The indicator listens to the pager
 * itself and forwards the pager's page-change events to the listener given to
 * setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to the pager.
     */
    void setViewPager(ViewPager view);

    /**
     * Binds the indicator to the pager and moves both to the given page.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Moves the bound pager, and the indicator with it, to the given page.
     */
    void setCurrentItem(int item);

    /**
     * Sets the listener that receives the pager's page-change events through the indicator.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Rebuilds the indicator from the pager's adapter.
     */
    void notifyDataSetChanged();
}
