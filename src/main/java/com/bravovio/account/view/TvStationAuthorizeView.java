/*
 * Builds a full-screen TV sign-in authorization screen from child views placed by hand, each sized
 * as a fraction of a 1920x1080 design scaled to the display's pixel size. The constructor creates
 * the children and their Rects. onMeasure then fills the size fields through measureViews, and
 * onLayout turns those sizes into Rects with calculateLayout, so layout relies on an earlier
 * measure pass. Remote key presses move one selection among the confirm button, the more-accounts
 * item and the other-login item, and Enter or center clicks whichever is current.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.AccountResource;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 电视站授权界面
 */
public class TvStationAuthorizeView extends ViewGroup {

	/**
	 * Read once from the display metrics in the constructor, not from measure specs, so the view
	 * always claims the whole display size and does not follow later size changes.
	 */
	private int screenWidth, screenHeight;

	/**
	 * The child that Enter or center clicks; it is set only through setCurrentView and starts as
	 * confirmButton.
	 */
	private View currentView;
	/**
	 * 背景布局
	 */
	private Rect panelRect;
	private int panelWidth, panelHeight;
	/**
	 * 上边的阴影
	 */
	public View topShape;
	/**
	 * 授权提示
	 */
	private Rect tipRect;
	private int tipTextWidth, tipTextHeight;
	public TextView tipText;
	/**
	 * 头像
	 */
	private Rect avatarRect;
	private int avatarWidth, avatarHeight;
	public CircleImageView avatarImage;
	/**
	 * 名字
	 */
	private Rect nameRect;
	private int nameTextWidth, nameTextHeight;
	public TextView nameText;
	/**
	 * 电话
	 */
	private Rect phoneRect;
	private int phoneTextWidth, phoneTextHeight;
	public TextView phoneText;
	/**
	 * 使用协议
	 */
	private Rect agreementRect;
	private int agreementWidth, agreementHeight;
	public BottomAuthorizeLayout agreementView;
	/**
	 * 确认登录
	 */
	private Rect confirmRect;
	private int confirmWidth, confirmHeight;
	public TextView confirmButton;
	/**
	 * 更多帐号
	 */
	private Rect moreItemRect;
	private int moreItemWidth, moreItemHeight;
	public TvStationAuthorizeItem moreAccountItem;
	/**
	 * 其他登录
	 */
	private Rect otherItemRect;
	private int otherItemWidth, otherItemHeight;
	public TvStationAuthorizeItem otherLoginItem;

	/**
	 * Set in measureViews; the vertical spacings scale with screenHeight over 1080 and sideMargin
	 * with screenWidth over 1920.
	 */
	private int topSpacing, smallSpacing;
	private int buttonHeight;
	private int sideMargin, bottomMargin, itemSpacing;

	public TvStationAuthorizeView(Context context) {
		this(context, null);
	}

