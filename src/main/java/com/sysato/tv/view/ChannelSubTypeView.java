/*
 * Builds a horizontally scrollable row of sub-category labels with a thin line beneath it, driven
 * by D-pad keys on a TV. The outer view owns a divider and a HorizontalScrollView that holds the
 * strip, and it forwards keys, selection and the listener to the strip. The strip places
 * fixed-size items side by side and animates a thin highlight bar under the chosen item. It also
 * scrolls the container so the chosen item stays in view, and reports the choice either at once on
 * click or 500 ms after a selection animation ends. Sizes come from updateContent and positions
 * from layoutChildren, while onMeasure and onLayout only apply those cached values.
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

import com.sysato.service.types.AllType;
import com.sysato.tvboy.R;

/**
 * Outer container whose height is the strip's measured height plus the divider, and whose width is
 * the inherited width field.
 */
public class ChannelSubTypeView extends ResizableViewGroup {

    // 子分类选择条下方的一条线
    public ImageView divider;
    // 滚动区域
    public SubTypeScrollContainer scrollContainer;
    // 子分类选择条
    public SubTypeStripView subTypeStrip;

    /**
     * Pixel sizes filled by updateContent and read by onMeasure and layoutChildren; they stay 0
     * until updateContent has run.
     */
    private int dividerWidth;
    private int dividerHeight;
    private int stripWidth;
    private int stripHeight;
    private int totalHeight;

    /**
     * Allocated in initData and overwritten in place by layoutChildren, so initData must run
     * before layoutChildren or the writes fail on null.
     */
    private Rect dividerRect;
    private Rect scrollRect;

    /**
     * Main-thread handler on which the strip posts its delayed sub-type callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ChannelSubTypeView(Context context) {
        super(context);
    }

    public ChannelSubTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 按左键时交给子分类选择条处理
    @Override
    public boolean KeyLeft() {
        // Returns the strip's answer: false means the strip is already at its first item, so the
        // caller may let the key move focus elsewhere.
        return subTypeStrip.KeyLeft();
    }

    // 按右键时交给子分类选择条处理
    @Override
    public boolean KeyRight() {
        return subTypeStrip.KeyRight();
    }

    // 计算各子view的尺寸
    @Override
    public void updateContent() {
        dividerWidth = width;
        // One dip converted to pixels for the current density, e.g. 2 px at density 2.0.
        dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        stripWidth = width;
        // The strip's onMeasure finishes with its own setMeasuredDimension(stripWidth,
        // stripHeight), so the height read back is the strip's stripHeight field, not anything
        // derived from this spec.
        subTypeStrip.measure(View.MeasureSpec.makeMeasureSpec(stripWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
        stripHeight = subTypeStrip.getMeasuredHeight();
        // Example: a 48 px strip plus a 1 px divider gives a total height of 49 px.
        totalHeight = stripHeight + dividerHeight;
    }

    // 初始化子view
    @Override
    public void initViews(Context context) {
        divider = new ImageView(context);
        scrollContainer = new SubTypeScrollContainer(context);
        // Created with no sub-types, so the strip holds no items until setSubTypes supplies data.
        subTypeStrip = new SubTypeStripView(context, null);
    }

    // 计算子view的位置
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The scroll area sits at the top with the outer width as its viewport, so a strip wider
        // than that scrolls inside it.
        scrollRect.left = 0;
        scrollRect.right = (scrollRect.left + stripWidth);
        scrollRect.top = 0;
        scrollRect.bottom = (scrollRect.top + stripHeight);
        dividerRect.left = 0;
        dividerRect.right = (dividerRect.left + dividerWidth);
        // The divider starts where the scroll area ends, e.g. top 48 and bottom 49 with a 48 px
        // strip and a 1 px divider.
        dividerRect.top = scrollRect.bottom;
        dividerRect.bottom = (dividerRect.top + dividerHeight);
    }

    // 初始化数据
    @Override
    public void initData() {
        dividerRect = new Rect();
        scrollRect = new Rect();
    }

    // 设置背景并把选择条放进滚动区域
    @Override
    public void bindData(Context context) {
        divider.setBackgroundResource(R.color.channel_subtype_line);
        // The strip goes inside the scroll container rather than into this view, so
        // HorizontalScrollView can scroll it when its total item width exceeds the viewport.
        this.scrollContainer.addView(this.subTypeStrip);
    }

    // 添加子view
    @Override
    public void initChildViews() {
        // Only the divider and the scroll container are direct children; the strip is reached
        // through the container.
        addView(divider);
        addView(scrollContainer);
    }

    /**
     * Returns null while the strip is absent or has no valid selected item.
     */
    public AllType.SubType getCurSubType() {
        if (subTypeStrip != null)
            return subTypeStrip.getCurSubType();
        return null;
    }

