/*
 * Builds a detail-page button from an inflated icon-and-caption layout, with a selector background
 * and caption text sized to the screen height; setContent fills both parts from resource IDs.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class VideoDetailBtnItem extends ConstraintLayout {
    private ImageView iconView;
    private TextView describeView;

    public VideoDetailBtnItem(Context context) {
        this(context, null);
    }

    public VideoDetailBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_detail_btn_layout, this);
        describeView = findViewById(R.id.detail_btn_describe);
        iconView = findViewById(R.id.detail_btn_icon);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Dropping font padding makes the text box fit the glyphs closely.
        describeView.setIncludeFontPadding(false);
        // This is 32 pixels at 1080 high; a 720-high screen gives 21.
        describeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 32 / 1080);
        setBackgroundResource(R.drawable.video_detail_btn_item_bg_selector);
    }

    /**
     * Takes a string resource ID and a drawable resource ID, not literal text or images.
     */
    public void setContent(int titleId, int iconId) {
        iconView.setImageResource(iconId);
        describeView.setText(titleId);
    }
}
