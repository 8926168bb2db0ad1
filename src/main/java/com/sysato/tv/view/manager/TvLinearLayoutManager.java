package com.sysato.tv.view.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Linear layout manager that moves key focus one item at a time and wraps around at both ends.
 */
public class TvLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = TvLinearLayoutManager.class.getSimpleName();

    public TvLinearLayoutManager(Context context) {
        super(context);
    }

    public TvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TvLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // intercepts focus search and moves to the neighbouring item, wrapping around
    @Override
    public View onInterceptFocusSearch(View focused, int focusDirection) {
        int itemCount = getItemCount();
        int nxtPos = getPosition(focused);
        Log.e("qx_tvbox", "start onInterceptFocusSearch: fromPos=" + nxtPos);
        switch (focusDirection){
            // each case except UP falls through to the next one when its axis can't scroll
            case  View.FOCUS_UP:
                // When canScrollVertically() is false, UP stops at its own break and DOWN falls into the RIGHT
                // case and advances by one if canScrollHorizontally() is true. LEFT ends the chain with its own break.
                if(canScrollVertically()){
                    nxtPos --;
                    if(nxtPos < 0){
                        // Wrap example with 5 items: UP from 0 goes to 4, and DOWN from 4 goes to
                        // 0.
                        nxtPos = itemCount - 1;
                    }
                    break;
                }
                break;
            case View.FOCUS_DOWN:
                if(canScrollVertically()){
                    nxtPos ++;
                    if(nxtPos >= itemCount){
                        nxtPos = 0;
                    }
                    break;
                }
            case  View.FOCUS_RIGHT:
                if(canScrollHorizontally()){
                    nxtPos ++;
                    if(nxtPos >= itemCount){
                        nxtPos = 0;
                    }
                    break;
                }
            case  View.FOCUS_LEFT:
                if(canScrollHorizontally()){
                    nxtPos --;
                    if(nxtPos < 0){
                        nxtPos = itemCount - 1;
                    }
                    break;
                }
                break;
            case View.FOCUS_FORWARD:
                break;
        }
        Log.e("qx_tvbox", "end -----onInterceptFocusSearch: fromPos=" + nxtPos);

        // A key across the list's axis moves nothing here, so the normal search may take focus out
        // of the list. Any position outside 0..itemCount-1 returns focused, so focus stays on the
        // current item instead of leaving the list.
        if(nxtPos == getPosition(focused)){
            return super.onInterceptFocusSearch(focused, focusDirection);
        }
        if(nxtPos >= 0 && nxtPos < itemCount){
            return findViewByPosition(nxtPos);
        }
        return focused;
    }


}