    /**
     * Delegates to the strip, which returns the item view at the selected index, or null when it
     * has no items.
     */
    @Override
    public View getCurrentView() {
        return subTypeStrip.getCurrentView();
    }

    // 实现ViewGroup的onLayout方法
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Places the children at the rects that layoutChildren last computed.
        divider.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        scrollContainer.layout(scrollRect.left, scrollRect.top, scrollRect.right, scrollRect.bottom);
    }

    // 实现ViewGroup的onMeasure方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured exactly at the cached sizes; the scroll container gets the
        // viewport width, not the strip's full width.
        divider.measure(View.MeasureSpec.makeMeasureSpec(dividerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dividerHeight, View.MeasureSpec.EXACTLY));
        scrollContainer.measure(View.MeasureSpec.makeMeasureSpec(stripWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(stripHeight, View.MeasureSpec.EXACTLY));
        // The width is the inherited field and the height is the strip plus the divider, whatever
        // specs the parent passes.
        setMeasuredDimension(width, totalHeight);
    }

    // 父view需要提供这个监听器，用于用户点击子分类后调用
    public void setOnSubTypeClickListener(ChannelSubTypeView.OnSubTypeClickListener listener) {
        // The strip keeps the listener and calls it on clicks, after selection animations, and
        // when the highlight grows while the first item is selected.
        subTypeStrip.setOnSubTypeClickListener(listener);
    }

    @Override
    public void setSelected(boolean select) {
        // The strip overrides setSelected without calling super, so this grows or shrinks its
        // highlight bar instead of changing the usual View selected state.
        subTypeStrip.setSelected(select);
    }

    // 设置子分类数据
    public void setSubTypes(AllType.SubType[] subtypes) {
        // Ignored while the strip is null; the strip itself also ignores the call once items have
        // been added.
        if (subTypeStrip != null)
            subTypeStrip.setSubTypes(subtypes);
    }

    // 被点击的回调接口
    public interface OnSubTypeClickListener {
        // 按下了子分类的时候的回调
        public abstract void onSubTypeSelected(AllType.SubType subType);
        // 按下了筛选的时候的回调
        public abstract void onFilterClick();
    }

    // 滚动区域类，继承于HorizontalScrollView
    private class SubTypeScrollContainer extends HorizontalScrollView {

        public SubTypeScrollContainer(Context context) {
            super(context);
            // 设置横向滚动条不可见
            setHorizontalScrollBarEnabled(false);
        }
    }

    // 子分类选择条，继承于ResizableViewGroup
    public class SubTypeStripView extends ResizableViewGroup {

        /**
         * Thin bar at the strip's bottom: translationX moves it under the selected item and scaleY
         * grows it while the strip is selected.
         */
        public ImageView highlight;
        /**
         * One label per sub-type, in the same order as subTypes; each label's view id is its
         * index, which the click listener uses to find it.
         */
        public TextView[] itemViews;

        private AllType.SubType[] subTypes;
        /**
         * Starts at 1 because highlight offsets are computed as (index - 1) * itemWidth from item
         * 0's right edge, so index 1 needs no translation.
         */
        private int selectedIndex = 1;
        private int selectedColor;
        private int unselectedColor;
        private int itemWidth;
        private int itemHeight;
        private int stripHeight;
        private int stripWidth;
        private int highlightWidth;
        private int highlightHeight;

        private Rect highlightRect;
        private Rect[] itemRects;
        /**
         * Each listener instance is shared by every animation of its kind, so its fields hold the
         * values set at the latest start.
         */
        private HighlightAnimListener scaleListener = new HighlightAnimListener();
        private SelectionAnimListener selectListener = new SelectionAnimListener();
        /**
         * The running selection animation; it is ended before a new one starts and cleared when
         * one finishes with different start and end indices.
         */
        private AnimatorSet selectAnimator;
        private ChannelSubTypeView.OnSubTypeClickListener subTypeListener;

        /**
         * Shared runnable for the delayed callback; posting it again replaces the pending run.
         */
        public SubTypeClickRunnable clickRunnable = new SubTypeClickRunnable();

        public SubTypeStripView(Context context, AllType.SubType[] subTypes) {
            super(context);
            this.subTypes = subTypes;
            unselectedColor = context.getResources().getColor(R.color.white);
            selectedColor = context.getResources().getColor(R.color.white);
            requestContentUpdate();
        }

        // 实现虚函数KeyLeft表示用户按左键时的动作
        @Override
        public boolean KeyLeft() {
            // With no items the key is reported as handled. Otherwise the index moves left; at the
            // first item it is put back to 0 and false is returned so the key can go elsewhere.
            if (itemViews != null) {
                int curIndex = selectedIndex;
                selectedIndex = (selectedIndex - 1);
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                    return false;
                }
                // Scroll first so the target item is on screen; setViewSelected receives the old
                // index and animates from it to the new selectedIndex.
                ensureItemVisibleLeft();
                setViewSelected(curIndex);
                return true;
            }
            return true;
        }


        // 实现虚函数KeyRight表示用户按右键时的动作
        @Override
        public boolean KeyRight() {
            if (itemViews != null) {
                int curIndex = selectedIndex;
                selectedIndex = (selectedIndex + 1);
                // At the last item the index is clamped and false is returned, e.g. with 4 items
                // index 3 stays 3.
                if (selectedIndex > itemViews.length - 1) {
                    selectedIndex = itemViews.length - 1;
                    return false;
                }
                ensureItemVisibleRight();
                setViewSelected(curIndex);
                return true;
            }
            return true;
        }

        // 计算item和高亮条的尺寸
        @Override
        public void updateContent() {
            // Fixed item size of 120 x 48 dip, so at density 1.5 each item is 180 x 72 px.
            itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
            itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            highlightHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
            highlightWidth = itemWidth;
            stripHeight = itemHeight;
            // Pivot at the bar's bottom edge, so scaleY grows it upward while it stays anchored to
            // the strip's bottom.
            highlight.setPivotY(highlightHeight);
        }

        // 初始化子view
        @Override
        public void initViews(Context context) {
            highlight = new ImageView(context);
            if (subTypes != null) {
                int len = subTypes.length;
                for (int i = 0; i < len; i++) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.channel_subtype_item, this, false);
                    itemViews[i] = tv;
                }
            }

        }

        // 计算子view的位置
        @Override
        public void layoutChildren(boolean changed, int l, int t, int r, int b) {
            if (itemViews != null) {
                int len = itemViews.length;
                for (int i = 0; i < len; i++) {
                    // Item i spans i * itemWidth to (i + 1) * itemWidth, e.g. 240 to 360 px for i
                    // = 2 with 120 px items.
                    itemRects[i].left = (itemWidth * i);
                    itemRects[i].right = (itemRects[i].left + itemWidth);
                    itemRects[i].top = 0;
                    itemRects[i].bottom = (itemRects[i].top + itemHeight);
                }
                // The bar rests at item 0's right edge, which lines up with item 1; a translationX
                // of (index - 1) * itemWidth shifts it, e.g. index 0 gives -itemWidth and an
                // effective left of 0.
                highlightRect.left = itemRects[0].right;
                highlightRect.right = (highlightRect.left + highlightWidth);
                // The bar covers the last highlightHeight pixels of the strip's height.
                highlightRect.bottom = stripHeight;
                highlightRect.top = (highlightRect.bottom - highlightHeight);
            }
        }

        // 初始化数据
        @Override
        public void initData() {
            highlightRect = new Rect();
            // Rects are only allocated here when items already exist; setSubTypes allocates its
            // own itemRects together with the items.
            if (itemViews != null) {
                int len = itemViews.length;
                itemRects = new Rect[len];
                for (int i = 0; i < len; i++) {
                    itemRects[i] = new Rect();
                }
            }
        }

        // 设置高亮条的背景色
        @Override
        public void bindData(Context context) {
            highlight.setBackgroundColor(getResources().getColor(R.color.channel_type_selected_bg));
        }

        // 添加子view
        @Override
        public void initChildViews() {
            // The highlight is added first, so it is one child and a child count above 1 means
            // items were added.
            addView(highlight);
            if (subTypes != null) {
                int len = subTypes.length;
                for (int i = 0; i < len; i++) {
                    addView(itemViews[i]);
                }
            }
        }

        public AllType.SubType getCurSubType() {
            // The bounds check keeps an index from an earlier list from reading past the end of a
            // shorter one.
            if (subTypes == null || selectedIndex < 0 || selectedIndex >= subTypes.length)
                return null;
            return subTypes[selectedIndex];
        }

        @Override
        public View getCurrentView() {
            if (itemViews == null)
                return null;
            return itemViews[selectedIndex];
        }

        // 实现ViewGroup的onLayout方法
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            highlight.layout(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom);
            if (itemViews != null) {
                int len = itemViews.length;
                for (int i = 0; i < len; i++) {
                    itemViews[i].layout(itemRects[i].left, itemRects[i].top, itemRects[i].right, itemRects[i].bottom);
                }
            }
        }

        // 测量高亮条和各个item，宽度为所有item宽度之和
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            highlight.measure(View.MeasureSpec.makeMeasureSpec(highlightWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(highlightHeight, View.MeasureSpec.EXACTLY));
            // The strip is as wide as all its items, e.g. 5 items of 120 px give 600 px, which is
            // what lets the container scroll; with no items stripWidth keeps its previous value, 0
            // at first.
            if (itemViews != null) {
                int len = itemViews.length;
                for (int i = 0; i < len; i++) {
                    itemViews[i].measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
                }
                stripWidth = (itemWidth * len);
            }
            setMeasuredDimension(stripWidth, stripHeight);
        }

        // 设置子分类点击的监听器
        public void setOnSubTypeClickListener(ChannelSubTypeView.OnSubTypeClickListener listener) {
            subTypeListener = listener;
        }

        // 设置了这个子view被选中后刷新高亮
        @Override
        public void setSelected(boolean select) {
            // The highlight animates only once items exist.
            if (itemViews != null) {
                animateScale(select);
            }
        }

        // 设置了新的子分类数据，只在还没有添加item时生效
        public void setSubTypes(AllType.SubType[] subtypes) {
            // More than one child means items are already present, so later data is dropped and
            // the first list stays.
            if (this.getChildCount() > 1) return;

            subTypes = subtypes;
            int length;
            if (subTypes == null) {
                length = 0;
            } else {
                length = subTypes.length;
            }
            if (length > 0) {
                // Keeps the index inside the new list, e.g. with one item index 1 becomes 0 and
                // the bar shifts by -itemWidth back under item 0.
                if (selectedIndex >= length) {
                    selectedIndex = length - 1;
                    highlight.setTranslationX((selectedIndex - 1) * itemWidth);
                }
                itemViews = new TextView[length];
                itemRects = new Rect[length];
                for (int i = 0; i < length; i++) {
                    itemRects[i] = new Rect();
                    itemViews[i] = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.channel_subtype_item, this, false);
                    // The view id is the item's index, which the click listener turns back into
                    // selectedIndex.
                    itemViews[i].setId(i);
                    // A negative id marks the filter entry; it shows the filter string and is
                    // reported through onFilterClick instead of onSubTypeSelected.
                    if (subtypes[i].id < 0) {
                        itemViews[i].setText(R.string.filter);
                    } else {
                        itemViews[i].setText(subtypes[i].name);
                    }
                    itemViews[i].setTag(subtypes[i]);
                    itemViews[i].setOnClickListener(itemClickListener);
                    addView(itemViews[i]);
                }
            }
            refreshLayout();
        }

        // 设置被选中item，并做一些后处理
        public void setViewSelected(int curIndex) {
            // Animates only when the item at the old index does not report the View selected
            // state.
            if (!itemViews[curIndex].isSelected()) {
                animateSelection(curIndex);
            }
        }

        private void animateScale(boolean isZoomIn) {
            ObjectAnimator animator;
            // Scaling about the bottom pivot, 25 times a 3 dip bar gives a 75 dip bar while
            // selected.
            if (isZoomIn) {
                animator = ObjectAnimator.ofFloat(highlight, "ScaleY", 1.0F, 25.0F);
            } else {
                animator = ObjectAnimator.ofFloat(highlight, "ScaleY", 25.0F, 1.0F);
            }
            // The shared listener reads this flag at the end of the animation to choose the text
            // color and to decide whether to open the filter.
            scaleListener.setScaleUp(isZoomIn);
            animator.addListener(scaleListener);
            animator.setDuration(300L);
            animator.start();
        }

        // 执行被选中目标item的动画效果
        private void animateSelection(int fromIndex) {
            // Ending the previous set runs its end listener with its own indices before the shared
            // listener gets new ones, so colors and alpha settle first.
            if (selectAnimator != null) {
                selectAnimator.end();
            }
            // Offsets are relative to item 0's right edge, e.g. moving from index 1 to 3 with 120
            // px items animates translationX from 0 to 240.
            int fromItemLeft = (fromIndex - 1) * itemWidth;
            int toItemLeft = (selectedIndex - 1) * itemWidth;
            AnimatorSet setAnimator = new AnimatorSet();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(highlight, "translationX", fromItemLeft, toItemLeft);
            // The old item fades out while the new one fades in; the end listener restores the old
            // item's alpha.
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(itemViews[fromIndex], "Alpha", 1.0F, 0.0F);
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(itemViews[selectedIndex], "Alpha", 0.0F, 1.0F);
            selectListener.setStartIndex(fromIndex);
            selectListener.setEndIndex(selectedIndex);
            setAnimator.addListener(selectListener);
            setAnimator.playTogether(translateAnimator, fadeOutAnimator, fadeInAnimator);
            setAnimator.setDuration(300L);
            selectAnimator = setAnimator;
            selectAnimator.start();
        }

        private void ensureItemVisibleRight() {
            // Example: with 120 px items, a 400 px viewport and scrollX 0, moving to index 3 gives
            // itemRight 480, past 400, so the container scrolls to 80 and the item's right edge
            // meets the viewport's right edge.
            int lastScrollX = ChannelSubTypeView.this.scrollContainer.getScrollX();
            int lastItemWidth = itemWidth;
            int itemRight = lastItemWidth + itemWidth * selectedIndex;
            int viewportWidth = ChannelSubTypeView.this.scrollContainer.getMeasuredWidth();
            if (itemRight > viewportWidth + lastScrollX) {
                int distance = itemRight - viewportWidth;
                ChannelSubTypeView.this.scrollContainer.scrollTo(distance, 0);
            }
        }

        private void ensureItemVisibleLeft() {
            // Example: with 120 px items and scrollX 300, moving to index 2 gives a left edge of
            // 240, before 300, so the container scrolls to 240 and the item's left edge meets the
            // viewport's left edge.
            int originalX = ChannelSubTypeView.this.scrollContainer.getScrollX();
            int newX = itemWidth * selectedIndex;
            if (newX < originalX) {
                ChannelSubTypeView.this.scrollContainer.scrollTo(newX, 0);
            }
        }

        // item的点击监听器
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids equal indices, so the clicked view's id becomes the selected index whenever
                // it differs from the current one.
                int clickedId = v.getId();
                int curIndex = selectedIndex;
                if (clickedId != selectedIndex) {
                    selectedIndex = clickedId;
                    animateSelection(curIndex);
                }
                // The listener is called right away on click, independently of any delayed call
                // the selection animation posts.
                AllType.SubType tag = (AllType.SubType) v.getTag();
                if (tag != null && subTypeListener != null) {
                    if (tag.id < 0) {
                        subTypeListener.onFilterClick();
                    } else {
                        subTypeListener.onSubTypeSelected(tag);
                    }
                }
            }
        };

        // 高亮条缩放动画的监听器
        private class HighlightAnimListener implements Animator.AnimatorListener {
            private boolean scaleUp = false;

            public HighlightAnimListener() {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Colors the item at the current index according to the direction of the scale
                // animation that just ended.
                TextView targetTv = itemViews[selectedIndex];
                if (scaleUp) targetTv.setTextColor(selectedColor);
                else targetTv.setTextColor(unselectedColor);
                // 判断是否需要弹出筛选界面
                if (selectedIndex == 0 && subTypeListener != null && scaleUp) {
                    subTypeListener.onFilterClick();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            public void setScaleUp(boolean up) {
                scaleUp = up;
            }
        }

        private class SelectionAnimListener implements Animator.AnimatorListener {
            private int startIndex;
            private int endIndex;

            public SelectionAnimListener() {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Indices were stored by animateSelection before the set started: startIndex is
                // the old item and endIndex the new one, whichever side each is on.
                TextView leftItem = itemViews[startIndex];
                TextView rightItem = itemViews[endIndex];
                // When nothing moved, only the color is set and selectAnimator is left in place.
                if (startIndex == endIndex) {
                    rightItem.setTextColor(selectedColor);
                    return;
                }
                leftItem.setTextColor(unselectedColor);
                // The old item faded out during the move, so its alpha is brought back to 1 over
                // 150 ms.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(leftItem, "Alpha", 0.0F, 1.0F);
                alphaAnimator.setDuration(150L);
                alphaAnimator.start();
                rightItem.setTextColor(selectedColor);
                selectAnimator = null;

                // 延时回调选中的子分类
                clickRunnable.setPendingSubType((AllType.SubType) rightItem.getTag());
                // Removing the pending run first means quick moves report only the last item, 500
                // ms after its animation ends.
                mainHandler.removeCallbacks(clickRunnable);
                mainHandler.postDelayed(clickRunnable, 500L);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The new item takes the selected color as soon as the move starts.
                itemViews[endIndex].setTextColor(selectedColor);
            }

            public void setEndIndex(int endIndex) {
                this.endIndex = endIndex;
            }

            public void setStartIndex(int old) {
                startIndex = old;
            }
        }

        // 用于子分类选中后延时执行回调的runnable
        private class SubTypeClickRunnable implements Runnable {
            private AllType.SubType pendingSubType;

            public SubTypeClickRunnable() {
            }

            public void setPendingSubType(AllType.SubType pendingSubType) {
                this.pendingSubType = pendingSubType;
            }

            @Override
            public void run() {
                if (subTypeListener != null) {
                    // pendingSubType is set just before posting, so it holds the last item whose
                    // animation ended; a negative id means the filter entry.
                    if (pendingSubType.id < 0) {
                        subTypeListener.onFilterClick();
                    } else {
                        subTypeListener.onSubTypeSelected(pendingSubType);
                    }
                }
            }
        }
    }
}