	public TvStationAuthorizeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
		initRects();
	}

	private void initRects() {
		panelRect = new Rect();
		tipRect = new Rect();
		avatarRect = new Rect();
		nameRect = new Rect();
		phoneRect = new Rect();
		agreementRect = new Rect();
		confirmRect = new Rect();
		moreItemRect = new Rect();
		otherItemRect = new Rect();
	}

	private void initViews(Context context) {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		setBackgroundColor(0xff000000);

		topShape = new View(context);
		topShape.setBackgroundResource(AccountResource.DrawableRes.tvstation_authorize_top_shape);
		addView(topShape);

		tipText = new TextView(context);
		tipText.setIncludeFontPadding(false);
		// Text size in pixels scales with screen height; on a 720-pixel-tall display, 720*40/1080
		// gives 26, because integer division drops the fraction.
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		tipText.setTextColor(Color.parseColor("#818181"));
		tipText.setText(AccountResource.StringRes.authorization_use_qx);
		addView(tipText);

		avatarImage = new CircleImageView(context);
		addView(avatarImage);

		nameText = new TextView(context);
		nameText.setIncludeFontPadding(false);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		nameText.setTextColor(Color.parseColor("#313131"));
		addView(nameText);

		phoneText = new TextView(context);
		phoneText.setIncludeFontPadding(false);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 30 / 1080);
		phoneText.setTextColor(Color.parseColor("#818181"));
		addView(phoneText);

		agreementView = new BottomAuthorizeLayout(context);
		addView(agreementView);

		confirmButton = new TextView(context);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 30 / 1080);
		confirmButton.setText(AccountResource.StringRes.comfirm_authorize);
		confirmButton.setTextColor(0xffffffff);
		confirmButton.setBackgroundResource(AccountResource.DrawableRes.tvstation_authorize_comfirm_login_selector);
		addView(confirmButton);

		moreAccountItem = new TvStationAuthorizeItem(context);
		moreAccountItem.setIconAndTitle(AccountResource.DrawableRes.tvstation_authorize_item_more_account_icon, getResources().getString(AccountResource.StringRes.more_account));
		addView(moreAccountItem);

		otherLoginItem = new TvStationAuthorizeItem(context);
		otherLoginItem.setIconAndTitle(AccountResource.DrawableRes.tvstation_authorize_item_other_login_icon, getResources().getString(AccountResource.StringRes.another_login));
		addView(otherLoginItem);

		// Confirm begins as the only selected child, and the key handling finds the selection by
		// checking which child is selected.
		confirmButton.setSelected(true);
		setCurrentView(confirmButton);
	}

	/**
	 * Forces a child to exactly the given pixel size, so each child ends up the size measureViews
	 * computed, whatever it would measure to on its own.
	 */
	private void measureView(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	private void layoutView(View view, Rect rect) {
		view.layout(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Computes every spacing and child size. Text widths come from first measuring the TextViews
	 * at a fixed height, while the panel, avatar and agreement sizes are pure ratios; on 1920x1080
	 * the panel is 730x600 and the avatar 134x134.
	 */
	private void measureViews() {
		topSpacing = screenHeight * 43 / 1080;
		smallSpacing = screenHeight * 16 / 1080;
		buttonHeight = screenHeight * 208 / 1080;
		sideMargin = screenWidth * 66 / 1920;
		bottomMargin = screenHeight * 84 / 1080;
		itemSpacing = screenHeight * 33 / 1080;

		panelWidth = screenWidth * 730 / 1920;
		panelHeight = screenHeight * 600 / 1080;

		tipTextHeight = screenHeight * 40 / 1080;
		tipText.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(tipTextHeight, MeasureSpec.EXACTLY));
		tipTextWidth = tipText.getMeasuredWidth();

		// Both sides come from the width ratio, so the avatar stays square on screens that are not
		// 16:9.
		avatarHeight = avatarWidth = screenWidth * 134 / 1920;

		nameTextHeight = tipTextHeight;
		// The name width is capped at the panel width, so a long name cannot grow wider than the
		// panel.
		nameText.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(nameTextHeight, MeasureSpec.EXACTLY));
		nameTextWidth = nameText.getMeasuredWidth();

		phoneTextHeight = screenHeight * 30 / 1080;
		phoneText.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(phoneTextHeight, MeasureSpec.EXACTLY));
		phoneTextWidth = phoneText.getMeasuredWidth();

		agreementWidth = panelWidth;
		agreementHeight = screenHeight * 208 / 1080;

		confirmButton.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST));
		confirmWidth = confirmButton.getMeasuredWidth();
		confirmHeight = confirmButton.getMeasuredHeight();

		moreAccountItem.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST));
		moreItemWidth = moreAccountItem.getMeasuredWidth();
		moreItemHeight = moreAccountItem.getMeasuredHeight();

		otherLoginItem.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST));
		otherItemWidth = otherLoginItem.getMeasuredWidth();
		otherItemHeight = otherLoginItem.getMeasuredHeight();
	}

	/**
	 * Derives each Rect from the stored sizes, centering most children horizontally on the screen
	 * and stacking them down from the panel top. On 1920x1080 the panel spans 595..1325 by
	 * 240..840, the tip 283..323, the avatar 366..500, the name 516..556 and the phone 572..602.
	 */
	private void calculateLayout() {
		panelRect.left = (screenWidth - panelWidth) / 2;
		panelRect.top = (screenHeight - panelHeight) / 2;
		panelRect.right = panelRect.left + panelWidth;
		panelRect.bottom = panelRect.top + panelHeight;

		tipRect.left = (screenWidth - tipTextWidth) / 2;
		tipRect.top = panelRect.top + topSpacing;
		tipRect.right = tipRect.left + tipTextWidth;
		tipRect.bottom = tipRect.top + tipTextHeight;

		avatarRect.left = (screenWidth - avatarWidth) / 2;
		avatarRect.top = tipRect.bottom + topSpacing;
		avatarRect.right = avatarRect.left + avatarWidth;
		avatarRect.bottom = avatarRect.top + avatarHeight;

		nameRect.left = (screenWidth - nameTextWidth) / 2;
		nameRect.top = avatarRect.bottom + smallSpacing;
		nameRect.right = nameRect.left + nameTextWidth;
		nameRect.bottom = nameRect.top + nameTextHeight;

		phoneRect.left = (screenWidth - phoneTextWidth) / 2;
		phoneRect.top = nameRect.bottom + smallSpacing;
		phoneRect.right = phoneRect.left + phoneTextWidth;
		phoneRect.bottom = phoneRect.top + phoneTextHeight;

		// The agreement area is pinned to the panel's bottom edge and is buttonHeight tall, so on
		// 1920x1080 it spans 632..840 vertically across the panel's full width.
		agreementRect.left = (screenWidth - agreementWidth) / 2;
		agreementRect.bottom = panelRect.bottom;
		agreementRect.right = panelRect.right;
		agreementRect.top = agreementRect.bottom - buttonHeight;

		// the confirm button straddles the bottom edge of the panel
		confirmRect.left = (screenWidth - confirmWidth) / 2;
		confirmRect.bottom = agreementRect.bottom + confirmHeight / 2;
		confirmRect.right = confirmRect.left + confirmWidth;
		confirmRect.top = confirmRect.bottom - confirmHeight;

		// Both items sit in the bottom-right corner. Other-login rests bottomMargin above the
		// screen bottom (bottom 996 on a 1080 screen), and more-accounts stacks itemSpacing above
		// it, so otherItemRect must be computed first.
		otherItemRect.right = screenWidth - sideMargin;
		otherItemRect.left = otherItemRect.right - otherItemWidth;
		otherItemRect.bottom = screenHeight - bottomMargin;
		otherItemRect.top = otherItemRect.bottom - otherItemHeight;

		moreItemRect.right = screenWidth - sideMargin;
		moreItemRect.bottom = otherItemRect.top - itemSpacing;
		moreItemRect.left = moreItemRect.right - moreItemWidth;
		moreItemRect.top = moreItemRect.bottom - moreItemHeight;
	}

	/**
	 * Marks the view selected and current without clearing the previous one; every caller
	 * deselects the old view first, which keeps one selected child.
	 */
	private void setCurrentView(View view) {
		view.setSelected(true);
		currentView = view;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (otherLoginItem.isSelected()) {
					otherLoginItem.setSelected(false);
					// isShown is false when the item or any ancestor is not visible, so a hidden
					// more-accounts item is skipped and the selection goes straight to confirm.
					if (moreAccountItem.isShown()) {
						setCurrentView(moreAccountItem);
					} else {
						setCurrentView(confirmButton);
					}
					isHandled = true;
				} else if (moreAccountItem.isSelected()) {
					moreAccountItem.setSelected(false);
					setCurrentView(confirmButton);
					isHandled = true;
				}
				return isHandled;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (confirmButton.isSelected()) {
					confirmButton.setSelected(false);
					if (moreAccountItem.isShown()) {
						setCurrentView(moreAccountItem);
					} else {
						setCurrentView(otherLoginItem);
					}
					isHandled = true;
				} else if (moreAccountItem.isSelected()) {
					moreAccountItem.setSelected(false);
					setCurrentView(otherLoginItem);
					isHandled = true;
				}
				return isHandled;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// The click is not marked handled, so the same Enter or center event is still
				// passed to super.dispatchKeyEvent below, as are key-up events and other keys.
				currentView.performClick();
				break;
			}
			break;
		}
		if (!isHandled) {
			isHandled = super.dispatchKeyEvent(event);
		}
		return isHandled;
	}

	public View getCurrentView() {
		return currentView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The Rects are recomputed on every layout pass from the sizes stored by the last
		// onMeasure.
		calculateLayout();
		// Children draw in the order they were added, so topShape, laid over the panel Rect, sits
		// beneath the rest.
		layoutView(topShape, panelRect);
		layoutView(tipText, tipRect);
		layoutView(avatarImage, avatarRect);
		layoutView(nameText, nameRect);
		layoutView(phoneText, phoneRect);
		layoutView(agreementView, agreementRect);
		layoutView(confirmButton, confirmRect);
		layoutView(otherLoginItem, otherItemRect);
		layoutView(moreAccountItem, moreItemRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Apart from this call, the incoming specs are ignored, and the final size is the screen
		// size set below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureViews();
		measureView(topShape, panelWidth, panelHeight);
		measureView(tipText, tipTextWidth, tipTextHeight);
		measureView(avatarImage, avatarWidth, avatarHeight);
		measureView(nameText, nameTextWidth, nameTextHeight);
		measureView(phoneText, phoneTextWidth, phoneTextHeight);
		measureView(agreementView, agreementWidth, agreementHeight);
		// confirmButton was first measured at its natural size in measureViews; this second
		// measure pins it to exactly that size.
		measureView(confirmButton, confirmWidth, confirmHeight);
		measureView(moreAccountItem, moreItemWidth, moreItemHeight);
		measureView(otherLoginItem, otherItemWidth, otherItemHeight);
		setMeasuredDimension(screenWidth, screenHeight);
	}
}
