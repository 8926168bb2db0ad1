/*
 * Draws one row of a download list at a fixed size scaled from a 1920-pixel-wide design: a
 * background panel, a rounded app icon, title and size text, a progress bar and a status label.
 * The constructor inflates the children and computes sizes that do not depend on the item size. On
 * each measure pass, onMeasure works out the item size from the screen width, derives every area
 * size and rectangle in a fixed order, and reports that size regardless of the parent's specs.
 * onLayout then only copies the stored rectangles onto the children. setData fills the texts, icon
 * and progress from one download record.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.tv.view.RoundedImageView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.text.DecimalFormat;

/**
 * Sizes come from the screen width rather than from measure specs, so each row is the same size
 * whatever its parent offers.
 */
public class DownloadItemView extends ViewGroup {

    private View background;
    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private ProgressBar progressBar;
    private TextView stateView;
    private Rect contentRect;
    private Rect coverRect;
    private Rect titleRect;
    private Rect sizeRect;
    private Rect progressRect;
    private Rect stateRect;

    private int itemWidth;
    private int itemHeight;

    // Size values
    private int contentWidth;
    private int contentHeight;
    private int coverWidth;
    private int coverHeight;
    private int titleAreaWidth;
    private int titleAreaHeight;
    private int sizeWidth;
    private int sizeHeight;
    private int progressWidth;
    private int progressHeight;
    private int stateWidth;
    private int stateMeasureWidth;
    private int stateHeight;

    private int topPadding;
    private int sidePadding;
    private int iconGap;
    private int coverAreaWidth;
    private int screenWidth;
    private Context context;

    public DownloadItemView(Context context) {
        this(context,null);
    }

