/*
 * A Wi-Fi settings panel: a titled list of five hotspot rows over a footer and bottom image, plus
 * one separate selected row and shadow drawn on top. That selected row and shadow slide between
 * row positions. The constructor builds the children in draw order and fills the rows from the
 * first results. onMeasure turns the panel size into fractional sizes and computes every rectangle
 * once per size change, and onLayout places the children from them. Callers move the selected row
 * with slideUp, slideDown or slideTo and rebind it with bindSelected. updateConnecting,
 * updateDisconnect and setConnect change it only when its displayed SSID equals the given tag.
 */
package com.sysato.tv.wifi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

import java.util.List;

public class WifiListView extends ViewGroup {

    /**
     * Stacks its item views top to bottom, each one fifth of its height. setWifiItemViews must run
     * before measure or layout, since items and itemRect are unset until then.
     */
    public static class WifiItemContainer extends ViewGroup {
        private View.OnClickListener clickListener;
        private WifiItemView[] items;
        private int itemWidth, itemHeight, itemsHeight;

        private Rect itemRect;

        public WifiItemContainer(Context context, View.OnClickListener listener) {
            super(context);
            this.clickListener = listener;
        }

        /**
         * The box of the first row; onLayout shifts it down by itemHeight for each later row.
         */
        private void layoutItemRect() {
            itemRect.left = 0;
            itemRect.right = itemWidth;
            itemRect.top = 0;
            itemRect.bottom = itemHeight;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int i = 0;
            int length = items.length;
            while (i < length) {
                // Example: itemHeight 87 puts row 2 at top 174 and bottom 261.
                items[i].layout(itemRect.left, itemRect.top + itemHeight * i, itemRect.right, itemRect.bottom + itemHeight * i);
                i += 1;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if ((itemWidth != width) || (itemsHeight != height)) {
                itemWidth = width;
                itemsHeight = height;
                // Integer division leaves any remainder blank at the bottom; a height of 437 gives
                // rows of 87 and 2 px unused.
                itemHeight = height / 5;
                int i = 0;
                int length = items.length;
                while (i < length) {
                    items[i].measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                    i += 1;
                }

                layoutItemRect();
            }

            setMeasuredDimension(itemWidth, itemsHeight);
        }

        /**
         * Each view gets the same click listener and becomes a child in array order, which is also
         * its row order.
         */
        public void setWifiItemViews(WifiItemView[] wifiItemViews) {
            this.items = wifiItemViews;
            itemRect = new Rect();
            int i = 0;
            int length = wifiItemViews.length;
            while (i < length) {
                wifiItemViews[i].setOnClickListener(clickListener);
                addView(wifiItemViews[i]);
                i += 1;
            }
        }
    }

    /**
     * Panel pixel sizes, written only by onMeasure when the size changes.
     */
    private int viewWidth, viewHeight, titleHeight, dividerHeight, 
                itemsHeight, footerHeight, bottomHeight, listLeft, 
                listWidth, listHeight, topMargin, selectedLeft, selectedWidth, 
                itemSpacing, shadowWidth, shadowHeight, dividerWidth, itemsWidth, 
                footerWidth, bottomWidth;
    private WifiItemContainer itemContainer;
    private Context context;
    /**
     * Overlay row drawn above the list and moved by animation; it is not one of the container's
     * rows.
     */
    private WifiItemView selectedItem;
    private TextView title;
    private List<ScanResult> results;
    private View bottomImage;

    private View footer;

    /**
     * Always five rows, created in setWifiView whatever the result count.
     */
    private WifiItemView[] itemViews;
    private ImageView divider;
    private Rect titleRect, dividerRect, containerRect, footerRect, 
                 bottomRect, selectedRect, shadowRect;
    private ImageView shadow;

