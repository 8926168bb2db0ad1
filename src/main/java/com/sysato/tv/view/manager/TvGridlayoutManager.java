/*
 * Grid layout manager that steers D-pad focus by adapter position, treating positions as row-major
 * cells of getSpanCount() columns. onInterceptFocusSearch handles the move first, stepping by the
 * span count for up and down and by one for left and right. When that returns null the normal
 * search runs. If the normal search also fails, onFocusSearchFailed recomputes a target with
 * getPositionStep and isOutOfRange, so a sideways move there does not cross into the neighbouring
 * row.
 */
package com.sysato.tv.view.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class TvGridlayoutManager extends GridLayoutManager {

    public TvGridlayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * For a step of ±1 it checks that the cell stays in the same span group: with spanCount 4,
     * fromPos 7 gives 7 % 4 + 1 = 4, which is out of range. Other steps, including 0, are only
     * checked against 0..getItemCount()-1.
     */
    private boolean isOutOfRange(int fromPos,int step){
        boolean result = false;
        int spanCount = getSpanCount();
        if(Math.abs(step) == 1){
            int value = fromPos % spanCount + step;
            if(value < 0 || value >= spanCount){
                result = true;
            }
        }else{
            if(fromPos + step < 0 || fromPos + step >= getItemCount()){
                result = true;
            }
        }
        return result;
    }


    // called when the default focus search found no target
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        Log.e("qx_tvbox","onFocusSearchFailed");
        View nextFocus = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        // When the default search finds nothing, there is no fallback target and null is passed
        // on.
        if(nextFocus == null){
            return null;
        }
        int fromPos = getPosition(focused);
        fromPos = getTargetPosition(fromPos,focusDirection);
        // May be null when the target position has no attached view.
        nextFocus = findViewByPosition(fromPos);
        return nextFocus;
    }

    // intercepts focus search and moves by grid position
    @Override
    public View onInterceptFocusSearch(View focused, int focusDirection) {
        int itemCount = getItemCount();
        int fromPos = getPosition(focused);
        Log.e("qx_tvbox", "start onInterceptFocusSearch: fromPos=" + fromPos);
        switch (focusDirection){
            case  View.FOCUS_UP:
                // These steps ignore orientation and don't stop at row edges: with spanCount 4,
                // LEFT from position 4 gives 3, the last cell of the previous row.
                fromPos -= getSpanCount();
                break;
            case View.FOCUS_DOWN:
                fromPos += getSpanCount();
                break;
            case  View.FOCUS_LEFT:
                fromPos -= 1;
                break;
            case  View.FOCUS_RIGHT:
                fromPos += 1;
                break;
            case View.FOCUS_FORWARD:
                // FOCUS_FORWARD and any unlisted direction leave fromPos unchanged, so the focused
                // view itself is returned.
                break;
        }
        Log.e("qx_tvbox", "end -----onInterceptFocusSearch: fromPos=" + fromPos);
        if(fromPos >= 0 && fromPos < itemCount){
            return findViewByPosition(fromPos);
        }
        // Null lets RecyclerView continue with its default focus search.
        return null;
    }

    protected int getTargetPosition(int fromPos, int direction){
        int step = getPositionStep(direction);
        // A blocked move returns fromPos unchanged, so focus stays on the same item.
        if(!isOutOfRange(fromPos,step)){
            fromPos += step;
        }
        return fromPos;
    }

    protected int getPositionStep(int focusDirection){
        int spanCount = getSpanCount();
        int orientation = getOrientation();
        // Any direction not handled below gives a step of 0.
        int step = 0;
        // 1: vertical
        if(orientation == VERTICAL){
            switch (focusDirection){
                case  View.FOCUS_UP:
                    step = -spanCount;
                    break;
                case View.FOCUS_DOWN:
                    step = spanCount;
                    break;
                case  View.FOCUS_LEFT:
                    step = -1;
                    break;
                case  View.FOCUS_RIGHT:
                    step = 1;
                    break;
            }
        // 0: horizontal
        }else if(orientation == HORIZONTAL){
            // In horizontal orientation the axes swap: up and down move by one, left and right by
            // a whole span.
            switch (focusDirection){
                case  View.FOCUS_UP:
                    step = -1;
                    break;
                case View.FOCUS_DOWN:
                    step = 1;
                    break;
                case  View.FOCUS_LEFT:
                    step = -spanCount;
                    break;
                case  View.FOCUS_RIGHT:
                    step = spanCount;
                    break;
            }
        }
        return step;
    }

}
