/*
 * Shows a horizontally scrolling row of page titles with a highlight image that moves between
 * them, and reports which title is current. The outer view holds a scroll container, which holds
 * an inner strip of equal-width title cells plus the highlight. Left and right keys, clicks and
 * setTitlePosition all change selectedIndex, scroll the container so that cell is visible, and
 * animate the highlight across to it. When that switch animation starts, a runnable posted to the
 * main-thread handler passes the new index to TitleClickListener, unless setTitlePosition caused
 * the change. Selecting or deselecting the strip animates the highlight's height and switches a
 * glow shadow on the current title.
 */
package com.sysato.tv.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tvboy.R;

/**
 * Outer wrapper whose width comes from the scroll container's measured width, capped at
 * screenWidth, and whose height comes from the inner strip's measured height. Key presses are
 * passed straight to the strip.
 */
public class LauncherTitlesView extends ResizableViewGroup{

    private static String TAG = LauncherTitlesView.class.getCanonicalName();
    private Rect bounds;
    private ScrollContainer scrollView;
    private TitleStrip titleStrip;
    private int contentWidth;
    private int contentHeight;
    
    /**
     * Told position 0 each time this view becomes selected.
     */
    private LauncherLayout posListener;

    /**
     * The click runnable is posted here, so the listener runs on the main thread as a separate
     * message after the switch animation has started.
     */
    private Handler handler = new Handler(Looper.getMainLooper());;

    /**
     * Public copy of the selection state; the inner strip keeps its own flag, which drives the
     * animation.
     */
    public boolean selected = false;

    @Override
    public boolean KeyLeft() {
        return titleStrip.KeyLeft();
    }

    @Override
    public boolean KeyRight() {
        return titleStrip.KeyRight();
    }

    public LauncherTitlesView(Context context) {
        super(context);
        this.context = context;
    }

    public LauncherTitlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateContent() {
        // The strip's onMeasure always reports itemHeight as its height, so contentHeight ends up
        // equal to itemHeight whatever height is passed in here.
        titleStrip.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        contentHeight = titleStrip.getMeasuredHeight();
        height = contentHeight;
    }

    @Override
    public void initViews(Context context) {
        scrollView = new ScrollContainer(context);
        titleStrip = new TitleStrip(context);
    }

    public void setPosListener(Context context,LauncherLayout listener) {
        this.posListener = listener;
    }
    
