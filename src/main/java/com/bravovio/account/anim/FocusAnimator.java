package com.bravovio.account.anim;

import android.content.Context;
import android.view.View;

/**
 * Enlarges the focused item a little and shrinks it back when it loses focus.
 */
public class FocusAnimator {
    private static final float FOCUS_SCALE = 1.05f;
    private static final long DURATION = 150;

    public static void focusIn(Context context, View view) {
        view.animate().scaleX(FOCUS_SCALE).scaleY(FOCUS_SCALE).setDuration(DURATION).start();
    }

    public static void focusOut(Context context, View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
