/*
 * Base for every main navigation list entry. A subclass supplies the layout, item type, enabled
 * flag and the way its views are filled. The click action is a NavigationStrategy given at
 * construction and run against a NavigationHandler when executeNavigationStrategy is called. The
 * handler offers three kinds of navigation: a pager page, an activity or a dialog fragment.
 * PopulationHelper supplies resources and per-bind state to populateView.
 */
package com.wellatec.goharvest.adapter.object;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.wellatec.goharvest.activity.BaseFragmentActivity;
import com.wellatec.goharvest.util.ResourceRetriever;

public abstract class MainNavigationObject {

    private NavigationStrategy mNavigationStrategy;

    public MainNavigationObject(NavigationStrategy navigationStrategy) {
        mNavigationStrategy = navigationStrategy;
    }

    /**
     * Pure delegation; a null strategy from the constructor fails with NullPointerException here.
     */
    public void executeNavigationStrategy(NavigationHandler navigationHandler) {
        mNavigationStrategy.execute(navigationHandler);
    }

    public abstract int getItemType();

    public abstract int getLayoutResourceId();

    public abstract void populateView(View rootView, PopulationHelper populationHelper);

    public abstract boolean isEnabled();

    public interface NavigationHandler {

        void selectPagerFragment(int position);

        void startActivity(Class<? extends BaseFragmentActivity> activity, Bundle bundleExtras);

        void startFragment(DialogFragment fragment, Bundle bundleExtras);

    }

    /**
     * Per-bind state handed to populateView: resources, whether the row is selected and whether it
     * draws a bottom border.
     */
    public interface PopulationHelper {

        ResourceRetriever getResourceRetriever();

        boolean isSelected();

        boolean shouldShowBorder();

    }

    public interface NavigationStrategy {

        void execute(NavigationHandler navigationHandler);

    }

}
