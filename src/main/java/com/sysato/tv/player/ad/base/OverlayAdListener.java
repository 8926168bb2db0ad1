/*
 * Handles events from the pre-roll PreCinemaAdView made in showOverlayAd. When the ad is received,
 * the activity's placeholder view goes into adContainer. When the ad closes or fails,
 * hideAdRunnable is posted to remove both views, paused is cleared and checkAdRunnable is posted.
 */
package com.sysato.tv.player.ad.base;

import com.sysato.tv.util.ActionRouter;
import com.bravovio.AppContext;
import com.bravovio.ad.AdListener2;

class OverlayAdListener implements AdListener2 {
	final AdPlayerActivity activity;
	
	OverlayAdListener(AdPlayerActivity a) {
	    this.activity = a;
	}

	@Override
	public void onAdShown(int vendor) {
	}

	@Override
	public void onAdClosed(int vendor) {
	    // The overlay check makes this a no-op once hideAdOverlay has nulled overlayAd.
	    if((this.activity.overlayAd != null) && (this.activity.handler != null)) {
	        this.activity.handler.post(this.activity.hideAdRunnable);
	        this.activity.paused = false;
	        this.activity.handler.post(this.activity.checkAdRunnable);
	    }
	}

	@Override
	public void onOpenUrl(String url) {
	    ActionRouter.route(AppContext.getContext(), url, null);
	}

	@Override
	public void onAdReceived(int vendor) {
	    // Removing first keeps a second onAdReceived from adding the placeholder twice.
	    this.activity.adContainer.removeView(this.activity.placeholderView);
	    this.activity.adContainer.addView(this.activity.placeholderView);
	}

	@Override
	public void onAdFailed(int vendor, int errorCode) {
	    if(this.activity.overlayAd != null) {
	        this.activity.handler.post(this.activity.hideAdRunnable);
	        this.activity.paused = false;
	        this.activity.handler.post(this.activity.checkAdRunnable);
	    }
	}

}
