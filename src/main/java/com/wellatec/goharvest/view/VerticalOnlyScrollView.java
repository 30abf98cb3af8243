/*
 * Decides whether to intercept by comparing the total horizontal and vertical path of the gesture
 * since its last down event.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that does not intercept drags which are mostly horizontal,
 * leaving them to its children.
 */
public class VerticalOnlyScrollView extends ScrollView {
    /**
     * Absolute movement summed per axis since ACTION_DOWN, so back-and-forth motion still counts
     * toward its axis.
     */
    private float mXDistance;
    private float mYDistance;
    /**
     * Position of the previous event, used to get each move's step size.
     */
    private float mLastX;
    private float mLastY;

    public VerticalOnlyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public VerticalOnlyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalOnlyScrollView(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mXDistance = 0;
                mYDistance = 0;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                mXDistance += Math.abs(curX - mLastX);
                mYDistance += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                // Moves of (5,2) then (4,-3) sum to 9 horizontal and 5 vertical, so the event is
                // left to the children; a tie or a larger vertical sum goes to the normal
                // ScrollView check.
                if (mXDistance > mYDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }


}
