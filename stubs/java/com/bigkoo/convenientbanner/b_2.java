/*
 * Stand-in for the pager scroller of the ConvenientBanner library (com.bigkoo:convenientbanner),
 * which the code imports under the name b_2 and cannot be had here: a Scroller whose page-scroll
 * duration is set with a(int). Only the members the project calls.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class b_2 extends Scroller {
    private int scrollDuration = 800;

    public b_2(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** Sets the duration, in milliseconds, of every scroll started afterwards. */
    public void a(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
