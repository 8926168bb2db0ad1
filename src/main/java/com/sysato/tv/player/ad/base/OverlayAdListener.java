package com.sysato.tv.player.ad.base;

import com.sysato.tv.util.ActionRouter;
import com.bravovio.AppContext;
import com.bravovio.ad.AdListener2;

/**
 * Close and failure both hide the overlay, clear paused so showAd may run again, and post
 * checkAdEnabled.
 */
class OverlayAdListener implements AdListener2 {
	final AdPlayerActivity activity;
	
	OverlayAdListener(AdPlayerActivity a) {
	    this.activity = a;
	}

	@Override
	public void onAdShown(int arg1) {
	}

	@Override
	public void onAdClosed(int arg1) {
	    // hideAdOverlay sets overlayAd to null, so a repeated close callback is ignored.
	    if((this.activity.overlayAd != null) && (this.activity.handler != null)) {
	        this.activity.handler.post(this.activity.hideAdRunnable);
	        this.activity.paused = false;
	        this.activity.handler.post(this.activity.checkAdRunnable);
	    }
	}

	@Override
	public void onOpenUrl(String arg3) {
	    ActionRouter.route(AppContext.getContext(), arg3, null);
	}

	@Override
	public void onAdReceived(int arg2) {
	    this.activity.adContainer.removeView(this.activity.placeholderView);
	    // Removing first avoids adding the placeholder twice.
	    this.activity.adContainer.addView(this.activity.placeholderView);
	}

	@Override
	public void onAdFailed(int arg2, int errorCode) {
	    if(this.activity.overlayAd != null) {
	        this.activity.handler.post(this.activity.hideAdRunnable);
	        this.activity.paused = false;
	        this.activity.handler.post(this.activity.checkAdRunnable);
	    }
	}

}
