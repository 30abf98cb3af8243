/*
 * Builds horizontal slide animations that move a view in or out across its parent's width. Each
 * factory creates a TranslateAnimation whose X offsets are fractions of the parent width, with Y
 * fixed at 0. It then sets the duration in milliseconds, a linear interpolator for constant speed,
 * and the caller's listener.
 */
package com.wellatec.goharvest.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

    public static Animation inFromRightAnimation(int duration, Animation.AnimationListener animationListener) {
        // Starts one parent width to the left (-1.0) and ends at its own place (0.0), so the view
        // enters moving rightward from the left edge.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(duration);
        inFromRight.setInterpolator(new LinearInterpolator());
        inFromRight.setAnimationListener(animationListener);
        return inFromRight;
    }

    public static Animation inFromLeftAnimation(int duration, Animation.AnimationListener animationListener) {
        // Starts one parent width to the right (1.0) and slides left into place.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(duration);
        inFromLeft.setInterpolator(new LinearInterpolator());
        inFromLeft.setAnimationListener(animationListener);
        return inFromLeft;
    }

    public static Animation outToRightAnimation(int duration, Animation.AnimationListener animationListener) {
        // Moves from its place to one parent width left (-1.0), so the view leaves across the left
        // edge.
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(duration);
        outToRight.setInterpolator(new LinearInterpolator());
        outToRight.setAnimationListener(animationListener);
        return outToRight;
    }

    public static Animation outToLeftAnimation(int duration, Animation.AnimationListener animationListener) {
        // Moves from its place to one parent width right (1.0), so the view leaves across the
        // right edge.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(duration);
        outtoLeft.setInterpolator(new LinearInterpolator());
        outtoLeft.setAnimationListener(animationListener);
        return outtoLeft;
    }
}
