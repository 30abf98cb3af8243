package com.wellatec.goharvest.fragment;

/**
 * Manager class to enable a parent class to control the back press logic of a child.
 *
 */
public interface ChildBackPressedManager {

    /**
     * Expected to report whether the child popped an entry, mirroring
     * FragmentManager.popBackStackImmediate.
     */
    boolean popBackStackImmediate();
}
