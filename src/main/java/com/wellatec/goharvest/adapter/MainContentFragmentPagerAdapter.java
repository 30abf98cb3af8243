/*
 * Supplies the main content tabs to a ViewPager, one fragment and title per pager object.
 * Fragments are built on demand by each object's constructFragment. Titles come from each object's
 * string resource, shown in upper case.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wellatec.goharvest.adapter.object.MainContentPagerObject;

import java.util.List;

public class MainContentFragmentPagerAdapter extends FragmentPagerAdapter{
    private Context mContext;
    private List<MainContentPagerObject> mPagerObjects;
    private FragmentManager mFragmentManager;
    public MainContentFragmentPagerAdapter(Context context, FragmentManager fm, List<MainContentPagerObject> pagerObjects) {
        super(fm);
        mFragmentManager = fm;
        mContext = context;
        mPagerObjects = pagerObjects;
    }

    @Override
    public Fragment getItem(int position){
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, and a
        // new instance is built at that point.
        return mPagerObjects.get(position).constructFragment();
    }

    @Override
    public String getPageTitle(int position) {
        // Uppercasing uses the device's default locale.
        return mContext.getString(mPagerObjects.get(position).getTitleResourceId()).toUpperCase();
    }

    @Override
    public int getCount(){
        return mPagerObjects.size();
    }
}
