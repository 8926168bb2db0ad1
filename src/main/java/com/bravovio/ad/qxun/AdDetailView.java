/*
 * Lays out an ad detail panel over a translucent black background: image, name, two-line
 * description, link text, QR image and a back control. Positions come from a fixed design grid,
 * not from the inflated layout's own parameters. When the size it is given changes, onMeasure runs
 * computeSizes, which scales each design value from a 1920x1080 canvas to the fitted height, and
 * then computeRects, which chains each position off the image. onLayout only places the children
 * into those cached Rects, so it depends on onMeasure having run first. bind fills the views from
 * one data item.
 */
package com.bravovio.ad.qxun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdResources;
import com.bravovio.ad.modules.ApiWatchingResult;
import com.bravovio.image.ImageLoader;

class AdDetailView extends ViewGroup {

    private ImageView imageView;
    private ImageView qrView;
    private TextView nameView;
    private TextView descView;
    private TextView linkView;
    private TextView backView;

    public AdDetailView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's children here, so the ids
        // below are found among them.
        LayoutInflater.from(context).inflate(AdResources.layout.layout_ad_detail, this);

        setBackgroundColor(Color.parseColor("#99000000"));

        imageView = (ImageView) findViewById(AdResources.id.ad_detail_image);
        qrView = (ImageView) findViewById(AdResources.id.ad_detail_QR);
        nameView = (TextView) findViewById(AdResources.id.ad_detail_name);
        descView = (TextView) findViewById(AdResources.id.ad_detail_description);
        linkView = (TextView) findViewById(AdResources.id.ad_detail_link);
        backView = (TextView) findViewById(AdResources.id.ad_detail_back);

