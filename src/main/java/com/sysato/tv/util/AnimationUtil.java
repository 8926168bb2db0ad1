package com.sysato.tv.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtil {

    public static ObjectAnimator ofFloat(View view, String property, float from, float to) {
        return ObjectAnimator.ofFloat(view, property, from, to);
    }

    /**
     * Starts the animators together and returns the running set.
     */
    public static AnimatorSet playTogether(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
        return set;
    }

    /**
     * An alpha fade from one value to another (not started).
     */
    public static Animator alphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }
}
