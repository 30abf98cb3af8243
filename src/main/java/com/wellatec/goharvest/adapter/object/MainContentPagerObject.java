/*
 * Pairs a page title resource id with a factory that builds that page's Fragment on demand. Each
 * constructFragment call runs the factory again, so whether a new fragment is made every time
 * depends on the supplied constructor.
 */
package com.wellatec.goharvest.adapter.object;

import androidx.fragment.app.Fragment;

public class MainContentPagerObject {

    private int mTitleResourceId;
    private FragmentConstructor mFragmentConstructor;

    public MainContentPagerObject(int titleResourceId, FragmentConstructor fragmentConstructor) {
        mTitleResourceId = titleResourceId;
        mFragmentConstructor = fragmentConstructor;
    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public Fragment constructFragment() {
        return mFragmentConstructor.construct();
    }

    public interface FragmentConstructor {

        Fragment construct();

    }

}
