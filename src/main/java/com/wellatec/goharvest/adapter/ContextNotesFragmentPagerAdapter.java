/*
 * Pages through note detail fragments for one parent key and child key, creating every fragment up
 * front from the given note ids. addNewNote appends a fragment for a new note. destroyAllItems
 * tears every page down and empties the list.
 */
package com.wellatec.goharvest.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellatec.goharvest.fragment.NoteDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ContextNotesFragmentPagerAdapter extends NoStateFragmentPagerAdapter{
    private String mParentKey;
    private int mChildKey;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    public ContextNotesFragmentPagerAdapter(FragmentManager fm, List<Long> ids, String parentKey, int childKey) {
        super(fm);
        mParentKey = parentKey;
        mChildKey = childKey;
        for (int i=0; i<ids.size(); i++){
            Fragment frag = constructFragment(ids.get(i), i);
            mFragments.add(frag);
        }
    }

    @Override
    public Fragment getItem(int position){
        return mFragments.get(position);
    }

    @Override
    public int getCount(){
        return mFragments.size();
    }

    public void addNewNote(){
        // Passes note id 0 with the next index, so with three pages the new fragment is built for
        // index 3.
        Fragment newFragment = constructFragment(0, getCount());
        mFragments.add(newFragment);
        notifyDataSetChanged();
    }

    public void destroyAllItems(ViewGroup container){
        for (int i=0; i<getCount(); i++){
            Fragment currentFragment = getItem(i);
            destroyItem(container, i, currentFragment);
        }
        // Clearing after the loop keeps getCount stable while the pages are destroyed; afterwards
        // getCount returns 0.
        mFragments.clear();
        notifyDataSetChanged();
    }

    private NoteDetailFragment constructFragment(long noteId, int index){
        // The second argument grows with the index as 50 + index * 100, so index 0 gives 50 and
        // index 2 gives 250.
        return NoteDetailFragment.newInstance(noteId, 50 + ((index) * 100), false, mParentKey, mChildKey);
    }
}
