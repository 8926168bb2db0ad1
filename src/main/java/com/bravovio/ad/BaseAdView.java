/*
 * Base frame for ad views that relays ad callbacks to an optional listener and reports lifecycle
 * events to AdReporter. Subclasses hold the current loader and vendor config, call startRequest,
 * markLoaded and markFailed as a request progresses, and use release to drop the loader. Receive,
 * show and click are each reported once per view, and failures once per change of vendor.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import java.util.ArrayList;

public abstract class BaseAdView extends FrameLayout implements AdListener2 {

	/**
	 * Set only when the view was created with an Activity context; otherwise it stays null.
	 */
	protected Activity activity;
	protected String adKey;
	protected AdLoader adLoader;
	protected ApiSitesResult.TCApiSitesResultVendorConfigItem vendorConfig;
	protected ArrayList<String> vendorNames;

	private AdListener2 listener;
	private String position;

	// -1: not requested, 0: requesting, 1: loaded, 2: failed
	private int loadState = -1;
	private boolean failReported = false;
	private boolean receiveReported = false;
	private int lastCode = -1;
	private boolean clickReported = false;

	public BaseAdView(Context context) {
		this(context, null, 0);
	}

	public BaseAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	protected abstract int getAdViewType();

	public AdListener2 getListener() {
		return listener;
	}

	protected String getPosition() {
		return position;
	}

	/**
	 * Destroys and drops the loader and forgets the vendor, so pause, resume and show do nothing
	 * until a new loader is set.
	 */
	protected void release() {
		if (adLoader != null) {
			adLoader.destroy();
			adLoader = null;
		}
		vendorConfig = null;
	}

	public void pauseAd() {
		if (adLoader != null) {
			adLoader.pause();
		}
	}

	public void resumeAd() {
		if (adLoader != null) {
			adLoader.resume();
		}
	}

	public void setAdKey(String value) {
		this.adKey = value;
	}

	public void setListener(AdListener2 value) {
		this.listener = value;
	}

	public void setPosition(String value) {
		this.position = value;
	}

	public void showAd() {
		if (adLoader != null) {
			adLoader.show();
		}
	}

	/**
	 * The state moves only from -1 to 0 and then to 1 or 2, and nothing resets it. Each view
	 * therefore reports at most one request start and one outcome, and later calls are ignored.
	 */
	protected final void startRequest() {
		if (loadState == -1) {
			loadState = 0;
			AdReporter.reportState(adKey, getAdViewType(), isDisabled(), position, loadState);
		}
	}

	protected final void markLoaded() {
		if (loadState == 0) {
			loadState = 1;
			AdReporter.reportState(adKey, getAdViewType(), isDisabled(), position, loadState);
		}
	}

	protected final void markFailed() {
		if (loadState == 0) {
			loadState = 2;
			AdReporter.reportState(adKey, getAdViewType(), isDisabled(), position, loadState);
		}
	}

	@Override
	public void onAdReceived(int vendor) {
		if (listener != null) {
			listener.onAdReceived(vendor);
		}
		if (!receiveReported) {
			receiveReported = true;
			AdReporter.reportReceive(adKey, AdManager.vendorName(vendor), getAdViewType(), position, true);
		}
	}

	@Override
	public void onAdFailed(int vendor, int error) {
		if (listener != null) {
			listener.onAdFailed(vendor, error);
		}
		// Consecutive failures from the same vendor are reported once; failures from vendors 3, 3,
		// 5, 3 produce three reports.
		if (lastCode != vendor) {
			lastCode = vendor;
			AdReporter.reportReceive(adKey, AdManager.vendorName(vendor), getAdViewType(), position, false);
		}
	}

	@Override
	public void onAdMessage(String text) {
		if (listener != null) {
			listener.onAdMessage(text);
		}
	}

	@Override
	public void onAdShown(int vendor) {
		if (listener != null) {
			listener.onAdShown(vendor);
		}
		// Only the first show for this view is reported.
		if (!failReported) {
			failReported = true;
			AdReporter.reportShow(adKey, AdManager.vendorName(vendor), getAdViewType(), position);
		}
	}

	@Override
	public void onAdClosed(int vendor) {
		if (listener != null) {
			listener.onAdClosed(vendor);
		}
	}

	@Override
	public void onAdClicked(int vendor) {
		if (listener != null) {
			listener.onAdClicked(vendor);
		}
		if (!clickReported) {
			clickReported = true;
			AdReporter.reportClick(adKey, AdManager.vendorName(vendor), getAdViewType(), position);
		}
	}

	@Override
	public void onOpenUrl(String url) {
		if (listener != null) {
			listener.onOpenUrl(url);
		}
	}

	/**
	 * Passed to every state report; this base returns false, and subclasses may override it.
	 */
	protected boolean isDisabled() {
		return false;
	}

	/**
	 * Ignores null, creates the list on first use and keeps duplicates, appending the item's b
	 * field.
	 */
	protected void addVendor(ApiSitesResult.TCApiSitesResultVendorConfigItem vendorConfigItem) {
		if (vendorConfigItem != null) {
			if (vendorNames == null) {
				vendorNames = new ArrayList<String>();
			}
			vendorNames.add(vendorConfigItem.b);
		}
	}
}