    /**
     * Anchors the scroll container at the origin, sized by the last measured content; onLayout
     * applies these bounds, so bounds must already exist from initData.
     */
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = bounds.left + contentWidth;
        bounds.bottom = bounds.top + contentHeight;
    }

    @Override
    public void initData() {
        bounds = new Rect();
    }

    @Override
    public void bindData(Context context) {
        scrollView.addView(titleStrip);
    }

    @Override
    public void initChildViews() {
        this.addView(scrollView);
    }

    /**
     * The scroll bar is hidden; scrolling happens only through the strip's smoothScrollTo calls.
     */
    private class ScrollContainer extends HorizontalScrollView {

        public ScrollContainer(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

    }

    /**
     * Returns null when no strip exists; otherwise returns the strip's answer, which is itself
     * null when no titles are set.
     */
    public String getCurPageTitle() {
        if (titleStrip != null) {
            return titleStrip.getCurPageTitle();
        }
        return null;
    }
    
    @Override
    public View getCurrentView() {
        return titleStrip.getCurrentView();
    }
    
    /**
     * clearItems puts the selection back at index 0 and detaches the title views.
     */
    public void reset() {
        titleStrip.clearItems();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scrollView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // AT_MOST lets the container shrink to the strip's width when there are few titles. For
        // example, at density 1, five titles of 118 px make 590 px on a 1920 px screen, while
        // twenty titles make 2360 px, which is capped to 1920 and must scroll.
        scrollView
                .measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec
                        .makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
        contentWidth = scrollView.getMeasuredWidth();
        width = contentWidth;
        setMeasuredDimension(width, height);
    }

    /**
     * 
     * update titles.
     * 
     * @param titles an array of title
     */
    public void setPageTitles(String[] titles) {
        if (this.titleStrip != null) {
            this.titleStrip.setTitles(titles);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.titleStrip.setSelected(selected);
        // Only a change to selected tells posListener; deselecting sends nothing.
        if (selected && posListener != null) {
            posListener.setCurPos(0);
        }
    }

    public void setTitleClickListener(TitleClickListener listener) {
        titleStrip.setClickListener(listener);
    }

    /**
     * set title position on title strip.
     */
    public void setTitlePosition(int index) {
        // Goes through the strip's click path, so scrolling and animation run as for a user click,
        // but the listener callback for this change is skipped.
        if (titleStrip != null) {
            titleStrip.selectIndex(index);
        }
    }

    /**
     * Title cells sit side by side at i * itemWidth. The highlight is always laid out over cell 0
     * and reaches other cells through translationX.
     */
    private class TitleStrip extends ResizableViewGroup {

        String[] titles;
        TextView[] titleViews;
        ImageView selectionView;
        int itemWidth;
        int itemHeight;
        int selectionMeasuredWidth;
        int selectionHeight;
        int itemMeasuredHeight;
        int totalWidth;
        /**
         * Index into titles and titleViews; each view's id is set to the same number.
         */
        private int selectedIndex;

        Rect[] itemBounds;

        Rect selectionBounds;

        /**
         * The switch animation that is running, if any, so a new switch can end it first.
         */
        private AnimatorSet animatorSet;

        /**
         * Set by selectIndex and cleared by the next TitleClickRunnable run, so exactly one
         * callback is skipped.
         */
        boolean suppressCallback = false;

        private TitleSwitchListener switchListener = new TitleSwitchListener();

        private float dpOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                context.getResources().getDisplayMetrics());

        boolean selected = false;

        public TitleStrip(Context context) {
            super(context);
            requestContentUpdate();
        }

        private SelectAnimatorListener selectListener = new SelectAnimatorListener();

        /**
         * When forward, the highlight grows from 30% height, shifted down a third of itemHeight,
         * to full size in place; otherwise it shrinks back the same way. itemHeight / 3 is integer
         * division; for example, 102 gives 34. At the end, selectListener sets or clears the glow
         * on the current title.
         */
        private void animateSelection(boolean forward) {
            AnimatorSet cropSet = new AnimatorSet();
            ObjectAnimator translateAnimator;
            ObjectAnimator scaleAnimator;
            if (forward) {
                translateAnimator = ObjectAnimator.ofFloat(selectionView, "translationY",
                        new float[] {itemHeight / 3, 0F});
                scaleAnimator = ObjectAnimator.ofFloat(selectionView, "ScaleY",
                        new float[] {0.3F, 1F});
            } else {
                translateAnimator = ObjectAnimator.ofFloat(selectionView, "translationY",
                        new float[] {0F, itemHeight / 3});
                scaleAnimator = ObjectAnimator.ofFloat(selectionView, "ScaleY",
                        new float[] {1F, 0.3F});
            }

            selectListener.setSelectedState(forward);
            cropSet.playTogether(translateAnimator, scaleAnimator);
            cropSet.addListener(selectListener);
            cropSet.setDuration(300L);
            cropSet.start();
        }
        
        /**
         * Ending the previous set first fires its end callback, which releases animatorSet, and
         * leaves its views at their final values. The new set then starts from the old cell.
         * Moving from cell 2 to 3 with itemWidth 177 slides translationX from 354 to 531, while
         * the old title fades to 0.8 alpha and the new one returns to 1.
         */
        private void animateTo(int fromIndex) {
            if (animatorSet!=null) {
                animatorSet.end();
            }
            int oldPosition = fromIndex * itemWidth;
            int newPositon = selectedIndex * itemWidth;
            AnimatorSet cropSet = new AnimatorSet();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(selectionView, "translationX",
                    new float[] {oldPosition, newPositon});
            ObjectAnimator fromAlphaAnimator = ObjectAnimator.ofFloat(titleViews[fromIndex], "Alpha",
                    new float[] {1F, 0.8F});
            ObjectAnimator toAlphaAnimator = ObjectAnimator.ofFloat(titleViews[selectedIndex], "Alpha",
                    new float[] {0.8F, 1F});
            // The same listener object serves every switch, so its indices are overwritten here
            // before start.
            switchListener.setFromIndex(fromIndex);
            switchListener.setToIndex(selectedIndex);
            cropSet.addListener(switchListener);
            cropSet.playTogether(translateAnimator, fromAlphaAnimator, toAlphaAnimator);
            cropSet.setDuration(300L);
            animatorSet = cropSet;
            cropSet.start();
        }
        /**
         * Scrolls only when the selected cell's left edge lies left of the visible area, and then
         * aligns that edge with the left side.
         */
        private void scrollIntoViewLeft() {
            int left = scrollView.getScrollX();
            int scrollLeft = selectedIndex * itemWidth;
            if (scrollLeft < left) {
                scrollView.smoothScrollTo(scrollLeft, 0);
            }
        }
        /**
         * Scrolls only when the cell's right edge passes the visible right side. For example,
         * index 10 with itemWidth 177 has its right edge at 1947; with scrollX 0 and width 1920 it
         * scrolls to 27.
         */
        private void scrollIntoViewRight() {
            int left = scrollView.getScrollX();
            int right = selectedIndex * itemWidth + itemWidth;
           
            int scrollWidth = scrollView.getMeasuredWidth();
            if (right > left + scrollView.getMeasuredWidth()) {
                scrollView.smoothScrollTo(right - scrollWidth, 0);
            }
        }

        /**
         * Wraps from the first title to the last, which sits at the far right, hence the
         * right-side scroll. It returns true even when no titles are set, so the key is always
         * consumed.
         */
        @Override
        public boolean KeyLeft() {
            if (titleViews != null) {
                int oldIndex = selectedIndex;
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = titles.length - 1;
                    scrollIntoViewRight();
                } else {
                    scrollIntoViewLeft();
                }
                animateTo(oldIndex);
            }
            return true;
        }

        /**
         * Mirror of KeyLeft: going past the last title wraps to index 0, which needs the left-side
         * scroll.
         */
        @Override
        public boolean KeyRight() {
            if (titleViews != null) {
                int oldIndex = selectedIndex;
                selectedIndex++;

                if (selectedIndex > titles.length - 1) {
                    selectedIndex = 0;
                    scrollIntoViewLeft();
                } else {
                    scrollIntoViewRight();
                }
                animateTo(oldIndex);
            }
            return true;
        }

        /**
         * Converts dp to pixels for the current screen; at density 1.5 a cell is 177 by 102 px.
         * The highlight has the same size as a cell.
         */
        @Override
        public void updateContent() {
            itemWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 118f,
                    context.getResources().getDisplayMetrics());
            itemHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 68f,
                    context.getResources().getDisplayMetrics());
            selectionHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 68f,
                    context.getResources().getDisplayMetrics());
            selectionMeasuredWidth = itemWidth;
            itemMeasuredHeight = itemHeight;
        }

        /**
         * Needs titles set and an index in range. performClick sends the change through
         * itemClickListener; when the index is already current, nothing happens and the flag stays
         * clear.
         */
        public void selectIndex(int index) {
            if (selectedIndex != index) {
                suppressCallback = true;
                titleViews[index].performClick();
            }
        }

        /**
         * Fills titleViews only if titles already exist; setTitles inflates its own views.
         */
        @Override
        public void initViews(Context context) {
            selectionView = new ImageView(context);
            if (titles != null) {
                int i = 0;
                for (int length = titles.length; i < length; i++) {
                    titleViews[i] = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.launcher_title_item, this, false);
                }
            }
        }

        TitleClickRunnable clickRunnable = new TitleClickRunnable();

        public void setClickListener(TitleClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * selectionHeight equals itemHeight, so the highlight's top works out to 0 and it covers
         * cell 0 exactly.
         */
        @Override
        public void layoutChildren(boolean changed, int l, int t, int r, int b) {
            if (titles != null) {
                int i = 0;
                for (int length = titles.length; i < length; i++) {
                    itemBounds[i].left = i * itemWidth;
                    itemBounds[i].top = 0;
                    itemBounds[i].right = itemBounds[i].left + itemWidth;
                    itemBounds[i].bottom = itemBounds[i].top + itemHeight;
                }

                selectionBounds.left = itemBounds[0].left;
                selectionBounds.right = selectionBounds.left + itemWidth;
                selectionBounds.bottom = itemHeight;
                selectionBounds.top = selectionBounds.bottom - selectionHeight;
            }
        }

        /**
         * A null or empty array is ignored and the current titles stay. Each view's id is its
         * index, which itemClickListener reads back as the new selectedIndex. The closing
         * animation starts the highlight in its collapsed, unselected form.
         */
        public void setTitles(String[] titles) {
            if (titles == null || titles.length <= 0) {
                return;
            }
            this.titles = titles;
            int length = titles.length;
            titleViews = new TextView[length];
            itemBounds = new Rect[length];
            for (int i = 0; i < length; i++) {
                itemBounds[i] = new Rect();
                titleViews[i] = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.launcher_title_item, this, false);
                titleViews[i].setId(i);
                String title = titles[i];
                titleViews[i].setText(title);
                // The title is also kept as the tag, which TitleSwitchListener reads when the
                // switch starts.
                titleViews[i].setTag(title);
                titleViews[i].setOnClickListener(itemClickListener);
                addView(titleViews[i]);
            }
            animateSelection(false);
        }

        @Override
        public void initData() {
            selectionBounds = new Rect();
            if (titles != null) {
                int length = titles.length;
                itemBounds = new Rect[length];
                for (int i = 0; i < length; i++) {
                    itemBounds[i] = new Rect();
                }
            }
        }

        @Override
        public void bindData(Context context) {
            selectionView.setBackgroundResource(R.drawable.launcher_title_select_bg);
        }

        @Override
        public void initChildViews() {
            this.addView(selectionView);
            if (titles != null) {
                int i = 0;
                for (int length = titles.length; i < length; i++) {
                    this.addView(titleViews[i]);
                }
            }
        }

        /**
         * The clicked view's id is its index. Both scroll helpers are called because the jump can
         * go either way, and each scrolls only when its edge is out of view.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                int oldIndex = selectedIndex;
                if (id != selectedIndex) {
                    selectedIndex = id;
                    scrollIntoViewLeft();
                    scrollIntoViewRight();
                    animateTo(oldIndex);
                }
            }

        };

        public String getCurPageTitle() {
            if (titles != null && selectedIndex >= 0 && selectedIndex < titles.length) {
                return titles[selectedIndex];
            }
            return null;
        }

        @Override
        public View getCurrentView() {
            return super.getCurrentView();
        }
        
        /**
         * Resets the index before removing views, so a later setTitles starts from cell 0.
         */
        public void clearItems() {
            selectedIndex = 0;
            if (titleViews != null && titleViews.length > 0) {
                for (TextView tv : titleViews) {
                    this.removeView(tv);
                }
            }
        }
        
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            selectionView.layout(selectionBounds.left, selectionBounds.top, selectionBounds.right,
                    selectionBounds.bottom);
            if (titles != null) {
                int i = 0;
                for (int length = titles.length; i < length; i++) {
                    titleViews[i].layout(itemBounds[i].left, itemBounds[i].top, itemBounds[i].right,
                            itemBounds[i].bottom);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            selectionView.measure(View.MeasureSpec.makeMeasureSpec(selectionMeasuredWidth,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    selectionHeight, View.MeasureSpec.EXACTLY));

            if (titles != null) {
                int length = titles.length;
                for (int i = 0; i < length; i++) {
                    titleViews[i].measure(
                            View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
                }
                // With no titles, totalWidth keeps its earlier value, which starts at 0.
                totalWidth = itemWidth * length;
            }
            setMeasuredDimension(totalWidth, itemHeight);
        }

        /**
         * Ignored until titles exist; it animates only on a real change of state, so repeated
         * calls don't restart the animation.
         */
        @Override
        public void setSelected(boolean selected) {
            if (titleViews != null) {
                if (this.selected != selected) {
                    animateSelection(selected);
                }
                this.selected = selected;
            }
        }

        /**
         * One reused instance. The handler removes any pending post before posting again, so quick
         * switches report only the latest index.
         */
        private class TitleClickRunnable implements Runnable {
            private int index;
            private String title;

            public void setIndex(int index) {
                this.index = index;
            }

            public void setTitle(String title) {
                this.title = title;
            }
            
            /**
             * suppressCallback is cleared on every run, even without a listener, so a skip never
             * carries over to the next switch.
             */
            @Override
            public void run() {
                if (clickListener != null) {
                    if (suppressCallback==false) {
                        clickListener.onTitleClick(index);
                    }
                }
                suppressCallback = false;
            }
        }

        private TitleClickListener clickListener;

        private class SelectAnimatorListener implements Animator.AnimatorListener {
            
            private boolean forward = false;

            public void setSelectedState(boolean forward){
                this.forward = forward;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            /**
             * Uses selectedIndex when the animation ends, so the glow goes to whichever title is
             * current then.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                if (forward) {
                    titleViews[selectedIndex].setShadowLayer(12.0f, 0.0f, 0.0f,
                            getResources().getColor(R.color.launcher_top_item_solid));
                } else {
                    titleViews[selectedIndex].setShadowLayer(0, 0.0f, 0.0f,
                            getResources().getColor(R.color.white));
                }
                if (selectedIndex == 0 && clickListener != null && forward) {
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        };

        /**
         * Reads its from and to indices only when the animation starts, so they must be set before
         * start is called, as animateTo does.
         */
        private class TitleSwitchListener implements Animator.AnimatorListener {

            private TextView fromView;
            private TextView toView;
            private int fromIndex;
            private int toIndex;

            public void setFromIndex(int index) {
                this.fromIndex = index;
            }

            public void setToIndex(int index) {
                this.toIndex = index;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only when it still points to this set, so a newer switch
                // already stored there is kept.
                if (animatorSet == animation) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            /**
             * The callback is posted when the switch starts, not when it ends. The glow moves to
             * the new title only while the strip is selected; the old title's glow is always
             * removed.
             */
            @Override
            public void onAnimationStart(Animator animation) {
                fromView = titleViews[fromIndex];
                toView = titleViews[toIndex];
                if (fromIndex != toIndex) {
                    fromView.setShadowLayer(0, 0.0f, 0.0f,
                            getResources().getColor(R.color.white));
                    if (selected) {
                        toView.setShadowLayer(12.0f, 0.0f, 0.0f,
                                getResources().getColor(R.color.launcher_top_item_solid));
                    }
                    clickRunnable.setTitle((String) toView.getTag());
                    clickRunnable.setIndex(toIndex);
                    handler.removeCallbacks(clickRunnable);
                    handler.post(clickRunnable);
                }
            }

        }
    }

    /**
     * Receives the index of the newly current title after a key press or click.
     */
    public interface TitleClickListener {
        public void onTitleClick(int index);
    }
}
