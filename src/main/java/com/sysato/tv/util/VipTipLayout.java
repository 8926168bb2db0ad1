/*
 * Builds a full-width RelativeLayout holding the bug_vip_tip image, sized in proportion to the
 * screen.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysato.tvboy.R;

public class VipTipLayout {

	public static RelativeLayout createVipTipLayout(Activity ctx) {
		int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
		RelativeLayout content = new RelativeLayout(ctx);
		ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(contentParams);

		ImageView top = new ImageView(ctx);
		top.setImageResource(R.drawable.bug_vip_tip);
		// On a 1280x720 display the width is 1280*733/1920 = 488 and the height 720*94/1080 = 62,
		// after integer truncation.
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth * 733 / 1920,
				screenHeight * 94 / 1080);
		// This two-argument addRule sets only ALIGN_PARENT_RIGHT, with the non-zero
		// ALIGN_PARENT_TOP constant as its value; the image reaches the top through the layout's
		// default placement plus topMargin.
		topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP);
		topParams.topMargin = ctx.getResources().getDimensionPixelOffset(
				R.dimen.padding_large);
		top.setLayoutParams(topParams);
		content.addView(top);
		return content;
	}
}