        // The Rects are allocated once and then changed in place on each size change, so onLayout
        // never sees null.
        createRects();
    }

    /**
     * Returns the height of the largest box with the source aspect ratio that fits the
     * destination, truncated to an int. Example: 1920x1080 into 1280x800 gives 1280*1080 =
     * 1,382,400 <= 1920*800 = 1,536,000, so the result is 1280*1080/1920 = 720. When the
     * destination is relatively wider, its height is the limit and is returned unchanged.
     */
    private static int fitScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (dstWidth * srcHeight <= srcWidth * dstHeight) {
            return dstWidth * srcHeight / srcWidth;
        } else {
            return dstHeight;
        }
    }

    private Rect imageRect;
    private Rect qrRect;
    private Rect nameRect;
    private Rect descRect;
    private Rect linkRect;
    private Rect backRect;

    private void createRects() {
        nameRect = new Rect();
        imageRect = new Rect();
        qrRect = new Rect();
        descRect = new Rect();
        linkRect = new Rect();
        backRect = new Rect();
    }

    /**
     * Measures with no limit on either side so the natural text height at the current text size
     * can be read back.
     */
    private static void measureWrapped(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private static void measureExact(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private static void layoutInRect(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    private int scale;
    private int nameHeight;
    private int nameWidth;
    private int descWidth;
    private int descHeight;
    private int measuredWidth, measuredHeight;
    private int imageHeight;
    private int imageWidth;
    private int qrSize;
    private int linkWidth;
    private int linkHeight;
    private int backWidth;
    private int backHeight;

    // sizes are designed for a 1920x1080 screen and scaled to the fitted height
    private void computeSizes() {
        // Every design value is multiplied by scale/1080. For a 1280x800 view, scale is 720, so
        // imageHeight = 656*720/1080 = 437 and qrSize = 225*720/1080 = 150.
        scale = fitScale(1920, 1080, measuredWidth, measuredHeight);

        imageHeight = 656 * scale / 1080;
        imageWidth = 665 * scale / 1080;
        qrSize = 225 * scale / 1080;

        nameWidth = 432 * scale / 1080;
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * scale / 1080);
        // The text size is set before measuring so the height reflects the scaled font. The
        // measured width is not used; nameWidth comes from the grid.
        measureWrapped(nameView);
        nameHeight = nameView.getMeasuredHeight();

        descWidth = nameWidth;
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * scale / 1080);
        measureWrapped(descView);
        // With no width limit the text is measured unwrapped, so doubling that height reserves
        // room for two lines.
        descHeight = descView.getMeasuredHeight() * 2;

        linkWidth = 421 * scale / 1080;
        // Unlike the name and back heights, the link height is fixed by the grid rather than
        // measured.
        linkHeight = 81 * scale / 1080;
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * scale / 1080);

        backWidth = 397 * scale / 1080;
        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * scale / 1080);
        measureWrapped(backView);
        backHeight = backView.getMeasuredHeight();
    }

    private void computeRects() {
        // The back control sits 52 design units in from the top-left corner.
        backRect.left = 52 * scale / 1080;
        backRect.top = 52 * scale / 1080;
        backRect.right = backRect.left + backWidth;
        backRect.bottom = backRect.top + backHeight;

        // Vertically centres a block 924 design units tall, with the image at its top. At scale
        // 720 and height 800: 924*720/1080 = 616, so the top is (800 - 616)/2 = 92.
        imageRect.top = (measuredHeight - 924 * scale / 1080) / 2;
        imageRect.bottom = imageRect.top + imageHeight;
        imageRect.left = (measuredWidth - imageWidth) / 2;
        imageRect.right = imageRect.left + imageWidth;

        nameRect.top = imageRect.bottom + 12 * scale / 1080;
        nameRect.bottom = nameRect.top + nameHeight;
        nameRect.left = imageRect.left;
        nameRect.right = nameRect.left + nameWidth - 4 * scale / 1080; /* 宽度往小计算，提升右边距 */

        // The description starts 3 units above the name's bottom, so the two slightly overlap.
        descRect.top = nameRect.bottom - 3 * scale / 1080;
        descRect.left = nameRect.left;
        descRect.bottom = descRect.top + descHeight;
        descRect.right = descRect.left + descWidth;

        qrRect.top = imageRect.bottom + 22 * scale / 1080;
        // The QR column begins just right of the description column, so its x position follows
        // descWidth.
        qrRect.left = descRect.right + 9 * scale / 1080;
        qrRect.bottom = qrRect.top + qrSize;
        qrRect.right = qrRect.left + qrSize;

        linkRect.left = descRect.left;
        linkRect.right = linkRect.left + linkWidth;
        linkRect.bottom = qrRect.bottom;/* 底部和二维码平齐 */
        linkRect.top = linkRect.bottom - linkHeight;
    }

    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void bind(ApiWatchingResult.DataBean data) {
        // Null data leaves every view as it was.
        if (data != null) {
            ImageLoader.loadImage(data.imageUrl, imageView, 0);
            descView.setText(data.description);
            nameView.setText(data.name);
            linkView.setText(data.linkText);
            if (data.qrImage != null) {
                qrView.setVisibility(VISIBLE);
                ImageLoader.loadImage(data.qrImage/*方格二维码*/, qrView, 0);
            } else {
                // Only the visibility changes; onLayout still places the QR view in qrRect.
                qrView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored. Every child goes into a Rect from onMeasure, in
        // this view's own coordinates.
        layoutInRect(imageView, imageRect);
        layoutInRect(backView, backRect);

        layoutInRect(nameView, nameRect);
        layoutInRect(descView, descRect);
        layoutInRect(linkView, linkRect);
        layoutInRect(qrView, qrRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The size fields start at 0, so the first non-zero size always triggers the computation,
        // and a 0x0 pass leaves every size at 0.
        if (measuredHeight != this.measuredHeight || measuredWidth != this.measuredWidth) {
            this.measuredWidth = measuredWidth;
            this.measuredHeight = measuredHeight;

            computeSizes();
            computeRects();
        }
        // Children are measured exactly on every pass. This also replaces the unlimited
        // measurements that computeSizes left on the name, description and back views.
        measureExact(imageView, imageWidth, imageHeight);

        measureExact(descView, descWidth, descHeight);
        measureExact(qrView, qrSize, qrSize);

        measureExact(nameView, nameWidth, nameHeight);
        measureExact(linkView, linkWidth, linkHeight);
        measureExact(backView, backWidth, backHeight);

        // Spec sizes are reported whatever their mode, so an AT_MOST or UNSPECIFIED size is taken
        // as the full size.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
