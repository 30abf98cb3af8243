/*
 * Shows a configuration entry as a table with a header row and one label/value row, and opens an
 * info popup when a row's note button is tapped. setOutsideConfigurationValue clears the table
 * before adding both rows, so after each call it holds exactly those two rows, each fading in as
 * it is added. Label, value and note texts are looked up by name through the resource retriever,
 * with valueParams filled into the value string. Only the latest popup is tracked, which lets
 * closePopupWindowIfShowing dismiss it from outside.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;

public class OutsideConfigurationTableLayout extends TableLayout {

    private ResourceRetriever mResourceRetriever;
    /**
     * Non-null from showing a popup until its dismissal, when the dismiss listener clears it.
     */
    private InsideConfigurationInfoPopupWindow mPopupWindow;

    public OutsideConfigurationTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mResourceRetriever = new ResourceRetriever(context);
    }

    public OutsideConfigurationTableLayout(Context context) {
        super(context);

        mResourceRetriever = new ResourceRetriever(context);
    }

    public void setOutsideConfigurationValue(String labelText, final String nameNote, String valueText, final String valueNote, String[] valueParams) {

        clearOutsideConfigurationValues();
        addHeader();
        addOutsideConfigurationValue(labelText, nameNote, valueText, valueNote, valueParams);
    }

    private void addHeader() {
        // Inflated without attaching so fadeViewIn can add it and start the fade on the attached
        // row.
        View firstRow = LayoutInflater.from(getContext()).inflate(R.layout.view_configuration_header_row, this, false);

        fadeViewIn(firstRow);
    }

    private void addOutsideConfigurationValue(String labelTextName, final String nameNote, String valueTextName, final String valueNote, String[] valueParams) {
        View nextRow = LayoutInflater.from(getContext()).inflate(R.layout.view_configuration_table_row, this, false);

        ((TextView)nextRow.findViewById(R.id.configuration_text_view)).setText(mResourceRetriever.getStringId(labelTextName));
        ((TextView)nextRow.findViewById(R.id.value_text_view)).setText(mResourceRetriever.getParamStringFromName(valueTextName, valueParams));

        // A note button stays hidden unless its note name is given, so a null note leaves the row
        // without that button.
        if (nameNote != null) {

            final ImageButton nameNoteButton = (ImageButton)nextRow.findViewById(R.id.inside_name_note_image_button);
            nameNoteButton.setVisibility(View.VISIBLE);
            nameNoteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(mResourceRetriever.getStringId(nameNote), nameNoteButton);
                }
            });
        }

        if (valueNote != null) {
            final ImageButton valueNoteButton = (ImageButton)nextRow.findViewById(R.id.inside_value_note_image_button);
            valueNoteButton.setVisibility(View.VISIBLE);
            valueNoteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(mResourceRetriever.getStringId(valueNote), valueNoteButton);
                }
            });
        }

        fadeViewIn(nextRow);
    }

    // The anchor's click listener is removed while the popup is shown and restored shortly after it is dismissed.
    private void showPopupWindow(final int resourceId, final View anchorView) {
        // Clearing the listener first means further taps on the anchor while the popup is up open
        // no second popup.
        anchorView.setOnClickListener(null);

        mPopupWindow = new InsideConfigurationInfoPopupWindow(getContext(), resourceId);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopupWindow = null;

                // The no-argument Handler posts to the looper of the thread running this dismiss
                // callback.
                Handler popupPreventionHandler = new Handler();
                // The click listener returns only 500 ms after dismissal, so a tap on the anchor
                // within that interval does nothing.
                popupPreventionHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        anchorView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Re-entering showPopupWindow repeats the same remove, show and
                                // restore cycle with the same note text.
                                showPopupWindow(resourceId, anchorView);
                            }
                        });
                    }
                }, 500);
            }
        });
        mPopupWindow.show(anchorView);
    }

    /**
     * Returns true only when a popup was open and has now been dismissed, false when none is
     * shown.
     */
    public boolean closePopupWindowIfShowing() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();

            return true;
        }

        return false;
    }

    private void fadeViewIn(View nextRow) {
        // The row is added before the animation starts, since it must be in the layout to be drawn
        // while fading.
        addView(nextRow);

        // Animate the view opaque.
        nextRow.startAnimation(getFadeInAnimation());
    }

    private Animation getFadeInAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    }

    public void clearOutsideConfigurationValues() {
        removeAllViews();
    }
}
