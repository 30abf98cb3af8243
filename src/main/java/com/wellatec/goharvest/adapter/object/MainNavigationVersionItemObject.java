/*
 * Disabled row that reuses the plain item layout to show the app's version name from
 * ResourceRetriever. Only the title text is set, and border and background are not touched here.
 */
package com.wellatec.goharvest.adapter.object;

import android.view.View;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ViewHolder;

public class MainNavigationVersionItemObject extends MainNavigationObject {

    public MainNavigationVersionItemObject(NavigationStrategy navigationStrategy) {
        super(navigationStrategy);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_main_navigation_item;
    }

    @Override
    public void populateView(View rootView, PopulationHelper populationHelper) {
        ((TextView) ViewHolder.get(rootView, R.id.title_text_view)).setText(populationHelper.getResourceRetriever().getVersionName());
    }

    @Override
    public int getItemType() {
        // Same type 0 as the header row, although the layout is view_main_navigation_item.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
