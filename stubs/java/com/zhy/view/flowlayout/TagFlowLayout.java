/*
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayout (library com.zhy:flowlayout-lib, not to be
 * had here): a FlowLayout filled with one view per tag of its TagAdapter. Only the members the
 * project calls.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
