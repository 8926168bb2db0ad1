package com.sysato.tv.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A size in dp laid out for a 1920 px wide screen, scaled to this screen's width.
     */
    public static int scaleSize(Context context, float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (size * metrics.widthPixels / 1920f / metrics.density + 0.5f);
    }
}
