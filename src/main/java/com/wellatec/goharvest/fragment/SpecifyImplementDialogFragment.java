/*
 * Walks the user through three questions in order (a series, a model of that series, then a crop),
 * showing one ViewFlipper page per question, with an optional intro page before them and a
 * completion page after them. The pages are built in onCreateView from the series list passed in
 * the arguments. Each selected answer fills the next question's answers from the chosen series or
 * model, broadcasts a model name locally and flips forward. Two stacks record answered questions
 * and visited page indices so Previous can step back. When the completion page calls close, the
 * series, model and crop go to the host's delegate before the dialog is dismissed.
 */
package com.wellatec.goharvest.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;
import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.util.Analytics;
import com.wellatec.goharvest.util.AnimationFactory;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.view.FirstTimeSetupPage;
import com.wellatec.goharvest.view.SetupCompletePage;
import com.wellatec.goharvest.view.SetupQuestionPage;
import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.CropList;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.Question;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;

/**
 * This is for showing all choices which helps to find current configuration of user.
 * Choices like series, models, crops etc..
 */
public class SpecifyImplementDialogFragment extends DialogFragment implements SetupCompletePage.CompletionPageDelegate {

    /**
     * Passed as the duration to every slide animation built in the two setup methods below.
     */
    private static final int SLIDE_DURATION = 200;

    private ViewFlipper questionFlipper;

    /**
     * Holds series, model and crop, in that order; a page's questionIndex indexes this array.
     */
    private Question[] questions;
    private ViewGroup root;
    private SetupCompletePage completePage;

    private QuestionAnswerDelegate delegate;
    /**
     * Pushed on every answer selection and on Next, and popped on Previous, so the same question
     * can appear more than once; getAnsweredQuestions removes the repeats.
     */
    private Stack<Question> answeredQuestions;
    /**
     * Flipper child indices left behind when moving forward; Previous pops them to find where to
     * return.
     */
    private Stack<Integer> previousPageStack;

    /**
     * When true, createPages puts the intro page at child 0, which shifts every question page up
     * by one.
     */
    private boolean showingForFirstTime = true;
    private SeriesList mSeriesList;
    private Series mSeries;
    private Model mModel;
    private Crop mCrop;
    private boolean showingForRequirement = false;
    private boolean showWarning = false;
    private boolean shouldSaveAnswers = false;
    /**
     * Flipper index of the first question page: 1 with the intro page, 0 without. Question i sits
     * at this offset plus i, and the completion page sits at this offset plus 3.
     */
    private int questionPageIndexOffset;

    /**
     * Static, so it is shared by all instances; both show overloads set it, and dismiss, onCancel
     * and the back press clear it.
     */
    public static boolean isShowingDialog;
    public final static String TAG = "SpecifyImplementDialog";
    /**
     * Crops offered for the chosen model, in the same order as the crop question's answers; it is
     * replaced each time a model is answered.
     */
    CropList crops = new CropList();

