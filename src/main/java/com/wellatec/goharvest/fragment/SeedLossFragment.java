/*
 * Hosts a three-page ViewPager (instructions, calculator, history) with three buttons above it
 * acting as tabs. Clicking a button highlights it and moves the pager, and swiping the pager
 * highlights the matching button through the page listener, so the two stay in step in both
 * directions. The listener is attached only between onResume and onPause. On each page selection
 * it refreshes the history page from the database when that page is shown, and it sends a screen
 * view to the Google Analytics tracker. The inner adapter creates the page fragments lazily and
 * keeps one of each in the child fragment manager.
 */
package com.wellatec.goharvest.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SeedLossFragment extends Fragment implements ChildBackPressedManager{

    private ViewPager mPager;
    private SeedLossPagerAdapter mPagerAdapter;

    private Button mInstructionButton;
    private Button mCalculatorButton;
    private Button mHistoryButton;

    private ResourceRetriever mRetriever;

    public static SeedLossFragment newInstance() {
        SeedLossFragment fragment = new SeedLossFragment();
        return fragment;
    }

    public SeedLossFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRetriever = new ResourceRetriever(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_seed_loss, container, false);
        mPager = rootView.findViewById(R.id.seed_loss_view_pager);
        // The pages are children of this fragment, so they go in its child fragment manager and
        // are saved and restored along with it.
        mPagerAdapter = new SeedLossPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mInstructionButton = rootView.findViewById(R.id.seed_loss_instruction_button);
        mCalculatorButton = rootView.findViewById(R.id.seed_loss_calculator_button);
        mHistoryButton = rootView.findViewById(R.id.seed_loss_history_button);

        // The pager starts on page 0, so the instruction button is highlighted to match before any
        // page callback has run.
        setButtonColor(mInstructionButton);

        // Page indices 0, 1 and 2 must match the order in SeedLossPagerAdapter.getItem, the
        // switches in the page listener and analyticScreenHelper, so changing the page order means
        // changing all of them together.
        mInstructionButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Highlighting here gives feedback at once; the page listener sets the same
                // highlight again as the pager scrolls to the page.
                setButtonColor((Button)view);
                mPager.setCurrentItem(0);
            }
        });

        mCalculatorButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                setButtonColor((Button)view);
                mPager.setCurrentItem(1);
            }
        });

        mHistoryButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                setButtonColor((Button)view);
                mPager.setCurrentItem(2);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on resume so that page changes only update buttons, history and analytics
        // while the fragment is in the foreground.
        mPager.addOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The same field instance is removed here; without this, each resume would add the
        // listener once more and every page change would be handled several times.
        mPager.removeOnPageChangeListener(this.pageChangeListener);
    }

    /**
     * Held in a field so that the instance added in onResume is the one removed in onPause.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position){
            // instantiateItem returns the history fragment the pager already holds, and
            // updateViews reloads its samples; before that fragment has a view the call changes
            // nothing.
            if(position == 2){
                ((SeedLossHistoryFragment)mPagerAdapter.instantiateItem(mPager, position)).updateViews();
            }

            // Every page except the calculator goes through cancelKeyboard, so moving away from
            // the calculator page always reaches it.
            if(position != 1) {
                cancelKeyboard();
            }

            // Sent from here rather than from onPageScrolled so each page change produces exactly
            // one screen view.
            analyticScreenHelper(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This runs on every scroll callback, not once per page, so each case repeats while
            // the pager moves; the analytics hit is sent once, from onPageSelected. position is
            // the leftmost page currently visible.
            switch (position) {
                case 0:
                    setButtonColor(mInstructionButton);
                    cancelKeyboard();
                    break;
                // For example, dragging from page 2 back toward page 1 reports position 1 as soon
                // as page 1 starts to show, so the calculator button lights up before the drag
                // ends.
                case 1:
                    setButtonColor(mCalculatorButton);
                    break;
                // Page 2 is the last page, so position 2 is the leftmost visible page only once
                // the history page fills the pager.
                case 2:
                    setButtonColor(mHistoryButton);
                    ((SeedLossHistoryFragment)mPagerAdapter.instantiateItem(mPager, position)).updateViews();
                    cancelKeyboard();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i){

        }
    };

    /**
     * Restyles all three buttons on every call: the given one gets green bold text and the arrow
     * background, and the other two get black normal text and the grey background. Any other
     * argument, null included, falls to the last branch and highlights the history button.
     */
    private void setButtonColor(Button button){
        if (button == mInstructionButton) {
            mInstructionButton.setTextColor(getResources().getColor(R.color.john_wellatec_green));
            mCalculatorButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mHistoryButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mInstructionButton.setTypeface(null, Typeface.BOLD);
            mCalculatorButton.setTypeface(null, Typeface.NORMAL);
            mHistoryButton.setTypeface(null, Typeface.NORMAL);
            mInstructionButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_button_arrow));
            mCalculatorButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
            mHistoryButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
        } else if (button == mCalculatorButton) {
            mCalculatorButton.setTextColor(getResources().getColor(R.color.john_wellatec_green));
            mInstructionButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mHistoryButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mCalculatorButton.setTypeface(null, Typeface.BOLD);
            mInstructionButton.setTypeface(null, Typeface.NORMAL);
            mHistoryButton.setTypeface(null, Typeface.NORMAL);
            mCalculatorButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_button_arrow));
            mInstructionButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
            mHistoryButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
        } else {
            mHistoryButton.setTextColor(getResources().getColor(R.color.john_wellatec_green));
            mInstructionButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mCalculatorButton.setTextColor(getResources().getColor(R.color.default_black_text_color));
            mHistoryButton.setTypeface(null, Typeface.BOLD);
            mInstructionButton.setTypeface(null, Typeface.NORMAL);
            mCalculatorButton.setTypeface(null, Typeface.NORMAL);
            mHistoryButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_button_arrow));
            mInstructionButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
            mCalculatorButton.setBackground(getResources().getDrawable(R.drawable.grainloss_viewpager_grey_background));
        }
    }

    /**
     * Keeps one instance of each page in fields, so every getItem call for a position returns the
     * same fragment. The page listener asks instantiateItem, which also knows the pages restored
     * after a recreation.
     */
    private class SeedLossPagerAdapter extends FragmentStatePagerAdapter {

        private SeedLossInstructionFragment mSeedLossInstructionFragment;
        private SeedLossCalculatorFragment mSeedLossCalculatorFragment;
        private SeedLossHistoryFragment mSeedLossHistoryFragment;

        public SeedLossPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions other than 1 and 2 fall to the default case and get the instruction page;
         * getCount keeps positions in the range 0 to 2, so only 0 reaches it.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch(position) {
                default:
                    if(mSeedLossInstructionFragment == null){
                        mSeedLossInstructionFragment = new SeedLossInstructionFragment();
                    }
                    fragment = mSeedLossInstructionFragment;
                    break;
                case 1:
                    if(mSeedLossCalculatorFragment == null){
                        mSeedLossCalculatorFragment = new SeedLossCalculatorFragment();
                    }
                    fragment = mSeedLossCalculatorFragment;

                    break;
                case 2:
                    if(mSeedLossHistoryFragment == null){
                        mSeedLossHistoryFragment = new SeedLossHistoryFragment();
                    }
                    fragment = mSeedLossHistoryFragment;
                    break;
            }

            return fragment;
        }
        @Override
        public int getCount() {
            // Must equal the number of tab buttons and the cases in getItem.
            return 3;
        }
    }

    /**
     * Called on every selection of page 0 or 2 and on every scroll callback that reports those
     * positions, so any body added here runs often.
     */
    private void cancelKeyboard() {
        // Intentionally does nothing.
    }

    /**
     * Maps the page position to a screen name and sends one screen view; for example, position 2
     * sends "Grain Loss Calculator History Screen", and a position outside 0 to 2 would send the
     * empty name. The fragment must be attached, because the tracker comes from the activity's
     * application, cast to GoHarvestApplication.
     */
    private void analyticScreenHelper(int position) {
        Tracker tracker = ((GoHarvestApplication) getActivity().getApplication()).getDefaultTracker();
        String screenName = "";
        switch(position) {
            case 0:
                screenName="Grain Loss Calculator Instructions Screen";
                break;
            case 1:
                screenName="Grain Loss Calculator Screen";
                break;
            case 2:
                screenName="Grain Loss Calculator History Screen";
                break;
        }
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Always returns false and pops nothing, not even from the child fragment manager that holds
     * the pages.
     */
    @Override
    public boolean popBackStackImmediate() {
        return false;
    }
}
