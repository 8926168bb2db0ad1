package com.sysato.tv;

import com.sysato.tvboy.R;

/**
 * Attribute sets of the custom views.
 */
public class AttrIds {
    public static final class Styleable {
        /** index 0: default star image, 1: highlighted star image */
        public static final int[] QxRatingBar = R.styleable.QxRatingBar;
    }
}