    /**
     * The selected row is bound to results.get(0); an empty list binds no selected row.
     */
    public WifiListView(Context context, List<ScanResult> results, 
                        android.view.View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.results = results;
        title = new TextView(context);
        title.setTextColor(context.getResources().getColor(R.color.grid_item_select_color));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                context.getResources().getDimension(R.dimen.wifi_head_text_size));
        title.setText(context.getResources().getString(R.string.wifi_setting_text));
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(Color.WHITE);
        addView(title);

        divider = new ImageView(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.wifi_head_line_color));
        addView(divider);

        // Must run before the container is built, because setWifiItemViews reads itemViews.
        setWifiView(this.results);

        itemContainer = new WifiItemContainer(context, clickListener);
        itemContainer.setWifiItemViews(itemViews);
        itemContainer.setBackgroundColor(Color.WHITE);
        addView(itemContainer);

        bottomImage = new ImageView(context);
        bottomImage.setBackgroundResource(R.drawable.wifi_bottom);
        addView(bottomImage);

        footer = new View(context);
        footer.setBackgroundColor(Color.WHITE);
        addView(footer);

        // Added after the container and footer so it draws over them; the shadow is added last and
        // draws over everything.
        selectedItem = new WifiItemView(context, 0, 0);
        selectedItem.showAccessories();
        // Set before the first measure, so the offset width and shift are applied when sizes are
        // first computed.
        selectedItem.setOffsetEnabled(true);
        if (!results.isEmpty()) {
            // With every SSID null, bind clears the status and hides the connected icon, since no
            // SSID equals null.
            selectedItem.bind(results.get(0), null, null, null, 0);
        }
        addView(selectedItem);

        shadow = new ImageView(context);
        shadow.setBackgroundResource(R.drawable.item_shadow);
        addView(shadow);