    /**
     * The series list travels in the arguments under "seriesdata", so it must be Serializable;
     * onCreateView reads it back under the same key.
     */
    public static SpecifyImplementDialogFragment newInstance(SeriesList seriesData) {
        SpecifyImplementDialogFragment f = new SpecifyImplementDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("seriesdata", seriesData);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_specify_implement,
                container, false);
        questionFlipper = (ViewFlipper) root.findViewById(R.id.question_pages);
        // A ColorDrawable of 0x0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        mSeriesList = (SeriesList) getArguments().get("seriesdata");
        // The questions must exist before createPages, because each question page indexes into
        // this array.
        questions = createQuestions();
        createPages();
        return root;
    }

    /**
     * Only the series question starts with answers. The model and crop answers begin empty and are
     * filled by nextPossiblePageIndex. The series answer index is used directly as an index into
     * mSeriesList, so these three strings must follow that list's order.
     */
    private Question[] createQuestions() {

        String question_1 = getString(R.string.setup_question_series);
        String[] answers_1 = new String[]{getString(R.string.s_series), getString(R.string.t_series), getString(R.string.w_series)};

        Question q1 = new Question();
        q1.setQuestion(question_1);
        q1.setAnswers(answers_1);


        String question_2 = getString(R.string.setup_question_model);
        String[] answers_2 = new String[]{};

        Question q2 = new Question();
        q2.setQuestion(question_2);
        q2.setAnswers(answers_2);

        String question_3 = getString(R.string.setup_question_crop);
        String[] answers_3 = new String[]{};
        Question q3 = new Question();
        q3.setQuestion(question_3);
        q3.setAnswers(answers_3);

        return new Question[]{q1, q2, q3};
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement QuestionAnswerDelegate; otherwise attaching fails
            // with a ClassCastException carrying a readable message.
            delegate = (QuestionAnswerDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement QuestionAnswerDelegate");
        }
    }

    @Override
    public void onDetach() {
        // After detach the delegate is null, which is why saveNotFirstUse checks it.
        delegate = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // onDismiss runs on every exit path (close, Not now, cancel and back); each path marks
        // first use as done, removes all pages and resets the save flag.
        Question[] questions = getAnsweredQuestions();

        if (!this.shouldSaveAnswers || questions.length < 3) {
        }

        saveNotFirstUse();

        this.questionFlipper.removeAllViews();

        shouldSaveAnswers = false;
    }

    @Override
    public void close() {
        // The completion page calls this. It hands the three selections to the delegate, then
        // dismiss triggers onDismiss.
        shouldSaveAnswers = true;

        this.delegate.saveSelectionFromQuestions(mSeries, mModel, mCrop);
        dismiss();
    }


    /**
     * Replaces the delegate that onAttach took from the activity.
     */
    public void setQuestionAnswerDelegate(QuestionAnswerDelegate delegate) {
        this.delegate = delegate;
    }



    private void saveNotFirstUse() {
        if (this.delegate != null) {
            this.delegate.saveNotFirstUse();
        }
    }

    /**
     * Resets both stacks and the flipper, then adds the pages in a fixed order: optional intro,
     * one page per question, completion. For a first showing this gives children 0 intro, 1 to 3
     * questions and 4 completion.
     */
    protected void createPages() {
        answeredQuestions = new Stack<Question>();
        previousPageStack = new Stack<Integer>();
        questionFlipper.removeAllViews();

        if (showingForFirstTime) {
            createFirstTimePage();
        } else if (showingForRequirement) {
          //TODO this needs to be handled
        }

        // Read after the intro page is added, so the offset equals the number of pages in front of
        // the questions.
        questionPageIndexOffset = questionFlipper.getChildCount();

        for (int i = 0; i < questions.length; i++) {
            createPageForQuestion(i);
        }

        createFinalPage();
    }

    protected void createFinalPage() {
        // The completion page is reused. Because a View can have only one parent, it is detached
        // from any old parent before being added, or addView would throw.
        if (this.completePage == null) {
            this.completePage = new SetupCompletePage(SpecifyImplementDialogFragment.this.getActivity());
        }

        this.completePage.setQuestions(this.questions);
        this.completePage.setDelegate(SpecifyImplementDialogFragment.this);

        if (this.completePage.getParent() != null) {
            ((ViewGroup) this.completePage.getParent()).removeView(this.completePage);
        }

        questionFlipper.addView(this.completePage);
    }

    protected void createPageForQuestion(final int questionIndex) {
        final Question question = questions[questionIndex];
        final SetupQuestionPage page = new SetupQuestionPage(SpecifyImplementDialogFragment.this.getActivity());
        page.setQuestion(question, questionIndex);
        page.setPageProgressInfo(questionIndex + 1);

        // Each page's callbacks capture that page's question and questionIndex.
        page.setDelegate(new SetupQuestionPage.QuestionPageDelegate() {
            @Override
            public void handlePreviousClicked() {
                // Previous removes the latest stack entry and clears this question's selection
                // before flipping back.
                if (!answeredQuestions.empty()) {
                    answeredQuestions.pop();
                    question.setSelectedAnswerIndex(-1);
                }

                goToPreviousPage();
            }

            @Override
            public void handleNextClicked() {
                // Next works only once the question has an answer, and pushes the question after
                // moving.
                if (canGoToNext(question)) {
                    goToPage(nextPossiblePageIndex(questionIndex));
                    answeredQuestions.push(question);
                }
            }

            @Override
            public void handleAnswerSelected(int selectedAnswerIndex) {
                // Records the answer, refreshes the completion summary with the answers without
                // repeats, reports analytics keyed by the question's position, and then advances.
                question.setSelectedAnswerIndex(selectedAnswerIndex);
                answeredQuestions.push(question);

                completePage.setQuestions(getAnsweredQuestions());

                // Get a Tracker
                Tracker tracker = ((GoHarvestApplication) getActivity().getApplication()).getDefaultTracker();

                String screenname = "";

                // Indices 0 to 2 map to series, model and crop; any other index leaves the screen
                // name empty.
                switch (questionIndex) {
                    case 0:
                        if (question.getAnswers() != null)
                            Analytics.reportSelectionCompletion("Series Selection", String.valueOf(question.getAnswers()[selectedAnswerIndex]));
                        screenname = "Series Name Screen";
                        break;
                    case 1:
                        if (question.getAnswers() != null)
                            Analytics.reportSelectionCompletion("Model Selection", String.valueOf(question.getAnswers()[selectedAnswerIndex]));
                        screenname = "Model Name Screen";
                        break;
                    case 2:
                        if (question.getAnswers() != null)
                            Analytics.reportSelectionCompletion("Crop Selection", String.valueOf(question.getAnswers()[selectedAnswerIndex]));
                        screenname = "Crop Name Screen";
                        break;
                }

                tracker.setScreenName(screenname);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Because an answer was just set, this normally advances at once, and
                // nextPossiblePageIndex prepares the next question on the way.
                if (canGoToNext(question)) {
                    goToPage(nextPossiblePageIndex(questionIndex));
                } else {
                    mCrop = mSeries.crops.get(questions[questionIndex].getSelectedAnswerIndex());
                }
            }
        });

        questionFlipper.addView(page);
    }

    /**
     * Returns the flipper index of the page after a question and, as side effects, stores the
     * selection and loads the next question's answers. With the intro page (offset 1), question 0
     * returns 2 and question 2 returns 1 + 3 = 4, the completion page.
     */
    private int nextPossiblePageIndex(int currentQuestionIndex) {
        int nextQuestionIndex = currentQuestionIndex + 1;

        if (nextQuestionIndex >= questions.length) {
            // The crop answer index lines up with crops because both were filled in the same loop
            // when the model was chosen.
            mCrop = crops.get(questions[currentQuestionIndex].getSelectedAnswerIndex());
            return this.questionPageIndexOffset + nextQuestionIndex;
        } else {
            ResourceRetriever resourceRetriever = new ResourceRetriever(getActivity());

            if (currentQuestionIndex == 0) {
               //Based on selected series load models
                Question nextQuestion = questions[nextQuestionIndex];
                // The series answer index is used directly as the list position.
                mSeries = mSeriesList.get(questions[currentQuestionIndex].getSelectedAnswerIndex());
                String[] models = new String[mSeries.models.size()];

                for (int i = 0; i < models.length; i++) {
                    // Model answers are resolved through ResourceRetriever from each model's name,
                    // in mSeries.models order, so an answer index is also a model index.
                    models[i] = resourceRetriever.getStringFromName(mSeries.models.get(i).name);
                }

                nextQuestion.setAnswers(models);

                MachineConfigurationDataModel machineConfigurationDataModel =
                        MachineConfigurationDataModel.getInstance(getActivity());
                // This broadcasts the model stored in MachineConfigurationDataModel, not one from
                // this dialog, under action "current_model" with the extra "modelName"; only
                // receivers in this process get it.
                Model mCurrentModel = machineConfigurationDataModel.getCurrentModel();
                Intent intent = new Intent("current_model");
                intent.putExtra("modelName", mCurrentModel.name);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // Force question page to be updated
                SetupQuestionPage setupQuestionPage = (SetupQuestionPage) questionFlipper.getChildAt(questionPageIndexOffset + 1);
                setupQuestionPage.setQuestion(nextQuestion, 1);
            }

            if (currentQuestionIndex == 1) { //Series model selected

                //this will set current model and broadcast it
                mModel = mSeries.models.get(questions[currentQuestionIndex].getSelectedAnswerIndex());

                Intent intent = new Intent("current_model");
                intent.putExtra("modelName", mModel.name);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                Question nextQuestion = questions[nextQuestionIndex];
                List<String> cropArray = new ArrayList<>();
                // Fresh list for each model answer, so going back and choosing another model
                // rebuilds it.
                crops = new CropList();


                /** We have to block the crops based on model
                 *  If model Equals to 430/440 we have to block 2 crops(i.e) Sunflower,sorghum
                 **/
                if (mModel.name.equalsIgnoreCase(getActivity().getResources().getString(R.string.s430)) ||
                        mModel.name.equalsIgnoreCase(getActivity().getResources().getString(R.string.s440))) {
                    // crops and cropArray are filled together, so index i of the crop answers
                    // always names crops.get(i). The name checks ignore case.
                    for (int i = 0; i < mSeries.crops.size(); i++) {
                        if (!mSeries.crops.get(i).name.equalsIgnoreCase(getActivity().getResources().getString(R.string.sunflower_en)) &&
                                !mSeries.crops.get(i).name.equalsIgnoreCase(getActivity().getResources().getString(R.string.sorghum_en))) {
                            crops.add(mSeries.crops.get(i));
                            cropArray.add(mSeries.crops.get(i).name);
                        }
                    }
                } else {
                    for (int i = 0; i < mSeries.crops.size(); i++) {
                        crops.add(mSeries.crops.get(i));
                        cropArray.add(mSeries.crops.get(i).name);
                    }
                }

                nextQuestion.setAnswers(cropArray);

                // Force question page to be updated
                SetupQuestionPage setupQuestionPage = (SetupQuestionPage) questionFlipper.getChildAt(questionPageIndexOffset + 2);
                setupQuestionPage.setQuestion(nextQuestion, 2);

            }

            // Example: with offset 1, question 1 returns 3, the crop page.
            return currentQuestionIndex + questionPageIndexOffset + 1;
        }
    }

    private void createFirstTimePage() {
        // Yes moves one page forward to the first question. Not now tells the delegate and
        // dismisses, and onDismiss still runs.
        FirstTimeSetupPage firstTimePage = new FirstTimeSetupPage(SpecifyImplementDialogFragment.this.getActivity());

        firstTimePage.setDelegate(new FirstTimeSetupPage.FirstTimeSetupDelegate() {
            @Override
            public void handleYesClicked() {
                goToNextPage();
            }

            @Override
            public void handleNotNowClicked() {
                if (delegate != null) {
                    delegate.handleNotNow();
                }

                dismiss();
            }
        });

        questionFlipper.addView(firstTimePage);
    }

    protected void goToNextPage() {
        // Moves only if a child exists after the one shown, and records the current index so
        // Previous can return to it.
        if (questionFlipper.getChildCount() > questionFlipper.getDisplayedChild() + 1) {
            previousPageStack.push(questionFlipper.getDisplayedChild());
            setupNextPageAnimations();
            questionFlipper.showNext();
        }
    }

    protected void goToPreviousPage() {
        // With an empty stack it falls back to child 0, which is the intro page if present, else
        // the first question.
        int previousPageIndex = !previousPageStack.empty() ? previousPageStack.pop() : 0;
        setupPreviousPageAnimations();
        goToPage(previousPageIndex);
    }

    protected void goToPage(int pageIndex) {
        // Out-of-range indices are ignored. A forward move pushes the current index; a backward
        // move pushes nothing, so stepping back does not grow the stack.
        if (pageIndex > -1 && pageIndex < questionFlipper.getChildCount()) {

            if (questionFlipper.getDisplayedChild() > pageIndex) {
                setupPreviousPageAnimations();
            } else {
                setupNextPageAnimations();
                previousPageStack.push(questionFlipper.getDisplayedChild());
            }

            questionFlipper.setDisplayedChild(pageIndex);
        }
    }

    private int currentQuestionOrdinal() {
        // Counts the forward moves still recorded.
        return previousPageStack.size();
    }


    protected Question[] getAnsweredQuestions() {
        // Copies the stack bottom to top. The LinkedHashSet keeps each question's first position
        // and drops repeats by Question's equals, so a stack [q1, q1, q2] yields [q1, q2].
        List<Question> questions = new ArrayList<Question>(answeredQuestions);

        LinkedHashSet<Question> set = new LinkedHashSet<Question>();
        set.addAll(questions);

        questions.clear();
        questions.addAll(set);
        Question[] questionArray = new Question[questions.size()];

        return questions.toArray(questionArray);
    }

    private void setupPreviousPageAnimations() {
        // Backward slides use the pair mirrored from the forward slides.
        questionFlipper.setInAnimation(AnimationFactory.inFromRightAnimation(SLIDE_DURATION, null));
        questionFlipper.setOutAnimation(AnimationFactory.outToLeftAnimation(SLIDE_DURATION, null));
    }

    private void setupNextPageAnimations() {
        questionFlipper.setInAnimation(AnimationFactory.inFromLeftAnimation(SLIDE_DURATION, null));
        questionFlipper.setOutAnimation(AnimationFactory.outToRightAnimation(SLIDE_DURATION, null));
    }

    private boolean canGoToNext(Question question) {
        // -1 means no answer; Previous and restart write this value.
        return question.getSelectedAnswerIndex() != -1;
    }

    public void setFirstTime(boolean isFirst) {
        showingForFirstTime = isFirst;
    }


    @Override
    public void restart() {
        // Called from the completion page. It empties both stacks and pushes 0 so that Previous
        // from the first question returns to child 0, then clears every selection.
        answeredQuestions = new Stack<Question>();
        previousPageStack = new Stack<Integer>();

        previousPageStack.push(0);

        for (Question question : this.questions) {
            question.setSelectedAnswerIndex(-1);
            question.setSelectedAnswer("");
        }

        // The question pages are set again so that no cleared answer stays highlighted.
        for (int i = 0; i < questions.length; i++) {
            ((SetupQuestionPage) questionFlipper.getChildAt(questionPageIndexOffset + i)).setQuestion(questions[i], i);
        }

        // Child 1 is the first question when the intro page exists; otherwise it is child 0.
        questionFlipper.setDisplayedChild(showingForFirstTime ? 1 : 0);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is raised before the dialog is shown, in both overloads.
        isShowingDialog = true;
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        isShowingDialog = true;
        return super.show(transaction, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog in the fragment's theme, subclassed so that the back press also clears
        // the flag.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                isShowingDialog = false;
            }
        };
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss, which leads to onDismiss.
        isShowingDialog = false;
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isShowingDialog = false;
        super.onCancel(dialog);
    }

    /**
     * Implemented by the host activity. handleNotNow comes from the intro page,
     * saveSelectionFromQuestions comes from close, and saveNotFirstUse comes from every dismissal
     * while attached.
     */
    public interface QuestionAnswerDelegate {
        void handleNotNow();

        void saveSelectionFromQuestions(Series mSeries, Model mModel, Crop mCrop);

        void saveNotFirstUse();
    }
}
