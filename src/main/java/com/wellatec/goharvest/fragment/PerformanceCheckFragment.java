/*
 * Hosts the performance check screens in its child fragment manager. It first adds the main
 * fragment without a back stack entry. Each step selection or jump then replaces the container
 * with a new sub fragment for that step and adds the transaction to the back stack. Beside the
 * back stack it keeps a stack of FragmentRebuilder objects: one is pushed per replace to describe
 * the fragment being left, one is popped per back navigation, and the stack is cleared on a jump
 * to main. The stack is saved as a parcelable array and pushed back in onActivityCreated. A back
 * stack listener and onResume tell MainActivity whether a child entry exists to go back to.
 */
package com.wellatec.goharvest.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.activity.MainActivity;
import com.wellatec.goharvest.vo.PerformanceStepRebuilder;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Highest level container in the performance check portion of the application.
 * Handles creating the child Main Performance Check Fragment initially as well
 * as displaying all fragments underneath it.
 */
public class PerformanceCheckFragment extends Fragment implements
        PerformanceCheckMainFragment.OnPerformanceCheckSectionSelectedListener,
        PerformanceCheckSubFragment.OnJumpListener, ChildBackPressedManager {

    /**
     * Saved state key for the rebuilder array written in onSaveInstanceState.
     */
    private static final String KEY_REBUILDER_STACK = "rebuilderStack";

    /**
     * Tags let fragments be found after recreation; replaceWithChildFragment looks up the sub
     * fragment by its tag before replacing it.
     */
    private static final String TAG_MAIN_FRAGMENT = "mainFragment";
    private static final String TAG_SUB_FRAGMENT = "subFragment";

    /**
     * Kept at the same depth as the child back stack, one entry per replace transaction, so an
     * empty stack means the main fragment is showing.
     */
    private Stack<FragmentRebuilder> mRebuilders;

    public static PerformanceCheckFragment newInstance() {
        return new PerformanceCheckFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
        mRebuilders = new Stack<FragmentRebuilder>();

        // Runs after every change to the child back stack, including pops and the full clear done
        // by jumpToMain.
        getChildFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // For example, after the first step selection the count is 1 and the
                        // activity is told true; after popping back to the main fragment the count
                        // is 0 and it is told false.
                        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                            ((MainActivity) getActivity()).handleBackNavigation(true);
                        } else {
                            ((MainActivity) getActivity()).handleBackNavigation(false);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_performance_check, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mRebuilders was created empty in onCreate. The array is in bottom-to-top order, so
        // pushing in array order restores the same stack.
        if (savedInstanceState != null) {
            // Pull in the rebuilder stack
            Parcelable[] rebuilderStack =
                    savedInstanceState.getParcelableArray(KEY_REBUILDER_STACK);
            for (Parcelable parcelable : rebuilderStack) {
                mRebuilders.push((FragmentRebuilder) parcelable);
            }
        }

        // Only set the initial fragment if there are no rebuilders and no initial fragment already set
        if (mRebuilders.size() == 0
                && getChildFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT) == null) {
            // The child manager restores its own fragments after recreation, so the tag check
            // keeps a second main fragment from being added. It is not put on the back stack, so
            // popping can never remove it.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_frame_layout,
                            PerformanceCheckMainFragment.newInstance(), TAG_MAIN_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        // The back stack listener fires only on changes, so the activity's navigation state is
        // refreshed on every return to this fragment while its page is the one shown.
        super.onResume();
        getChildFragmentManager().getBackStackEntryCount();
        if (isMenuVisible()) {
            ((MainActivity) getActivity()).handleBackNavigation(
                    getChildFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stack.toArray returns elements from bottom to top, the order the restore loop in
        // onActivityCreated expects.
        outState.putParcelableArray(KEY_REBUILDER_STACK,
                mRebuilders.toArray(new FragmentRebuilder[mRebuilders.size()]));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button goes back one level and always reports the item as handled, even when
        // nothing was popped.
        if (id == android.R.id.home) {
            popBackStackImmediate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean popBackStackImmediate() {
        // An empty stack means the main fragment is showing, so there is nothing to pop and false
        // leaves the back press to the caller.
        if (mRebuilders.size() == 0) {
            return false;
        }
        // The rebuilder and the back stack entry are popped together, keeping both stacks at equal
        // depth. popBackStack only queues the pop, so the back stack listener fires once it runs.
        FragmentRebuilder previousRebuilder = mRebuilders.pop();
        getChildFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onStepSelected(int step) {
        replaceWithChildFragment(step);
    }

    private void replaceWithChildFragment(int step) {
        // For example, selecting step 2 from main pushes a MainFragmentRebuilder (depth 1). A
        // later jump to step 5 pushes a SubFragmentRebuilder holding step 2's step, timestamp and
        // view rebuilders (depth 2).
        if (mRebuilders.size() == 0) {
            // Special case with the initial fragment, store the current fragment and switch to a
            // normal FragmentRebuilder so objects do not have to be parceled correctly
            mRebuilders.push(new MainFragmentRebuilder());
        } else {
            // Get the current sub fragment before replacing it
            PerformanceCheckSubFragment currentSubFragment =
                    (PerformanceCheckSubFragment) getChildFragmentManager()
                            .findFragmentByTag(TAG_SUB_FRAGMENT);

            // We can assume that all previous rebuilders will be SubFragment rebuilders.
            mRebuilders.push(new SubFragmentRebuilder(currentSubFragment.getStep(),
                    currentSubFragment.getLastUpdated(), currentSubFragment.getViewRebuilders()));
        }

        // The new sub fragment always starts from an empty bundle. addToBackStack lets a pop bring
        // back the replaced fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_frame_layout,
                        PerformanceCheckSubFragment.newInstance(buildEmptySubFragmentBundle(step)),
                        TAG_SUB_FRAGMENT)
                .addToBackStack(null).commit();
    }

    /**
     * Uses timestamp 0 and no view rebuilders, so the sub fragment's first load takes the
     * timestamp from the data and starts the step from its initial state.
     */
    private Bundle buildEmptySubFragmentBundle(int step) {
        // Build an empty bundle for a fresh sub fragment at the given step
        Bundle subFragmentEmptyBundle = new Bundle();
        subFragmentEmptyBundle.putInt(PerformanceCheckSubFragment.KEY_STEP, step);
        subFragmentEmptyBundle.putLong(PerformanceCheckSubFragment.KEY_LAST_UPDATED, 0);
        subFragmentEmptyBundle.putParcelableArrayList(PerformanceCheckSubFragment.KEY_REBUILDERS,
                new ArrayList<PerformanceStepRebuilder>());
        return subFragmentEmptyBundle;
    }

    @Override
    public void jumpToMain() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the main
        // fragment. Clearing the rebuilders keeps both stacks empty together.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mRebuilders.clear();
    }

    @Override
    public void jumpToStep(int step) {
        // Takes the same path as a selection from main, so each jump adds a level that back
        // returns from.
        replaceWithChildFragment(step);
    }

    /**
     * Describes the main fragment, which carries no state, so nothing is written to the parcel and
     * the creator just makes a new instance.
     */
    private static class MainFragmentRebuilder implements FragmentRebuilder {

        public static final Parcelable.Creator<MainFragmentRebuilder> CREATOR
                = new Parcelable.Creator<MainFragmentRebuilder>() {
            public MainFragmentRebuilder createFromParcel(Parcel in) {
                return new MainFragmentRebuilder();
            }

            public MainFragmentRebuilder[] newArray(int size) {
                return new MainFragmentRebuilder[size];
            }
        };

        @Override
        public Fragment rebuild() {
            return PerformanceCheckMainFragment.newInstance();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getTag() {
            return TAG_MAIN_FRAGMENT;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Records a sub fragment under the same bundle keys that PerformanceCheckSubFragment reads.
     * rebuild() therefore gives a fragment whose onCreate restores the step, timestamp and view
     * rebuilders from its arguments.
     */
    private static class SubFragmentRebuilder implements FragmentRebuilder {

        public static final Parcelable.Creator<SubFragmentRebuilder> CREATOR
                = new Parcelable.Creator<SubFragmentRebuilder>() {
            public SubFragmentRebuilder createFromParcel(Parcel in) {
                return new SubFragmentRebuilder(in);
            }

            public SubFragmentRebuilder[] newArray(int size) {
                return new SubFragmentRebuilder[size];
            }
        };

        Bundle bundle;

        public SubFragmentRebuilder(int previousStep, long previousLastUpdated,
                                    ArrayList<PerformanceStepRebuilder> previousRebuilders) {
            bundle = new Bundle();
            bundle.putInt(PerformanceCheckSubFragment.KEY_STEP, previousStep);
            bundle.putLong(PerformanceCheckSubFragment.KEY_LAST_UPDATED, previousLastUpdated);
            bundle.putParcelableArrayList(PerformanceCheckSubFragment.KEY_REBUILDERS, previousRebuilders);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole state is one bundle, read back in the same form by the private Parcel
            // constructor.
            dest.writeBundle(bundle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getTag() {
            return TAG_SUB_FRAGMENT;
        }

        private SubFragmentRebuilder(Parcel in) {
            bundle = in.readBundle();
        }

        @Override
        public Fragment rebuild() {
            return PerformanceCheckSubFragment.newInstance(bundle);
        }
    }
}
