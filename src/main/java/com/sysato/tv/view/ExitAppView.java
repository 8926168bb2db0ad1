/*
 * Builds a full-screen exit confirmation screen by inflating exit_app_content into itself and then
 * placing each part in pixel rects scaled from a 1920-wide reference. updateContent computes sizes
 * and text sizes, initData creates the rects, layoutChildren fills them, onMeasure measures each
 * part exactly to its size, and onLayout places each part in its rect. Inside the dialog rect the
 * recommend area sits at the top, with the message title below it and the confirm and cancel
 * buttons in a row near the bottom. The banner is centred on screen just above the dialog, and a
 * bottomGap strip at the bottom of the dialog rect is left uncovered.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.util.DensityUtils;
import com.sysato.tvboy.R;

public class ExitAppView extends ResizableViewGroup {

	private Rect bgRect;
	private Rect dialogRect;
	private Rect recommendRect;
	private Rect confirmRect;
	private Rect messageTitleRect;
	private Rect cancelRect;
	private Rect bannerRect;

	public int bottomGap;
	public int smallGap;
	public int innerPadding;

	private int dialogHeight;
	private int dialogWidth;
	private int recommendHeight;
	private int bannerWidth;
	private int bannerHeight;
	private int recommendGap;
	private int buttonBottomMargin;
	private int contentWidth;
	private int confirmWidth;
	private int confirmHeight;
	private int cancelWidth;
	private int cancelHeight;
	private int messageTitleHeight;
	private int messageTitleWidth;

	public View bgView;
	public View dialogContent;
	public RecyclerView recommendList;
	public LinearLayout dialogContainer;
	public FrameLayout adBannerContainer;
	public TextView confirmButton;
	public TextView cancelButton;
	public TextView messageTitle;
	private int leftMargin;

	public ExitAppView(Context context) {
		this(context, null);
	}

	public ExitAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated parts its children, which the findViewById
		// calls below depend on.
		LayoutInflater.from(context).inflate(R.layout.exit_app_content, this, true);
		bgView = findViewById(R.id.exit_dialog_bg);
		dialogContent = findViewById(R.id.exit_dialog_content_bg);
		recommendList = (RecyclerView) findViewById(R.id.exit_dialog_recommend_content);
		dialogContainer = (LinearLayout) findViewById(R.id.dialog_content);
		adBannerContainer = (FrameLayout) findViewById(R.id.ad_banner);
		confirmButton = (TextView) findViewById(R.id.exit_play_confirm);
		cancelButton = (TextView) findViewById(R.id.exit_play_cancel);
		messageTitle = (TextView) findViewById(R.id.exit_message_title);
		dialogContent.setBackgroundResource(R.drawable.exit_app_dialog_bg);
	}

	@Override
	public void updateContent() {
		// Most heights also scale with screenWidth, while text sizes scale with screenHeight/1080.
		// On 1920x1080 the dialog is 1000 by 780, bottomGap is 90, innerPadding is 42
		// (contentWidth 916), the recommend area is 406 high and the banner is 203 high.
		dialogHeight = screenWidth * 780 / 1920;
		dialogWidth = screenWidth * 1000 / 1920;
		smallGap = screenWidth * 20 / 1920;
		recommendHeight = screenWidth * 406 / 1920;
		// The banner width comes from a dp value rather than the 1920 scale.
		bannerWidth = DensityUtils.dpToPx(context, 728.0F);
		bannerHeight = recommendHeight / 2;
		leftMargin = screenWidth * 120 / 1920;
		buttonBottomMargin = screenWidth * 50 / 1920;
		recommendGap = screenWidth * 50 / 1920;
		confirmWidth = screenWidth * 280 / 1920;
		confirmHeight = screenWidth * 90 / 1920;
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		confirmButton.measure(MeasureSpec.makeMeasureSpec(confirmWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(confirmHeight, MeasureSpec.EXACTLY));
		bottomGap = screenWidth * 90 / 1920;
		innerPadding = screenWidth * 42 / 1920;
		contentWidth = dialogWidth - innerPadding * 2;
		cancelWidth = confirmWidth;
		cancelHeight = confirmHeight;
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		messageTitleWidth = dialogWidth;
		messageTitleHeight = screenWidth * 52 / 1920;
		messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 45 / 1080);
		messageTitle.measure(MeasureSpec.makeMeasureSpec(messageTitleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(messageTitleHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public void initViews(Context context) {

	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		bgRect.left = 0;
		bgRect.right = screenWidth;
		bgRect.top = 0;
		bgRect.bottom = screenHeight;
		// Centres the dialog with bottomGap included, then moves it down by bottomGap: on
		// 1920x1080, top = (1080-780-90)/2+90 = 195, bottom 975, left 460, right 1460.
		dialogRect.top = (screenHeight - dialogHeight - bottomGap) / 2 + bottomGap;
		dialogRect.bottom = dialogRect.top + dialogHeight;
		dialogRect.left = (screenWidth - dialogWidth) / 2;
		dialogRect.right = dialogRect.left + dialogWidth;
		confirmRect.left = leftMargin + innerPadding + dialogRect.left;
		confirmRect.right = confirmRect.left + confirmWidth;
		// Buttons sit above both the bottom margin and the gap: bottom = 975-50-90 = 835, top 745;
		// confirm spans 622 to 902 and cancel spans 1018 to 1298.
		confirmRect.bottom = dialogRect.bottom - buttonBottomMargin - bottomGap;
		confirmRect.top = confirmRect.bottom - confirmHeight;
		cancelRect.right = dialogRect.right - leftMargin - innerPadding;
		cancelRect.left = cancelRect.right - cancelWidth;
		cancelRect.top = confirmRect.top;
		cancelRect.bottom = confirmRect.bottom;
		// Inset by innerPadding on both sides, so it is contentWidth wide (502 to 1418 on
		// 1920x1080), matching how dialogContainer is measured.
		recommendRect.left = innerPadding + dialogRect.left;
		recommendRect.right = dialogRect.right - innerPadding;
		recommendRect.top = dialogRect.top;
		recommendRect.bottom = recommendRect.top + recommendHeight;
		bannerRect.left = (screenWidth - bannerWidth) / 2;
		bannerRect.right = bannerRect.left + bannerWidth;
		// The banner sits directly above the recommend area, moved down where needed to stay on-screen.
		bannerRect.top = Math.max(0, recommendRect.top - bannerHeight);
		bannerRect.bottom = bannerRect.top + bannerHeight;
		messageTitleRect.left = dialogRect.left;
		messageTitleRect.right = messageTitleRect.left + messageTitleWidth;
		// Title spans the full dialog width; on 1920x1080 it runs from 651 to 703.
		messageTitleRect.top = recommendRect.bottom + recommendGap;
		messageTitleRect.bottom = messageTitleRect.top + messageTitleHeight;
	}

	@Override
	public void initData() {
		// The rects must exist before layoutChildren writes into them.
		bgRect = new Rect();
		dialogRect = new Rect();
		recommendRect = new Rect();
		confirmRect = new Rect();
		messageTitleRect = new Rect();
		cancelRect = new Rect();
		bannerRect = new Rect();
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
		layoutView(bgView, bgRect);
		// The background ends bottomGap above dialogRect, at the height it was measured with.
		dialogContent.layout(dialogRect.left, dialogRect.top, dialogRect.right, dialogRect.bottom - bottomGap);
		layoutView(dialogContainer, recommendRect);
		layoutView(adBannerContainer, bannerRect);
		layoutView(confirmButton, confirmRect);
		layoutView(cancelButton, cancelRect);
		layoutView(messageTitle, messageTitleRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The sizes from super are replaced: each part gets exact specs from updateContent and the
		// view reports the full screen size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureExactly(bgView, screenWidth, screenHeight);
		measureExactly(dialogContent, dialogWidth, dialogHeight - bottomGap);
		measureExactly(dialogContainer, contentWidth, recommendHeight);
		measureExactly(adBannerContainer, bannerWidth, bannerHeight);
		measureExactly(confirmButton, confirmWidth, confirmHeight);
		measureExactly(messageTitle, messageTitleWidth, messageTitleHeight);
		measureExactly(cancelButton, cancelWidth, cancelHeight);
		setMeasuredDimension(screenWidth, screenHeight);
	}
}
