/*
 * Inflates a layout with an image, title, play-count line and time line, scales its text to screen
 * height, and fills it through bind or bindWithTime. Images are loaded through ImageLoader, with a
 * default app icon resource passed on each load.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.util.DateParser;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.text.ParseException;

public class ShortNewsRightItem extends RelativeLayout {

  private ImageView imageView;
  private TextView titleView;
  private TextView playCountView;
  private TextView timeView;

  public ShortNewsRightItem(Context context) {
    this(context, null);
  }

  public ShortNewsRightItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.short_news_item_right, this);
    imageView = (ImageView) findViewById(R.id.item_right_image);
    titleView = (TextView) findViewById(R.id.item_right_title);
    playCountView = (TextView) findViewById(R.id.item_right_play_count);
    timeView = (TextView) findViewById(R.id.item_right_time);
    setBackgroundResource(R.drawable.short_news_list_right_item);
    setupTextStyles();
  }

  /**
   * Text sizes are per 1080 px of screen height: 30 for the title and 23 for the two small lines,
   * which gives 20 and 15 at 720 high.
   */
  private void setupTextStyles() {
    titleView.setIncludeFontPadding(false);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 30 / 1080);
    playCountView.setIncludeFontPadding(false);
    playCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 23 / 1080);
    timeView.setIncludeFontPadding(false);
    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 23 / 1080);
  }

  /**
   * Puts the text in the play-count line and leaves timeView untouched, so a reused item keeps its
   * earlier time.
   */
  public void bind(String imageUrl, String title, String text) {
    ImageLoader.loadImage(imageUrl, imageView, R.drawable.app_default_icon);
    titleView.setText(title);
    playCountView.setText(text);
  }

  public void bindWithTime(String imageUrl, String title, String playCount, String dateStr) {
    // Without a play count, the raw date string goes into the play-count line and nothing is
    // parsed.
    if (TextUtils.isEmpty(playCount)) {
      bind(imageUrl, title, dateStr);
    } else {
      String format = "";
      try {
        // Reformats the date as month-day. If parsing fails, the stack trace is printed and the
        // time line is set to an empty string.
        format = DateParser.formatMillis(DateParser.parseDateTime(dateStr), "MM-dd");
      } catch (ParseException e) {
        e.printStackTrace();
      }
      ImageLoader.loadImage(imageUrl, imageView, R.drawable.app_default_icon);
      titleView.setText(title);
      // The news_play_count string resource is used as a format pattern, with playCount
      // substituted into it.
      String text = String.format(getResources().getString(R.string.news_play_count), playCount);
      playCountView.setText(text);
      timeView.setText(format);
    }
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
  }
}
