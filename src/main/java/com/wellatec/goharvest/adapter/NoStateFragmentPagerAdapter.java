package com.wellatec.goharvest.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager whose pages are the fragments getItem returns. Each page's fragment is added to the pager
 * when the page is created and removed when it is destroyed, and no state is saved for the pages.
 */
public abstract class NoStateFragmentPagerAdapter extends PagerAdapter {
    private FragmentManager mFragmentManager;
    /**
     * Collects the adds and removes of one update; finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction;

    public NoStateFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The fragment is the page key, so isViewFromObject and destroyItem get this same object
        // back. The container must have an id for the add.
        Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Committed now, so the pages' views exist before the pager lays them out.
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