        titleRect = new Rect();
        dividerRect = new Rect();
        containerRect = new Rect();
        footerRect = new Rect();
        bottomRect = new Rect();
        selectedRect = new Rect();
        shadowRect = new Rect();
    }

    /**
     * Each row's tag is its ScanResult, while the selected row's tag is an SSID string.
     */
    private void updateItemWithTag(List<ScanResult> wifiScanResults, String connectedTag, int i) {
        ScanResult scanResult = wifiScanResults.get(i);
        itemViews[i].setTag(scanResult);
        itemViews[i].showAccessories();
        itemViews[i].setUnSelected(scanResult);
    }

    private void updateItem(List<ScanResult> wifiScanResults, int i) {
        ScanResult scanResult = wifiScanResults.get(i);
        itemViews[i].showAccessories();
        itemViews[i].setUnSelected(scanResult);
        itemViews[i].setTag(scanResult);
    }

    /**
     * Top matches containerRect.top, so the overlay covers row 0. At width 1680 it spans 509 to
     * 1174, while the list spans 519 to 1163.
     */
    private void layoutSelectedRect() {
        selectedRect.left = selectedLeft; 
        selectedRect.right = selectedRect.left + selectedWidth;
        selectedRect.top = topMargin + titleHeight + dividerHeight;
        selectedRect.bottom = selectedRect.top + itemSpacing;
    }

    /**
     * The title, divider, container, footer and bottom image chain downward in that order, sharing
     * the list's horizontal bounds.
     */
    private void layoutTitleRect() {
        titleRect.left = listLeft;
        titleRect.right = titleRect.left + listWidth;
        titleRect.top = topMargin;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    private void layoutDividerRect() {
        dividerRect.left = titleRect.left;
        dividerRect.right = titleRect.right;
        dividerRect.top = titleRect.bottom;
        dividerRect.bottom = dividerRect.top + dividerHeight;
    }

    private void layoutContainerRect() {
        containerRect.left = titleRect.left;
        containerRect.right = titleRect.right;
        containerRect.top = dividerRect.bottom;
        containerRect.bottom = containerRect.top + itemsHeight;
    }

    private void layoutFooterRect() {
        footerRect.left = titleRect.left;
        footerRect.right = titleRect.right;
        footerRect.top = containerRect.bottom;
        footerRect.bottom = footerRect.top + footerHeight;
    }

    private void layoutBottomRect() {
        bottomRect.left = titleRect.left;
        bottomRect.right = titleRect.right;
        bottomRect.top = footerRect.bottom;
        bottomRect.bottom = bottomRect.top + bottomHeight;
    }

    /**
     * Rows past the result count keep their constructor state: empty title, and accessories and
     * divider GONE.
     */
    private void setWifiView(List<ScanResult> wifiScanResults) {
        // up to 5 hot spot items
        itemViews = new WifiItemView[5];
        for(int i = 0; i < 5; i++) {
            itemViews[i] = new WifiItemView(context, 0, 0);
        }

        int size = wifiScanResults.size();
        if(size >= 5) {
            for(int i = 0; i < 5; i++) {
                updateItem(wifiScanResults, i); 
            }
        } else {
            for(int i = 0; i < size; i++) {
                updateItem(wifiScanResults, i); 
            }
        }
    }

    /**
     * Sits directly under the selected row and starts at listLeft rather than selectedLeft.
     */
    public void layoutShadowRect() {
        shadowRect.left = listLeft;
        shadowRect.right = shadowRect.left + shadowWidth;
        shadowRect.top = selectedRect.bottom;
        shadowRect.bottom = shadowRect.top + shadowHeight;
    }

    /**
     * Stores the SSID string as the tag, which getSelectedItemTag casts back to String.
     */
    public void bindSelected(ScanResult scanResult, String connectedSSID, String connectingSSID,
            String disconnectSSID, int connectStatus) {
        selectedItem.setTag(scanResult.SSID);
        selectedItem.bind(scanResult, connectedSSID, connectingSSID, disconnectSSID, connectStatus);
    }

    /**
     * Matches against the displayed title, so a null tag never matches.
     */
    public void updateConnecting(String connectingTag, int connectStatus) {
        if(selectedItem.getSSID().equals(connectingTag)) {
            selectedItem.setConnecting(connectStatus);
        } 
    }

    /**
     * Offsets are measured from the overlay's laid-out position over row 0, so itemIndex is the
     * row it currently shows. With spacing 87 and index 3, it moves from 261 to 174. setFillAfter
     * keeps it drawn there, but the layout position is unchanged.
     */
    public void slideUp(int itemIndex) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, itemSpacing * itemIndex, itemSpacing * (itemIndex - 1)); 
        translateAnimation.setFillAfter(true);
        selectedItem.startAnimation(translateAnimation);
        shadow.startAnimation(translateAnimation);
    }

    /**
     * Moves the overlay and shadow from row startPos to row endPos, using the same offset rule as
     * slideUp.
     */
    public void slideTo(int startPos, int endPos) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, itemSpacing * startPos, itemSpacing * endPos); 
        translateAnimation.setFillAfter(true);
        selectedItem.startAnimation(translateAnimation);
        shadow.startAnimation(translateAnimation);
    }

    public void clearSelectedStatus() {
        selectedItem.clearStatus();
    }

    public void updateDisconnect(String disconnectTag, int disconnectStatus) {
        if (selectedItem.getSSID().equals(disconnectTag)) {
            selectedItem.setDisconnect(disconnectStatus);
        }
    }

    /**
     * Same as slideUp but moves one row down: with spacing 87 and index 1, from 87 to 174.
     */
    public void slideDown(int itemIndex) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, itemSpacing * itemIndex, itemSpacing * (itemIndex + 1)); 
        translateAnimation.setFillAfter(true);
        selectedItem.startAnimation(translateAnimation);
        shadow.startAnimation(translateAnimation);
    }

    /**
     * With fewer results than rows, every row is first blanked so stale entries vanish, then the
     * first rows are refilled. Otherwise only the first five results are shown.
     */
    public void updateItems(List<ScanResult> wifiScanResults, String connectedTag) {
        int size = wifiScanResults.size();
        int i = 0;
        int length;
        if(size < itemViews.length) {
            for (i = 0, length = itemViews.length; i < length; i++) {
                itemViews[i].resetAccessories();
            }

            for(i = 0; i < size; i++) {
                updateItemWithTag(wifiScanResults, connectedTag, i);
            }
        } else {
            for(i = 0, length = itemViews.length; i < length; i++) {
                updateItemWithTag(wifiScanResults, connectedTag, i);
            }
        }
    }

    /**
     * Returns null before any bindSelected call, because the constructor sets no tag.
     */
    public String getSelectedItemTag() {
        return (String) selectedItem.getTag();
    }

    public WifiItemView[] getWifiListItemViews() {
        return itemViews;
    }

    /**
     * Ignores the arguments and places each child from the rectangles cached by onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        title.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        divider.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        itemContainer.layout(containerRect.left, containerRect.top, containerRect.right, containerRect.bottom);
        footer.layout(footerRect.left, footerRect.top, footerRect.right, footerRect.bottom);
        bottomImage.layout(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom);
        selectedItem.layout(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom);
        shadow.layout(shadowRect.left, shadowRect.top, shadowRect.right, shadowRect.bottom);
    }

    /**
     * Example at height 946: list 679, title 101, items 435, footer 36. The bottom image takes
     * what is left, 107 minus the divider height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if((viewWidth != width) || (viewHeight != height)) {
            viewWidth = width;
            viewHeight = height;
            listHeight = (int)(viewHeight * 0.71881604f);
            topMargin = (int)(viewHeight * 0.16173361f);
            selectedLeft = (int)(viewWidth * 0.3029762f);
            listLeft = (int)(viewWidth * 0.30892858f);
            listWidth = (int)(viewWidth * 0.38392857f);
            titleHeight = (int)(viewHeight * 0.10782241f);

            title.measure(MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

            dividerWidth = listWidth;
            dividerHeight = (int)getResources().getDimension(R.dimen.wifi_list_divider_height);
            divider.measure(MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));

            itemsWidth = listWidth;
            itemsHeight = (int)(viewHeight * 0.46088794f);

            itemContainer.measure(MeasureSpec.makeMeasureSpec(itemsWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemsHeight, MeasureSpec.EXACTLY));

            footerWidth = listWidth;
            // Uses the local height, which equals viewHeight at this point.
            footerHeight = (int)(height * 0.03805497f);
            footer.measure(MeasureSpec.makeMeasureSpec(footerWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));

            bottomWidth = listWidth;
            bottomHeight = listHeight - titleHeight - dividerHeight - itemsHeight - footerHeight;
            bottomImage.measure(MeasureSpec.makeMeasureSpec(bottomWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));

            selectedWidth = (int)(viewWidth * 0.39583334f);
            // Equals the container's row height (itemsHeight / 5), so the overlay's height and
            // slide steps match the row pitch.
            itemSpacing = itemsHeight / 5;
            selectedItem.measure(MeasureSpec.makeMeasureSpec(selectedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemSpacing, MeasureSpec.EXACTLY));

            shadowWidth = listWidth;
            shadowHeight = (int)(viewHeight * 0.020084567f);
            shadow.measure(MeasureSpec.makeMeasureSpec(shadowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(shadowHeight, MeasureSpec.EXACTLY));

            // Order matters: each helper reads rectangles computed by the previous ones, and the
            // shadow reads selectedRect.
            layoutTitleRect();
            layoutDividerRect();
            layoutContainerRect();
            layoutFooterRect();
            layoutBottomRect();
            layoutSelectedRect();
            layoutShadowRect();
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Shows the connected icon only; nothing here hides it again.
     */
    public void setConnect(String connectTag) {
        if (selectedItem.getSSID().equals(connectTag)) {
            selectedItem.showConnectedIcon();
        }
    }

}
