/*
 * Summary page at the end of a setup flow: it lists each question's selected answer as a centred
 * text line and shows an equipment image before answers that match the T, S or W series strings.
 * The reset and OK buttons forward to a CompletionPageDelegate, if one is set. The S series image
 * is not chosen here. Instead, the page listens for a local "current_model" broadcast and picks
 * the image from the model name. It registers only while such an answer is shown, and it
 * unregisters at the start of each setQuestions call and on detach.
 */
package com.wellatec.goharvest.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.Question;
import com.wellatec.goharvest.vo.Series;

public class SetupCompletePage extends RelativeLayout {

	/**
	 * restart is called by the reset button and close by the OK button.
	 */
	public interface CompletionPageDelegate {
		public void restart();
		public void close();
	}

	LayoutInflater inflater;
	View layout;
	private LinearLayout selectionContainer;
	private CompletionPageDelegate delegate;
	private ResourceRetriever mRetriever;
	private Model mCurrentModel = null;
	private Series mCurrentSeries;
	/**
	 * One ImageView, built once, that the receiver updates; only an S series answer adds it to the
	 * container, while T and W answers get fresh views.
	 */
	ImageView imageView;

	public SetupCompletePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeViews(context);
	}

	public SetupCompletePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViews(context);
	}

	public SetupCompletePage(Context context) {
		super(context);
		initializeViews(context);
	}

	private void initializeViews(Context context) {
		inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this page as the root, so the layout's views become children of the page
		// and findViewById below finds the buttons.
		layout = inflater.inflate(R.layout.setup_complete, this);
		selectionContainer = (LinearLayout) layout.findViewById(R.id.selection_container);
		imageView = new ImageView(getContext());
		mRetriever = new ResourceRetriever(context);
		Button resetButton = (Button) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.restart();
			}
		});
		Button okButton = (Button) findViewById(R.id.okay_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.close();
			}
		});
	}


	public void setQuestions(Question[] questions) {
		selectionContainer.removeAllViews();
		// Registered again below only while an S series answer shows its image.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(modelReceiver);
		String s_series = getResources()
				.getString(R.string.s_series);
		String t_series = getResources()
				.getString(R.string.t_series);
		String w_series = getResources()
				.getString(R.string.w_series);
		// Each pass adds an optional image and then the answer text, so every image appears just
		// before the answer it belongs to.
		for (int i = 0; i < questions.length; i++) {
			Question question = questions[i];
			TextView selectedAnswer = new TextView(getContext());
			selectedAnswer.setTextAppearance(getContext(),R.style.SetupCompleteSelectedEquipment);
			// For the third question the answer is resolved as a resource name through the
			// retriever and left empty when nothing is selected (index -1); the other questions
			// show the raw answer text.
			if (i == 2) {
				if (question.getSelectedAnswerIndex() != -1) {
					selectedAnswer.setText(mRetriever.getStringFromName(question.getSelectedAnswer()));
				}
			} else {
				selectedAnswer.setText(question.getSelectedAnswer());
			}
			selectedAnswer.setGravity(Gravity.CENTER);

			// Series matching ignores case and needs a non-null answer and a non-empty answer
			// array; T and W show fixed images, while S waits for the model broadcast.
			if (question.getSelectedAnswer() != null
					&& question.getAnswers().length >0
					&& question.getSelectedAnswer()
					.equalsIgnoreCase(t_series)) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(mRetriever.getDrawableId("t_series"));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				selectionContainer.addView(imageView);
			} else if (question.getSelectedAnswer() != null
					&& question.getAnswers().length >0
					&&question.getSelectedAnswer()
					.equalsIgnoreCase(s_series)) {
				LocalBroadcastManager.getInstance(getContext()).registerReceiver(modelReceiver, new IntentFilter("current_model"));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				selectionContainer.addView(imageView);
			} else if (question.getSelectedAnswer() != null
					&& question.getAnswers().length >0
					&& question.getSelectedAnswer()
					.equalsIgnoreCase(w_series)) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(mRetriever.getDrawableId("w_series"));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				selectionContainer.addView(imageView);
			}
			selectionContainer.addView(selectedAnswer);

		}
	}

	public void setDelegate(CompletionPageDelegate _delegate) {
		delegate = _delegate;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The page leaves the window when its dialog goes, so it stops listening for the model.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(modelReceiver);
	}


	/**
	 * Chooses the 400-series image when the broadcast "modelName" extra matches the s430 or s440
	 * string, ignoring case; any other model gets the plain S series image.
	 */
	private BroadcastReceiver modelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String modelName = intent.getStringExtra("modelName");
			if (modelName.equalsIgnoreCase(getContext().getResources().getString(R.string.s430)) || modelName.equalsIgnoreCase(getContext().getResources().getString(R.string.s440))) {
				imageView.setImageResource(mRetriever.getDrawableId("s_400_series"));
			} else {
				imageView.setImageResource(mRetriever.getDrawableId("s_series"));
			}
		}
	};
}
