/*
 * Plain selectable navigation entry with a title, using view_main_navigation_item. It follows the
 * same styling steps as the configuration row but has no value line. The border appears only when
 * the helper asks, and the background follows the selection state. The row reports item type 1 and
 * is enabled.
 */
package com.wellatec.goharvest.adapter.object;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ViewHolder;

public class MainNavigationItemObject extends MainNavigationObject {

    private int mTitleResourceId;
    private int mIconResourceId;
    private int mSelectedIconResourceId;

    public MainNavigationItemObject(NavigationStrategy navigationStrategy, int titleResourceId, int iconResourceId, int selectedIconResourceId) {
        super(navigationStrategy);
        mTitleResourceId = titleResourceId;
        mIconResourceId = iconResourceId;
        mSelectedIconResourceId = selectedIconResourceId;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_main_navigation_item;
    }

    @Override
    public void populateView(View rootView, PopulationHelper populationHelper) {
        LinearLayout container = ViewHolder.get(rootView, R.id.container_linear_layout);
        TextView titleTextView = ViewHolder.get(rootView, R.id.title_text_view);
        View bottomBorder = ViewHolder.get(rootView, R.id.bottom_border);

        // setText takes the resource id directly, so the text follows the current locale.
        titleTextView.setText(mTitleResourceId);
        // GONE removes the border's space as well as hiding it.
        bottomBorder.setVisibility(populationHelper.shouldShowBorder() ? View.VISIBLE : View.GONE);
        // Only the background changes with selection, since both branches set the title colour to
        // black.
        if (populationHelper.isSelected()) {
            container.setBackgroundResource(R.drawable.main_navigation_selected_background);
            titleTextView.setTextColor(populationHelper.getResourceRetriever().getColor(R.color.black));
        } else {
            container.setBackgroundResource(R.drawable.main_navigation_item_background);
            titleTextView.setTextColor(populationHelper.getResourceRetriever().getColor(R.color.black));
        }
    }

    @Override
    public int getItemType() {
        // Type 1 sets plain items apart from header and version rows (0) and configuration rows
        // (2).
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
