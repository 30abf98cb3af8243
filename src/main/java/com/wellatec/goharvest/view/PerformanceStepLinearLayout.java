package com.wellatec.goharvest.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.wellatec.goharvest.R;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.PerformanceStep;
import com.wellatec.goharvest.vo.PerformanceStepRebuilder;
import com.wellatec.goharvest.vo.ProcessNextStepListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Invariant: mSteps.get(i) is the step for child view i. Every add and remove must change both
 * together.
 */
public class PerformanceStepLinearLayout extends LinearLayout implements ProcessNextStepListener {

    private List<PerformanceStep> mSteps;
    private ProcessNextStepListener mChildListener;

    public PerformanceStepLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public PerformanceStepLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        initialize();
    }

    public PerformanceStepLinearLayout(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        mSteps = new ArrayList<>();
    }

    // Resets the layout to the initial step, then replays each rebuilder against the last added view.
    public void setInitialStep(PerformanceStep initialStep, ArrayList<PerformanceStepRebuilder> rebuilders) {
        clear();

        // Add a new view for the current step.
        addViewForStep(initialStep);

        // Execute each rebuilder on the most recently added step view.
        for (PerformanceStepRebuilder stepRebuilder : rebuilders) {
            executeRebuilder(stepRebuilder);
        }
    }

    private void executeRebuilder(PerformanceStepRebuilder stepRebuilder) {
        stepRebuilder.rebuild(getChildAt(getChildCount() - 1));
    }

    public void setProcessNextStepListener(ProcessNextStepListener listener) {
        mChildListener = listener;
    }

    public void clear() {
        mSteps.clear();

        removeAllViews();
    }

    // Returns one rebuilder per step, built from that step's view.
    public ArrayList<PerformanceStepRebuilder> getViewRebuilders() {
        ArrayList<PerformanceStepRebuilder> dataList = new ArrayList<>();

        for (int i=0;i<mSteps.size();i++) {
            // Relies on the step/child index invariant to pair each step with its own view.
            dataList.add(mSteps.get(i).getRebuilder(getChildAt(i)));
        }

        return dataList;
    }

    @Override
    public void addNextStep(int calledFromStepNumber, PerformanceStep step) {
        // Example: with five steps and a call from step 2, steps 3 and 4 are dropped and the new
        // step becomes index 3.
        removeItemsPastPosition(calledFromStepNumber);
        addViewForStep(step);

        if (mChildListener != null) {
            mChildListener.addNextStep(calledFromStepNumber, step);
        }
    }

    // The supplied position is the index of the last step still valid in the performance.
    // Remove any children after this step.
    private void removeItemsPastPosition(int calledFromStepNumber) {
        // Example: with four children and calledFromStepNumber 1, removeViews(2, 2) leaves two
        // views, and index 2 is removed from mSteps twice. A call from the last step removes
        // nothing.
        int stepToRemove = calledFromStepNumber + 1;

        // Remove all views after the given step.
        removeViews(stepToRemove, getChildCount() - stepToRemove);

        // Drop the matching steps until the step list matches the remaining views.
        while (mSteps.size() > getChildCount()) {
            mSteps.remove(stepToRemove);
        }
    }

    private void addViewForStep(PerformanceStep step) {
        // Grab the view from resources.
        View stepView = LayoutInflater.from(getContext()).inflate(step.getRowLayoutResourceId(), this, false);

        // Let the step populate its view.
        step.populateView(getChildCount(), stepView, new ResourceRetriever(getContext()), this);

        mSteps.add(step);

        // Add the view to this layout, and fade it in.
        fadeViewIn(stepView);
    }

    private void fadeViewIn(View view) {
        addView(view);

        // Animate the view opaque.
        view.startAnimation(getFadeInAnimation());
    }

    private Animation getFadeInAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    }

    @Override
    public void jumpToMain() {
        if (mChildListener != null) {
            mChildListener.jumpToMain();
        }
    }

    @Override
    public void jumpToStep(int calledFromStepNumber, int stepPosition) {
        // Only trims the later steps. Adding the target step is left to the listener.
        removeItemsPastPosition(calledFromStepNumber);

        if (mChildListener != null) {
            mChildListener.jumpToStep(calledFromStepNumber, stepPosition);
        }
    }

    /**
     * Rows share view ids, so each row's view state is kept apart under its index. Restoring a
     * row's answer may add the next row, which is then restored in turn.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        Bundle rows = new Bundle();
        for (int i = 0; i < getChildCount(); i++) {
            SparseArray<Parcelable> row = new SparseArray<>();
            getChildAt(i).saveHierarchyState(row);
            rows.putSparseParcelableArray(String.valueOf(i), row);
        }
        container.put(getId(), rows);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        Bundle rows = (Bundle) container.get(getId());
        for (int i = 0; rows != null && i < getChildCount(); i++) {
            SparseArray<Parcelable> row = rows.getSparseParcelableArray(String.valueOf(i));
            if (row != null) {
                getChildAt(i).restoreHierarchyState(row);
            }
        }
    }

    public void resetLastItem() {
        // At least one step must exist, otherwise both removals fail.
        int lastPosition = getChildCount() - 1;
        removeViewAt(lastPosition);
        mSteps.remove(mSteps.size() - 1);
    }
}
