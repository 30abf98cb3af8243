package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout with no touch events.
 */
public class NoTouchFrameLayout extends FrameLayout {
    private OnTopTouchedListener mOnTopTouchedListener;
    private float mScreenDensityScale;

    // Defines the max padding in density independent pixels
    // from which the user can drag from
    private static final int OFFSET = 50;

    /**
     * Interface definition for a callback to be invoked
     * when top bar of view gets touched.
     */
    public interface OnTopTouchedListener {

        /**
         * Called when top bar of view is touched.
         *
         * @param xLocation Location that top bar was touched on x-axis.
         */
        void onTopTouched(final int xLocation);
    }

    /**
     * Constructor which takes only the parent reference.
     *
     * @param context Parent context.
     */
    public NoTouchFrameLayout(final Context context) {
        super(context);

        initialize(context);
    }

    /**
     * Constructor which takes in the parent reference and a set of attributes from .xml.
     *
     * @param context Parent context.
     * @param attrs   Set of attributes from .xml.
     */
    public NoTouchFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    /**
     * Constructor which takes in the parent reference and a set of attributes from .xml.
     *
     * @param context      Parent context.
     * @param attrs        Set of attributes from .xml.
     * @param defStyleAttr Default style to apply to this view.
     */
    public NoTouchFrameLayout(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    private void initialize(final Context context) {
        // Density is read once and used for every touch conversion.
        mScreenDensityScale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Only ACTION_DOWN is handled, so only the first finger of a gesture counts; every other
        // action is ignored.
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Draggable from the top bar only
                if (getDip(ev.getY()) <= OFFSET) {
                    if (mOnTopTouchedListener != null) {
                        // x is reported in dip, not pixels.
                        mOnTopTouchedListener.onTopTouched(getDip(ev.getX()));
                    }
                }
                break;
        }

        // Always false, so this view never consumes a touch, and after ACTION_DOWN it gets no
        // further events from the gesture.
        return false;
    }

    /**
     * Sets the listener to be invoked when top bar gets touched.
     *
     * @param listener Listener to be invoked.
     */
    public void setOnTopTouchedListener(
            final OnTopTouchedListener listener) {
        mOnTopTouchedListener = listener;
    }

    private int getDip(final float pixels) {
        // Subtracts 0.5, then truncates toward zero. Example at density 2.0: 100.5 px gives 50
        // dip, inside the band, while 102.5 px gives 51.
        return (int) ((pixels - 0.5f) / mScreenDensityScale);
    }
}