    /**
     * Order matters: initViews sets screenWidth and creates the state view that the measure pass
     * later uses, and initRects must run before the first onMeasure fills the rectangles.
     */
    public DownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        computeSizes();
        initRects();
    }

    /**
     * Maps a download status code to its label; codes outside 0 to 4 give an empty string.
     */
    private String getStateText(int state) {
        String ret = "";
        switch (state) {
            case 1:
                ret = context.getString(R.string.download_apk_start);
                break;
            case 2:
                ret = context.getString(R.string.download_apk_finished);
                break;
            case 3:
                ret = context.getString(R.string.download_apk_failed);
                break;
            case 4:
                ret = context.getString(R.string.download_apk_invalid);
                break;
            case 0:
                ret = context.getString(R.string.download_apk_pause);
                break;
        }
        return ret;
    }

    /**
     * Chooses the largest unit that keeps the value at or above one, with two decimals: 512 gives
     * "512bytes", 1536 gives "1.50KB" and 3 * 1024 * 1024 gives "3.00MB".
     */
    public static String formatSize(long gSize) {
        DecimalFormat df = new DecimalFormat("###.00");
        String size;
        if (gSize < 1024)
            size = gSize + "bytes";
        else if (gSize < 1024 * 1024)
            size = df.format(gSize / 1024f) + "KB";
        else if (gSize < 1024 * 1024 * 1024)
            size = df.format(gSize / 1024f / 1024f) + "MB";
        else if (gSize > 0)
            size = df.format(gSize / 1024f / 1024f / 1024f) + "GB";
        else
            size = "error";
        return size;
    }

    private void initRects() {
        contentRect = new Rect();
        coverRect = new Rect();
        titleRect = new Rect();
        sizeRect = new Rect();
        progressRect = new Rect();
        stateRect = new Rect();
    }

    private void initViews(Context context) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(R.layout.download_item_view, this);
        background = findViewById(R.id.download_item_bg);
        iconView = new RoundedImageView(context, 8);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
        addView(iconView);
        titleView = (TextView) findViewById(R.id.download_item_title_view);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 44 / 1920);
        sizeView = (TextView) findViewById(R.id.download_item_size);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 28 / 1920);
        progressBar = (ProgressBar) findViewById(R.id.download_item_progress_view);
        stateView = (TextView) findViewById(R.id.download_item_state);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 35 / 1920);
    }

    /**
     * Screen-relative sizes that do not depend on the item height; at a 1280-wide screen, for
     * example, topPadding is 1280 * 36 / 1920 = 24.
     */
    private void computeSizes() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        topPadding = screenWidth * 36 / 1920;
        sidePadding = screenWidth * 28 / 1920;
        iconGap = screenWidth * 57 / 1920;
        coverAreaWidth = screenWidth * 592 / 1920;
        stateWidth = screenWidth * 303 / 1920;
    }

    private void computeContentSize() {
        contentWidth = screenWidth * 1287 / 1920;
        contentHeight = itemHeight - topPadding;
    }

    private void computeCoverSize() {
        coverWidth = screenWidth * 121 / 1920;
        coverHeight = coverWidth;
    }

    /**
     * The text column is what remains of the cover area after the gap, icon and side padding, and
     * is split into two stacked halves for the title and size texts.
     */
    private void computeTitleArea() {
        titleAreaWidth = coverAreaWidth - iconGap - coverWidth - sidePadding;
        titleAreaHeight = contentHeight / 2;
    }

    private void computeSizeArea() {
        sizeWidth = titleAreaWidth;
        sizeHeight = titleAreaHeight;
    }

    /**
     * The progress bar takes the content width left between the cover area and the state column.
     */
    private void computeProgressArea() {
        progressWidth = contentWidth - coverAreaWidth - stateWidth;
        progressHeight = screenWidth * 20 / 1920;
    }

    /**
     * The state text is measured at the fixed column width with unrestricted height, so its
     * natural height can be centred vertically in layoutStateRect.
     */
    private void measureState() {
        stateMeasureWidth = stateWidth;
        stateView.measure(MeasureSpec.makeMeasureSpec(stateMeasureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stateHeight = stateView.getMeasuredHeight();
    }

    private void layoutContentRect() {
        // Centres the content panel horizontally inside the row; at 1280 wide the row is 949 and
        // the panel 858, so left = (949 - 858) / 2 = 45.
        contentRect.left = (itemWidth - contentWidth) / 2;
        contentRect.right = contentRect.left + contentWidth;
        contentRect.top = topPadding;
        contentRect.bottom = contentRect.top + contentHeight;
    }

    private void layoutCoverRect() {
        coverRect.left = contentRect.left + sidePadding;
        coverRect.right = coverRect.left + coverWidth;
        coverRect.top = screenWidth * 22 / 1920;
        coverRect.bottom = coverRect.top + coverHeight;
    }

    private void layoutTitleRect() {
        titleRect.left = coverRect.right + iconGap;
        titleRect.right = titleRect.left + titleAreaWidth;
        titleRect.top = contentRect.top;
        titleRect.bottom = titleRect.top + titleAreaHeight;
    }

    private void layoutSizeRect() {
        sizeRect.top = titleRect.bottom;
        sizeRect.bottom = sizeRect.top + sizeHeight;
        sizeRect.left = titleRect.left;
        sizeRect.right = sizeRect.left + sizeWidth;
    }

    private void layoutProgressRect() {
        // Centres the bar vertically within the content area, shifted down by the top padding.
        progressRect.top = (contentHeight - progressHeight) / 2 + topPadding;
        progressRect.bottom = progressRect.top + progressHeight;
        progressRect.left = coverAreaWidth + contentRect.left;
        progressRect.right = progressRect.left + progressWidth;
    }

    private void layoutStateRect() {
        stateRect.left = progressRect.right;
        stateRect.right = contentRect.right;
        // Top centres the measured state text in the content; bottom runs to the content's bottom
        // edge.
        stateRect.top = contentRect.top + (contentHeight - stateHeight) / 2;
        stateRect.bottom = contentRect.bottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        background.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        iconView.layout(coverRect.left, coverRect.top, coverRect.right, coverRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        sizeView.layout(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);
        progressBar.layout(progressRect.left, progressRect.top, progressRect.right, progressRect.bottom);
        stateView.layout(stateRect.left, stateRect.top, stateRect.right, stateRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At a 1280-wide screen the row height becomes 1280 * 195 / 1920 = 130 and the width 1280
        // * 1424 / 1920 = 949.
        int newItemHeight = screenWidth * 195 / 1920;
        int newItemWidth = screenWidth * 1200 / 1920;

        if (newItemHeight != itemHeight || newItemWidth != itemWidth) {
            itemHeight = newItemHeight;
            itemWidth = screenWidth * 1424 / 1920;
            // Order matters: content height feeds the title area, the title area feeds the size
            // area, and each rectangle is placed relative to the one before it.
            computeContentSize();
            computeCoverSize();
            computeTitleArea();
            computeSizeArea();
            computeProgressArea();
            measureState();
            layoutContentRect();
            layoutCoverRect();
            layoutTitleRect();
            layoutSizeRect();
            layoutProgressRect();
            layoutStateRect();
        }
        setMeasuredDimension(itemWidth, itemHeight);
    }

    public void setData(ApkDownloadInfo data) {
        titleView.setText(data.apkTitle);
        sizeView.setText(formatSize(data.totalSize));
        stateView.setText(getStateText(data.status));
        ImageLoader.loadImage(data.iconUrl, iconView, R.drawable.default_item_image);
        // Percentage of bytes downloaded; 30 of 120 gives 0.25 and a progress of 25. A downloaded
        // size of 0 gives 0 directly without using the quotient.
        float f = (float) data.downloadedSize / (float) data.totalSize;
        int progress = data.downloadedSize ==0 ? 0 : (int)(100*f);
        progressBar.setProgress(progress);
        // A finished download always shows a full bar whatever the byte counts say.
        if(data.status == 2){ // finished
            progressBar.setProgress(100);
        }
    }

    /**
     * Passes the state to the title first so its text appearance follows the row.
     */
    @Override
    public void setSelected(boolean selected) {
        titleView.setSelected(selected);
        super.setSelected(selected);
    }
}
