/*
 * Shows a list of answer choices for one question and tracks which one the user last touched.
 * getView builds or reuses a row. It fills the row either with the raw answer text or, for
 * question index 2, with a string and a drawable looked up by the answer's name through
 * ResourceRetriever, then paints the selected row. Each row gets a touch listener that calls
 * setSelectedIndex, which redraws the list so only one row is highlighted at a time.
 */
package com.wellatec.goharvest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

	private List<String> answers;
	private Context context;
	/**
	 * Only the value 2 switches rows to the image layout; the two-argument constructor passes -1,
	 * which gives text-only rows.
	 */
	private int questionIndex;
	/**
	 * Position of the highlighted row, or -1 when no row is selected.
	 */
	private int selectedIndex = -1;
	private ResourceRetriever mRetriever;

	public AnswerAdapter(List<String> answers, Context context) {
		this(answers, context, -1);
	}

	public AnswerAdapter(List<String> answers, Context context,
			int questionIndex) {
		this.answers = answers;
		this.context = context;
		this.questionIndex = questionIndex;
		mRetriever = new ResourceRetriever(this.context);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Redraws every visible row so the old highlight is cleared and the new one is painted.
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public String getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The holder built here must match the binding below: index 2 rows set imageView, while
		// other rows leave it null and never touch it.
		if (convertView == null) {
			if (questionIndex != 2) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.specify_implement_answer, parent, false);
				holder = new ViewHolder();
				holder.answerLabel = (TextView) convertView
						.findViewById(R.id.answer_text);
				convertView.setTag(holder);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.specify_implement_answer_with_image, parent,
						false);
				holder = new ViewHolder();
				holder.answerLabel = (TextView) convertView
						.findViewById(R.id.answer_text);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.answer_image);
				convertView.setTag(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (questionIndex != 2) {
			holder.answerLabel.setText(getItem(position));
		} else {
			String combine = getItem(position);
			holder.answerLabel.setText(mRetriever.getStringFromName(combine));
			holder.imageView.setImageDrawable(mRetriever
					.getDrawableFromName(combine));
		}

		// Both branches set the background because a recycled row may still carry the highlight
		// from the position it showed before.
		if (position == selectedIndex)
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.selected_yellow));
		else
			convertView.setBackgroundResource(R.drawable.answer_background);

		// A new listener replaces the previous one on a recycled view, so the captured position
		// always matches the row being shown.
		convertView.setOnTouchListener(new AnswerTouchListener(position));

		return convertView;
	}

	private class ViewHolder {
		public TextView answerLabel;
		public ImageView imageView;
	}

	private class AnswerTouchListener implements View.OnTouchListener {

		private int position;

		public AnswerTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				setSelectedIndex(position);
			}

			// Returning false leaves the event unconsumed, so clicks and other touch handling on
			// the row still run after the selection changes.
			return false;
		}
	}
}
