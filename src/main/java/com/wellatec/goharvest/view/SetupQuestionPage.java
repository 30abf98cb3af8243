/*
 * One page of a step-by-step setup questionnaire: it shows a question, its answers in a
 * single-choice list, a step label, and next and previous buttons. setQuestion copies a Question's
 * answers into the list that the adapter was built on and marks its selected index. Taps on
 * answers update the adapter's highlight and, together with the next and previous clicks, are
 * forwarded to an optional QuestionPageDelegate.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.adapter.AnswerAdapter;
import com.wellatec.goharvest.vo.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SetupQuestionPage extends RelativeLayout {

	public interface QuestionPageDelegate {
		public void handleNextClicked();
		public void handlePreviousClicked();
		public void handleAnswerSelected(int index);
	}

	private TextView questionLabel;
	private ListView answerList;
	/**
	 * Shared with the adapter and changed in place, so the list shows new answers after
	 * notifyDataSetChanged.
	 */
	private List<String> answers;
	private AnswerAdapter adapter;
	private Button nextQuestionButton;
	private Button previousQuestionButton;
	private Question question;
	private QuestionPageDelegate delegate;
	private TextView progressLabel;

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Scrolls the list to the stored answer when the page is shown; a question must already be
		// set by then, because it is read without a check.
		if (visibility == VISIBLE) {
			answerList.setSelection(question.getSelectedAnswerIndex());
		}
	}

	public SetupQuestionPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeViews(context);
	}

	public SetupQuestionPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViews(context);
	}

	public SetupQuestionPage(Context context) {
		super(context);
		initializeViews(context);
	}

	private void initializeViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.setup_question, this);

		questionLabel = (TextView) findViewById(R.id.question_label);
		answerList = (ListView) findViewById(R.id.answer_list);
		nextQuestionButton = (Button) findViewById(R.id.next_question_button);
		nextQuestionButton.setOnClickListener(new NextClickListener());
		previousQuestionButton = (Button) findViewById(R.id.previous_question_button);
		previousQuestionButton.setOnClickListener(new PreviousClickListener());
		progressLabel = (TextView) findViewById(R.id.progress_indicator);

		answers = new ArrayList<String>();
		adapter = new AnswerAdapter(answers, getContext());
		answerList.setAdapter(adapter);
		answerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		answerList.setOnItemClickListener(new AnswerSelectedListener());
	}

	public void setPreviousButtonVisibility(int visibility) {
		previousQuestionButton.setVisibility(visibility);
	}

	public void setNextButtonVisibility(int visibility) {
		nextQuestionButton.setVisibility(visibility);
	}

	public void setDelegate(QuestionPageDelegate _delegate) {
		delegate = _delegate;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question _question, int questionNumber) {
		// Question number 2 gets a new adapter built with the number on every such call; it wraps
		// the same answers list, so the copy below still reaches it.
		if (questionNumber == 2) {
			adapter = new AnswerAdapter(answers, getContext(), questionNumber);
			answerList.setAdapter(adapter);
		}
		question = _question;
		questionLabel.setText(question.getQuestion());
		// Clearing first makes each call replace the answers instead of appending them.
		answers.clear();
		answers.addAll(Arrays.asList(question.getAnswers()));

		// A negative index means nothing is selected, and no row is highlighted.
		adapter.setSelectedIndex(question.getSelectedAnswerIndex());
		adapter.notifyDataSetChanged();
	}

	private class NextClickListener implements OnClickListener {
		@Override
		public void onClick(View clickedView) {
			if (delegate != null)
				delegate.handleNextClicked();
		}
	}

	private class PreviousClickListener implements OnClickListener {
		@Override
		public void onClick(View clickedView) {
			if (delegate != null)
				delegate.handlePreviousClicked();
		}
	}

	public void setPageProgressInfo(int currentStep) {
		String language = Locale.getDefault().getLanguage();
		// Formats the step number into the step string with a Locale built from the default
		// language alone, so the default country is not used.
		String text = String.format(new Locale(language), getResources().getString(R.string.step), currentStep);

		progressLabel.setText(text);
	}

	private class AnswerSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parentView, View selectedView, int selectedIndex, long id) {
			// Only the adapter's highlight changes here; the delegate receives the index and any
			// update to the Question is left to it.
			adapter.setSelectedIndex(selectedIndex);
			if (delegate != null)
				delegate.handleAnswerSelected(selectedIndex);
		}
	}
}
