/*
 * Fills a TableLayout with seed-loss rows: a header, an optional mode row, one row for each value,
 * and blank rows that pad the value rows up to eight. The optional row-spacing and model columns
 * are decided once per call from the data and applied to every row, so the columns stay aligned.
 * Each row is appended with its own fade-in animation. setSeedLossValues clears the table first,
 * so repeated calls replace the table instead of appending to it.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.SeedLossModeRow;
import com.wellatec.goharvest.vo.SeedLossValue;

import java.util.List;

public class SeedLossTableLayout extends TableLayout {

	/**
	 * Counts value rows only; the mode row is not included, so a mode row plus 3 values gives 1 +
	 * 3 + 5 blank rows under the header.
	 */
	private static final int MINIMUM_ROWS = 8;

	private ResourceRetriever mResourceRetriever;

	public SeedLossTableLayout(Context context) {
		super(context);
		mResourceRetriever = new ResourceRetriever(context);
	}

	public SeedLossTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mResourceRetriever = new ResourceRetriever(context);
	}

	public void setSeedLossValues(SeedLossModeRow modeRow, List<SeedLossValue> seedLossValues) {
		clearSeedLossRowValues();

		final boolean includeRowSpacing = shouldIncludeRowSpacing(seedLossValues);
		// A mode row always forces the model column, because that row writes its name into the
		// model cell.
		final boolean includeModel = ((modeRow != null) || shouldIncludeModel(seedLossValues));

		addHeader(includeRowSpacing, includeModel);
		if(modeRow != null)
			addModeRow(modeRow, includeRowSpacing);
		for (SeedLossValue currentValue : seedLossValues) {
			addSeedLossValue(currentValue, includeRowSpacing, includeModel);
		}

		// With 3 values this adds 5 blank rows; with 8 or more the bound is zero or negative and
		// none are added.
		for (int i = 0; i < MINIMUM_ROWS - seedLossValues.size(); i++) {
			addPlaceHolderRow(includeRowSpacing, includeModel);
		}
	}

	/**
	 * Returns true as soon as one value has a row spacing; an empty list gives false, which hides
	 * the column.
	 */
	private boolean shouldIncludeRowSpacing(List<SeedLossValue> seedLossValues) {
		for (SeedLossValue currentValue : seedLossValues) {
			if(currentValue.rowSpacing != null) return true;
		}

		return false;
	}

	private boolean shouldIncludeModel(List<SeedLossValue> seedLossValues) {
		for (SeedLossValue currentValue : seedLossValues) {
			if(currentValue.model != null) return true;
		}

		return false;
	}

	private void addHeader(boolean shouldShowRowSpacing, boolean shouldShowModel) {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.view_seed_loss_header_row, this, false);
		header.findViewById(R.id.row_spacing_header_text_view).setVisibility(shouldShowRowSpacing ? VISIBLE : GONE);
		header.findViewById(R.id.model_header_text_view).setVisibility(shouldShowModel ? VISIBLE : GONE);

		fadeViewIn(header);
	}

	private void addModeRow(SeedLossModeRow modeRow, boolean shouldShowRowSpacing) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.view_seed_loss_table_row, this, false);
		((TextView) row.findViewById(R.id.seeds_text_view)).setText(Integer.toString(modeRow.value));
		(row.findViewById(R.id.row_spacing_text_view)).setVisibility(shouldShowRowSpacing ? VISIBLE : GONE);
		TextView model = (TextView) row.findViewById(R.id.model_text_view);
		// The mode name is passed to ResourceRetriever.getStringId, and the returned id is set as
		// a string resource.
		model.setText(mResourceRetriever.getStringId(modeRow.name));
		model.setVisibility(VISIBLE);

		fadeViewIn(row);
	}

	private void addSeedLossValue(SeedLossValue seedLossValue, boolean shouldShowRowSpacing, boolean shouldShowModel) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.view_seed_loss_table_row, this, false);
		((TextView) row.findViewById(R.id.seeds_text_view)).setText(Integer.toString(seedLossValue.seeds));
		TextView rowSpacing = (TextView) row.findViewById(R.id.row_spacing_text_view);
		// A value without row spacing gets null text, which is only visible when another value
		// turned the column on.
		rowSpacing.setText(seedLossValue.rowSpacing);
		rowSpacing.setVisibility(shouldShowRowSpacing ? VISIBLE : GONE);
		TextView model = (TextView) row.findViewById(R.id.model_text_view);
		model.setText(seedLossValue.model);
		model.setVisibility(shouldShowModel ? VISIBLE : GONE);

		fadeViewIn(row);
	}

	/**
	 * Blank rows keep the layout's default texts and only match the header's column visibility.
	 */
	private void addPlaceHolderRow(boolean shouldShowRowSpacing, boolean shouldShowModel) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.view_seed_loss_table_row,
				this, false);
		row.findViewById(R.id.row_spacing_text_view).setVisibility(shouldShowRowSpacing ? VISIBLE : GONE);
		row.findViewById(R.id.model_text_view).setVisibility(shouldShowModel ? VISIBLE : GONE);

		fadeViewIn(row);
	}

	private void fadeViewIn(View view) {
		// Rows are appended in call order, which gives the table its order of header, mode row,
		// values and blanks.
		addView(view);
		view.startAnimation(getFadeInAnimation());
	}

	private Animation getFadeInAnimation() {
		// Loaded on each call, so every row runs its own animation instance.
		return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
	}
	public void clearSeedLossRowValues() {
		removeAllViews();
	}
}
