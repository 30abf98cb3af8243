/*
 * Non-clickable section header row. It inflates view_main_navigation_header and shows its title in
 * upper case through ResourceRetriever. The row reports item type 0 and is disabled.
 */
package com.wellatec.goharvest.adapter.object;

import android.view.View;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ViewHolder;

public class MainNavigationHeaderObject extends MainNavigationObject {

    private int mTitleResourceId;

    public MainNavigationHeaderObject(NavigationStrategy navigationStrategy, int titleResourceId) {
        super(navigationStrategy);
        mTitleResourceId = titleResourceId;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_main_navigation_header;
    }

    @Override
    public void populateView(View rootView, PopulationHelper populationHelper) {
        ((TextView) ViewHolder.get(rootView, R.id.title_text_view)).setText(populationHelper.getResourceRetriever().getUpperCaseString(mTitleResourceId));
    }

    @Override
    public int getItemType() {
        // Shares type 0 with the version row, even though the two use different layouts.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // Disabled, so the list treats the header as a label and not as something to tap.
        return false;
    }

}
