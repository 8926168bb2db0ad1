/*
 * Inflates a title-and-icon layout into this row, exposes both views as public fields, and sizes
 * the title to 40 px per 1080 px of ResizableViewGroup.screenHeight.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class ShortNewsLeftItem extends LinearLayout {

  public ShortNewsLeftItem(Context context) {
    this(context, null);
  }

  public ShortNewsLeftItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.short_news_item_left, this);
    titleView = (TextView) findViewById(R.id.item_left_tab);
    iconView = (ImageView) findViewById(R.id.item_left_icon);
    titleView.setIncludeFontPadding(false);
    // At 720 px high this gives 720 * 40 / 1080 = 26 px after integer truncation.
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 40 / 1080);
  }

  public TextView titleView;
  public ImageView iconView;
}
