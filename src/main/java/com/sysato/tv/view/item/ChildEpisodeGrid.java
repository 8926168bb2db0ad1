/*
 * Shows up to eight child-channel entries, or history entries, as a centred grid of cards four
 * wide and tracks a single highlighted card for remote-control navigation. The mode fixed in the
 * constructor decides whether setData history lists or channel arrays are used. Each setData
 * rebuilds the card views, keeps the highlight index in range and refreshes the layout. onMeasure
 * then derives card size and grid origin from the view's own size, layoutChildren turns them into
 * one rectangle per card, and onLayout places the cards. Clicks on any card go through one shared
 * listener to the listener set from outside.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.db.ChildHistoryInfo;
import com.sysato.tv.models.api.ApiStationChildChannelListResult;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of child items laid out in rows of four columns.
 */
public class ChildEpisodeGrid extends ResizableViewGroup {
    private Context context;
    private int itemCount = 0;
    /**
     * Position of the highlighted card in itemViews; row is selectedIndex / 4 and column is
     * selectedIndex % 4.
     */
    private int selectedIndex = 0;
    ArrayList<ChildHistoryInfo> historyItems;
    private int  gridLeft;
    private int  gridTop;
    private int  itemWidth;
    private int  itemHeight;
    /**
     * Fixed at construction: true reads historyItems and shows the episode badge on each card,
     * false reads childItems and hides it.
     */
    private boolean historyMode;
    private ApiStationChildChannelListResult.ChildrenAllItem[] childItems;
    private Rect[] itemRects;
    private ChildEpisodeItem[] itemViews;
    private View.OnClickListener itemClickListener;
    /**
     * Every card gets this same listener, and it reads itemClickListener at click time, so
     * setItemClickListener works whether it is called before or after the cards are built.
     */
    protected View.OnClickListener forwardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    };


    /**
     * No data is set yet, so buildItemViews only clears children here; cards appear after a
     * matching setData call.
     */
    public ChildEpisodeGrid(Context context, boolean bHistoryi) {
        super(context);
        this.context = context;
        historyMode = bHistoryi;
        buildItemViews();
    }

    /**
     * Drops all existing children and builds one card, one empty rectangle and one child view per
     * entry of the list for the current mode; the list for the other mode is ignored even if it
     * was set.
     */
    private void buildItemViews() {
        removeAllViews();
        if (historyMode) {
            if (historyItems != null) {
                itemCount = historyItems.size();
                itemViews = new ChildEpisodeItem[itemCount];
                itemRects = new Rect[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    itemViews[i] = new ChildEpisodeItem(getContext());
                    itemViews[i].setClickable(true);
                    itemViews[i].bindHistory(historyItems.get(i));
                    // History cards carry the whole ChildHistoryInfo as their tag, so a click
                    // handler gets the full record from view.getTag().
                    itemViews[i].setTag(historyItems.get(i));
                    itemViews[i].setOnClickListener(forwardClickListener);
                    this.addView(itemViews[i]);
                    itemRects[i] = new Rect();
                }
                // Keeps the previous highlight if it still fits, otherwise moves to the last card
                // or to 0 when empty; for example index 6 with 3 new items becomes 2.
                selectedIndex = (selectedIndex < itemCount) ? selectedIndex : Math.max(itemCount - 1, 0);
                if (itemCount > 0) itemViews[selectedIndex].setSelected(true);
            }
        } else {
            if (childItems != null) {
                itemCount = childItems.length;
                itemViews = new ChildEpisodeItem[itemCount];
                itemRects = new Rect[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    itemViews[i] = new ChildEpisodeItem(getContext());
                    itemViews[i].bindChildItem(childItems[i]);
                    itemViews[i].setClickable(true);
                    // Channel cards are tagged with the item's id only, unlike history cards,
                    // which carry the whole record.
                    itemViews[i].setTag(childItems[i].id);
                    itemViews[i].setOnClickListener(forwardClickListener);
                    this.addView(itemViews[i]);
                    itemRects[i] = new Rect();
                }
                selectedIndex = (selectedIndex < itemCount) ? selectedIndex : Math.max(itemCount - 1, 0);
                if (itemCount > 0) itemViews[selectedIndex].setSelected(true);
            }
        }
    }

    /**
     * Clears the highlight on every card without touching selectedIndex.
     */
    private void clearSelection() {
        for (int i = 0, length = itemViews.length; i < length; i++) {
            itemViews[i].setSelected(false);
        }
    }

    /**
     * Moves down only from the first row and only when a card exists four places later; with six
     * cards index 1 moves to 5, but index 2 returns false because 6 is not below 6. Any other row
     * returns false.
     */
    @Override
    public boolean KeyBottom() {
        boolean ret;
        if (selectedIndex / 4 == 0 && selectedIndex + 4 < itemCount) {
            itemViews[selectedIndex].setSelected(false);
            selectedIndex += 4;
            itemViews[selectedIndex].setSelected(true);
            ret = true;
        } else
            ret = false;
        return ret;
    }

    /**
     * Moves one card left unless the highlight is already in column 0, in which case it returns
     * false.
     */
    @Override
    public boolean KeyLeft() {
        boolean ret = false;
        if (selectedIndex % 4 != 0) {
            itemViews[selectedIndex--].setSelected(false);
            itemViews[selectedIndex].setSelected(true);
            ret = true;
        }
        return ret;
    }

    /**
     * Returns false at column 3 or on the last card; for example with six cards index 5 cannot
     * move right even though it is in column 1.
     */
    @Override
    public boolean KeyRight() {
        boolean ret;
        if (selectedIndex % 4 == 3 || selectedIndex + 1 >= itemCount)
            ret = false;
        else {
            itemViews[selectedIndex++].setSelected(false);
            itemViews[selectedIndex].setSelected(true);
            ret = true;
        }
        return ret;
    }

    /**
     * Moves up four places from any row after the first; from the first row it returns false.
     */
    @Override
    public boolean KeyTop() {
        boolean ret;
        if (selectedIndex / 4 != 0) {
            itemViews[selectedIndex].setSelected(false);
            selectedIndex -= 4;
            itemViews[selectedIndex].setSelected(true);
            ret = true;
        } else
            ret = false;
        return ret;
    }

    @Override
    public void initChildViews() {

    }

    @Override
    public void updateContent() {

    }

    @Override
    public void initViews(Context context) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void bindData(Context context) {

    }

    /**
     * Clears all highlights and resets the index to 0; only when focused is card 0 highlighted,
     * otherwise the grid keeps index 0 with nothing shown as selected.
     */
    public void selectFirstItem(boolean focused) {
        clearSelection();
        if (focused) {
            itemViews[selectedIndex].setSelected(false);
            selectedIndex = 0;
            itemViews[selectedIndex].setSelected(true);
        } else {
            selectedIndex = 0;
            itemViews[selectedIndex].setSelected(false);
            itemViews[selectedIndex].setSelected(false);
        }
    }

    /**
     * Fills each card's rectangle from its column (i % 4) and row (i / 4); with width 1920 and
     * height 1080, card 5 sits at column 1, row 1, so left = 188 + 386 = 574 and top = 208 + 332 =
     * 540.
     */
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < itemCount; i++) {
            itemRects[i].left = gridLeft + itemWidth * (i % 4);
            itemRects[i].right = itemRects[i].left + itemWidth;
            itemRects[i].top = gridTop + itemHeight * (i /4);
            itemRects[i].bottom = itemRects[i].top + itemHeight;
        }
    }

    /**
     * Same as selectFirstItem but targets index 3, the rightmost card of the first row.
     */
    public void selectLastColumn(boolean focused) {
        clearSelection();
        if (focused) {
            itemViews[selectedIndex].setSelected(false);
            selectedIndex = 3;
            itemViews[selectedIndex].setSelected(true);
        } else {
            selectedIndex = 3;
            itemViews[selectedIndex].setSelected(false);
            itemViews[selectedIndex].setSelected(false);

        }
    }

    @Override
    public View getCurrentView() {
        return itemViews[selectedIndex];
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < itemCount; i++) {
            layoutView(itemViews[i], itemRects[i]);
        }
    }

    /**
     * Card width is 386/1920 of the grid width and height keeps a 1.162 ratio; at 1920 wide that
     * gives 386 by 332. The grid of four columns and two rows is centred, so gridLeft = (1920 -
     * 1544) / 2 = 188.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemWidth = width * 386 / 1920;
        itemHeight = (int) (itemWidth / 1.162);
        gridTop = (height - itemHeight * 2) / 2;
        gridLeft = (width - itemWidth * 4) / 2;
        for (ChildEpisodeItem view : itemViews) {
            measureExactlyChild(view, itemWidth, itemHeight);
        }
    }

    /**
     * Used in history mode; rebuilds all cards from the list and requests a fresh layout.
     */
    public void setData(ArrayList<ChildHistoryInfo> data) {
        historyItems = data;
        buildItemViews();
        refreshLayout();
    }

    /**
     * Used in channel mode; rebuilds all cards from the array and requests a fresh layout.
     */
    public void setData(ApiStationChildChannelListResult.ChildrenAllItem[] data) {
        childItems = data;
        buildItemViews();
        refreshLayout();
    }

    public final void setItemClickListener(View.OnClickListener onClickListener) {
        itemClickListener = onClickListener;
    }

    /**
     * Applies the state to the highlighted card only and does not change the grid's own selected
     * state.
     */
    @Override
    public void setSelected(boolean selected) {
        itemViews[selectedIndex].setSelected(selected);
    }

    /**
     * One card: a cover image, a title below it and, in history mode, an episode badge with its
     * number drawn over it in the top-right corner. Being an inner class, it reads the enclosing
     * grid's historyMode.
     */
    private class ChildEpisodeItem extends ResizableViewGroup{
        public ImageView imageView;
        public ImageView episodeBadge;
        public ImageView exampleView;
        public TextView episodeText;
        public TextView titleText;
        private Rect imageRect;
        private Rect badgeRect;
        private Rect textRect;
        private int badgeWidth;
        private int paddingRight;
        private int badgeHeight;
        private int imageWidth;
        private int imageHeight;
        private int imageTop;
        private int textWidth;
        private int textHeight;

        public ChildEpisodeItem(Context context) {
            super(context);
            final View itemView =  LayoutInflater.from(context).inflate(R.layout.item_child_history, this);
            imageView = (ImageView)itemView.findViewById(R.id.child_history_bg);
            episodeBadge = (ImageView)itemView.findViewById(R.id.child_episode);
            exampleView = (ImageView)itemView.findViewById(R.id.child_history_example);
            episodeText = (TextView)itemView.findViewById(R.id.episode);
            titleText = (TextView)itemView.findViewById(R.id.title);
            if(historyMode) {
                episodeBadge.setVisibility(View.VISIBLE);
                episodeText.setVisibility(View.VISIBLE);
            }else {
                episodeBadge.setVisibility(View.GONE);
                episodeText.setVisibility(View.GONE);
            }
        }

        /**
         * Badge width scales with the screen (208/1920 of its width); its height is the badge's
         * natural measured height.
         */
        @Override
        public void updateContent() {
            badgeWidth = screenWidth * 208 / 1920;
            measureUnspecified(episodeBadge);
            badgeHeight = episodeBadge.getMeasuredHeight();
        }

        @Override
        public void initViews(Context context) {

        }

        public void bindHistory(ChildHistoryInfo historyInfo) {
            if (historyInfo != null) {
                titleText.setText(historyInfo.showTitle);
                // The stored episode id counts from zero, so one is added for display; id 0 is
                // shown as episode 1.
                episodeText.setText(getResources().getString(R.string.children_history_number, (historyInfo.episodeId + 1)));
                // The cover is only loaded for a non-empty URL, so a card without one keeps the
                // image from its layout.
                if (!TextUtils.isEmpty(historyInfo.imageUrl)) {
                    ImageLoader.loadImage(historyInfo.imageUrl, imageView, 0);
                }
            }
        }

        public void bindChildItem(ApiStationChildChannelListResult.ChildrenAllItem childItem) {
            if (childItem != null) {
                titleText.setText(childItem.title);
                if (!TextUtils.isEmpty(childItem.coverUrl)) {
                    ImageLoader.loadImage(childItem.coverUrl, imageView, 0);
                }
            }
        }

        /**
         * Image starts at imageTop on the left, the badge is pinned to the right edge at the top,
         * and the title fills the space directly below the image.
         */
        @Override
        public void layoutChildren(boolean changed, int l, int t, int r, int b) {
            imageRect.left = 0;
            imageRect.right = imageRect.left + imageWidth;
            imageRect.top = imageTop;
            imageRect.bottom = imageRect.top + imageHeight;
            badgeRect.right = width;
            badgeRect.left = badgeRect.right - badgeWidth;
            badgeRect.top = 0;
            badgeRect.bottom = badgeRect.top + badgeHeight;
            textRect.left = 0;
            textRect.right = textRect.left + textWidth;
            textRect.top = imageRect.bottom;
            textRect.bottom = textRect.top + textHeight;
        }

        @Override
        public void initData() {
            imageRect = new Rect();
            badgeRect = new Rect();
            textRect = new Rect();
        }

        @Override
        public void bindData(Context context) {

        }

        @Override
        public void initChildViews() {

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            layoutView(imageView, imageRect);
            layoutView(episodeBadge, badgeRect);
            // The episode number shares the badge rectangle, so the text sits over the badge.
            layoutView(episodeText, badgeRect);
            layoutView(titleText, textRect);
        }

        /**
         * Sizes depend on background paddings, so both the badge and the example view must have a
         * background drawable when this runs.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureExactly(episodeBadge, badgeWidth, badgeHeight);
            measureExactly(episodeText, badgeWidth, badgeHeight);
            Rect badgePadding = new Rect();
            episodeBadge.getBackground().getPadding(badgePadding);
            // The badge's top and right paddings push the image down and in; for example a top of
            // 20 and a right of 16 on a 386-wide card give an image of 370 starting at y 20.
            imageTop = badgePadding.top;
            paddingRight = badgePadding.right;
            imageWidth = width - paddingRight;
            imageHeight = height - imageTop;
            measureExactly(exampleView, imageWidth, imageHeight);
            Rect examplePadding = new Rect();
            exampleView.getBackground().getPadding(examplePadding);
            // The example view's paddings then widen and lift the image again; with an example
            // padding of 6 on the top and right, width becomes 376, top becomes 14 and height
            // (int)(376 / 1.417) = 265.
            imageWidth = width - paddingRight + examplePadding.right;
            imageTop -= examplePadding.top;
            imageHeight =(int) (imageWidth / 1.417);
            measureExactly(imageView, imageWidth, imageHeight);
            textWidth = width;
            // The title takes what is left of the card's height; a 332-high card with the figures
            // above leaves 332 - 14 - 265 = 53.
            textHeight = height - imageTop - imageHeight;
            measureExactly(titleText, textWidth, textHeight);
        }

        /**
         * Passes pressed state to the image, badge and title so their drawables follow the card.
         */
        @Override
        public void setPressed(boolean pressed) {
            super.setPressed(pressed);
            imageView.setPressed(pressed);
            episodeBadge.setPressed(pressed);
            titleText.setPressed(pressed);
        }

        /**
         * Passes selected state to the image, badge and title so their drawables follow the card.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            imageView.setSelected(selected);
            episodeBadge.setSelected(selected);
            titleText.setSelected(selected);
        }
    }
}
