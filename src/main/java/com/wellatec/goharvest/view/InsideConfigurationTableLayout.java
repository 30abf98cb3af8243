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
import com.wellatec.goharvest.vo.InsideValue;

import java.util.List;

/**
 * Layout for displaying inside configuration data.
 */
public class InsideConfigurationTableLayout extends TableLayout {

	/**
	 * Interface definition for a callback to be invoked when
	 * {@code InsideConfigurationTableLayout#mListener}'s popup is selected, or dismissed.
	 */
	public interface PopUpSelectedListener {

		/**
		 * Called when popup is selected
		 */
		void onPopUpSelected();

		/**
		 * Called When the popup is dismissed
		 */
		void onPopUpDismissed();
	}

    /**
     * Minimum number of data rows below the header; shorter lists are padded with empty rows.
     */
    private static final int MINIMUM_ROWS = 6;

	private InsideConfigurationInfoPopupWindow mPopupWindow;
	private ResourceRetriever mResourceRetriever;
	private PopUpSelectedListener mListener;

	private boolean evenRow = false;

	/**
	 * Constant constructor which takes in a context.
	 *
	 * @param context Context from parent view.
	 */
	public InsideConfigurationTableLayout(final Context context) {
		super(context);
		mResourceRetriever = new ResourceRetriever(context);
	}

	/**
	 * Constructor which takes in a context and set of attributes from .xml.
	 *
	 * @param context Context from parent view.
	 * @param attrs   Attributes.
	 */
	public InsideConfigurationTableLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mResourceRetriever = new ResourceRetriever(context);
	}

	/**
	 * Set new inside values to show so the layout is refreshed.
	 *
	 * @param newInsideValues Values to show.
	 */
	public void setInsideConfigurationValues(final List<InsideValue> newInsideValues) {
		// Old rows are removed first, so repeated calls replace the table instead of appending to
		// it.
		clearInsideConfigurationValues();

		// Add header and inside configuration data.
		addHeader();

		// newInsideValues must not be null; it is iterated and its size read.
		for (final InsideValue insideValue : newInsideValues) {
			addInsideConfigurationValue(insideValue);
		}

        // Zero or negative once there are six or more values, so the loop then adds nothing.
        // Example: 4 values add 2 place holder rows; 7 values add none.
        final int placeHolderRowsToAdd = MINIMUM_ROWS - newInsideValues.size();
		// Pad with place holder rows up to the minimum row count.
		for (int i = 0; i < placeHolderRowsToAdd; i++) {
			addPlaceHolderRow();
		}
	}

	private void addHeader() {
		final View headerRow = LayoutInflater.from(getContext())
				.inflate(R.layout.view_configuration_header_row, this, false);
		fadeViewIn(headerRow);
	}

	private void addInsideConfigurationValue(final InsideValue insideValue) {
		final View inflatedRow = LayoutInflater.from(getContext())
				.inflate(R.layout.view_configuration_table_row, this, false);

		final TextView configurationTextView = (TextView) inflatedRow
				.findViewById(R.id.configuration_text_view);
		// getStringId must return a valid string resource id; the int overload of setText throws
		// for an unknown id.
		configurationTextView.setText(mResourceRetriever.getStringId(insideValue.name));

		final TextView valueTextView = (TextView) inflatedRow.findViewById(R.id
				.value_text_view);
		valueTextView.setText(mResourceRetriever.getParamStringFromName(insideValue.value, insideValue.plugIns));

		// A note button is made visible only when its note exists; otherwise it keeps the
		// visibility set in the row layout.
		if (insideValue.nameNote != null) {
			final ImageButton nameNoteButton = (ImageButton)
					inflatedRow.findViewById(R.id.inside_name_note_image_button);
			nameNoteButton.setVisibility(View.VISIBLE);
			nameNoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showPopupWindow(mResourceRetriever.getStringId(insideValue.nameNote), nameNoteButton);
				}
			});

		}

		if (insideValue.valueNote != null) {
			final ImageButton valueNoteButton = (ImageButton)
					inflatedRow.findViewById(R.id.inside_value_note_image_button);
			valueNoteButton.setVisibility(View.VISIBLE);
			valueNoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showPopupWindow(mResourceRetriever.getStringId(insideValue.valueNote), valueNoteButton);
				}
			});

		}

		fadeViewIn(inflatedRow);
	}

	/**
	 * Closes popup window if it is showing.
	 * @return True is popupwindow is closed, otherwise false.
	 */
	public boolean closePopupWindowIfShowing() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}

		return false;
	}

	/**
	 * Shows info popupwindow with information set by resourceId.
     *
	 * @param resourceId Resource id for string.
	 * @param anchorView Anchor view to place popup near.
	 */
	private void showPopupWindow(final int resourceId, final View anchorView) {
		// The listener is removed while the popup is open, so further taps on this button do not
		// open a second popup.
		anchorView.setOnClickListener(null);
		// A new window is created on each show, and the field always holds the most recent one.
		mPopupWindow = new InsideConfigurationInfoPopupWindow(getContext(), resourceId);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Cleared so closePopupWindowIfShowing returns false after dismissal.
				mPopupWindow = null;
				// mListener is called without a null check here and below, so it must be set
				// before any note button is tapped.
				mListener.onPopUpDismissed();

                // The button is re-enabled 500 ms after dismissal; taps within that time do
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anchorView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each show installs a new dismiss listener that re-arms the
                                // button the same way.
                                showPopupWindow(resourceId, anchorView);
                            }
                        });
                    }
                }, 500L);
			}
		});
		// The listener is notified before the popup is shown.
		mListener.onPopUpSelected();
		mPopupWindow.show(anchorView);
	}

	private void addPlaceHolderRow() {
		final View inflatedRow = LayoutInflater.from(getContext())
				.inflate(R.layout.view_configuration_table_row, this, false);

		fadeViewIn(inflatedRow);
	}

	private void fadeViewIn(final View viewToFade) {
		// Each view is added before its animation starts, so rows appear in call order: header,
		// values, then place holders.
		addView(viewToFade);
		viewToFade.startAnimation(getFadeInAnimation());
	}

	private Animation getFadeInAnimation() {
		// loadAnimation returns a new Animation on each call, so every row animates independently.
		return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
	}

	/**
	 * Clears the inside configuration values from this {@link TableLayout}.
	 */
	public void clearInsideConfigurationValues() {
		removeAllViews();
	}

	/**
	 * Returns the listener set for {@code InsideConfigurationTableLayout#mListener}.
	 * @return {@code InsideConfigurationTableLayout#mListener}.
	 */
	public PopUpSelectedListener getListener() {
		return mListener;
	}

	/**
	 * Sets its popup listener, {@link InsideConfigurationTableLayout.PopUpSelectedListener}, setting it from
	 * any class with access to its parent.
	 * @param listener Listener to attach to its popup.
	 */
	public void setListener(final PopUpSelectedListener listener) {
		mListener = listener;
	}
}
