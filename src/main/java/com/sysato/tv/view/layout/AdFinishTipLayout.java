/*
 * Inflates the ad-finish tip view and scales its parts to the screen. The constructor inflates the
 * layout into this LinearLayout and keeps the child views in public fields. resize must then be
 * called with the real screen size. It sizes the top strip, the tip text, the timer badge and the
 * content box in proportion to a 1080-pixel-high reference. The timer and content widths are
 * scaled against a 1980-pixel-wide one.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class AdFinishTipLayout extends LinearLayout {
    public LinearLayout activityContent;
    public TextView adTip;
    public ImageView adReplay;
    public ImageView adNext;
    public RelativeLayout topPart;
    public TextView timerAd;

    public AdFinishTipLayout(Context context) {
        this(context, null);
    }

    public AdFinishTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_ad_finish_tip, this);
        topPart = (RelativeLayout)findViewById(R.id.top_part);
        adTip = (TextView)findViewById(R.id.ad_tip);
        timerAd = (TextView)findViewById(R.id.timer_ad);
        adReplay = (ImageView)findViewById(R.id.ad_replay);
        adNext = (ImageView)findViewById(R.id.ad_next);
        activityContent = (LinearLayout)findViewById(R.id.activity_content);
        setGravity(Gravity.CENTER);
    }

    public void resize(int screenWidth, int screenHeight) {
        LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) topPart.getLayoutParams();
        linParams.width = LayoutParams.MATCH_PARENT;
        // At 1080 high the strip is 283px. At 720 high it is 720*283/1080 = 188px, because integer
        // division truncates.
        linParams.height = screenHeight * 283 / 1080;
        topPart.setLayoutParams(linParams);

        // Without font padding, a text height equal to the line height (ascent plus descent) is
        // enough to fit the line.
        adTip.setIncludeFontPadding(false);
        adTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 52 / 1080);
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) adTip.getLayoutParams();
        relParams.width = LayoutParams.WRAP_CONTENT;
        relParams.height = adTip.getLineHeight();
        adTip.setLayoutParams(relParams);

        // These sizes scale with width. At 1920 wide the text is 1920*30/1980 = 29px and the badge
        // is a 53x53 square, since 1920*55/1980 truncates to 53.
        timerAd.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 1980);
        relParams = (RelativeLayout.LayoutParams) timerAd.getLayoutParams();
        relParams.width = screenWidth * 55 / 1980;
        relParams.height = screenWidth * 55 / 1980;
        timerAd.setLayoutParams(relParams);

        linParams = (LinearLayout.LayoutParams) activityContent.getLayoutParams();
        // At 1920x1080 this box comes out 837x398 px.
        linParams.width = screenWidth * 864 / 1980;
        linParams.height = screenHeight * 398 / 1080;
        activityContent.setLayoutParams(linParams);
    }
}
