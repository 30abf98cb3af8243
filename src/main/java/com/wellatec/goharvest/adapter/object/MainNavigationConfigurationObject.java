/*
 * Navigation list row showing a title together with the current value of a setting, using the
 * view_main_navigation_configuration layout. populateView finds its views through the ViewHolder
 * tag cache and sets the title and the setting text. It then shows the bottom border only when the
 * helper asks for it and picks the background from the selection state. The row reports item type
 * 2 and is enabled, so its click action runs through the base class's navigation strategy.
 */
package com.wellatec.goharvest.adapter.object;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.ViewHolder;
import com.wellatec.goharvest.vo.Crop;

public class MainNavigationConfigurationObject extends MainNavigationObject {

    private int mTitleResourceId;
    private int mIconResourceId;
    private int mSelectedIconResourceId;
    /**
     * Held as a string key, not display text; it is resolved to a string resource id each time the
     * row is populated.
     */
    private String mConfigurationValue;

    private Crop mCurrentCrop;

    public MainNavigationConfigurationObject(NavigationStrategy navigationStrategy, int titleResourceId, int iconResouceId, int selectedIconResourceId,
                                             String configurationValue) {
        super(navigationStrategy);
        mTitleResourceId = titleResourceId;
        mIconResourceId = iconResouceId;
        mSelectedIconResourceId = selectedIconResourceId;
        mConfigurationValue = configurationValue;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_main_navigation_configuration;
    }

    @Override
    public void populateView(View rootView, PopulationHelper populationHelper) {
        LinearLayout container = ViewHolder.get(rootView, R.id.container_linear_layout);
        TextView titleTextView = ViewHolder.get(rootView, R.id.title_text_view);
        TextView selectionTextView = ViewHolder.get(rootView, R.id.selection_text_view);
        View bottomBorder = ViewHolder.get(rootView, R.id.bottom_border);

        titleTextView.setText(mTitleResourceId);
        // The key is looked up through ResourceRetriever on every bind, so the row shows the
        // resource text rather than the raw value.
        selectionTextView.setText(populationHelper.getResourceRetriever().getStringId(mConfigurationValue));
        // GONE rather than INVISIBLE, so a hidden border takes no space in the row.
        bottomBorder.setVisibility(populationHelper.shouldShowBorder() ? View.VISIBLE : View.GONE);
        // Both branches set the title colour to black; only the background drawable changes with
        // selection.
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
        // Differs from the values returned by the other row classes, 0 for header and version rows
        // and 1 for plain items.
        return 2;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
