/*
 * Lays out an ad card in one of two modes, which setData picks: a web page in a WebView with a
 * small close view at its top-right corner, or a native card. The card has an image, a rounded
 * title panel holding the title and an optional price or description line, and close and buy
 * buttons beneath the panel. onMeasure takes only the height from its spec and, when that height
 * differs from the cached one, calls computeLayout to scale every size from a 1080px design and
 * fill the child rectangles. onLayout then places the children from those rectangles. setData
 * switches visibilities and clears the cached height so the next measure recomputes everything.
 */
package com.bravovio.ad.qxun;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdResources;
import com.bravovio.ad.modules.ApiWatchingResult;
import com.bravovio.image.ImageLoader;

class AdWatchingView extends ViewGroup {
	private WebView webView;
	private ImageView imageView;
	private TextView titleView, priceView, closeView, buyView;
	private View webCloseView;
	private View titleBgView;
	/**
	 * Height from the last measure pass that ran computeLayout; 0 forces a recompute on the next
	 * onMeasure, which setData triggers by resetting it.
	 */
	private int viewHeight;
	/**
	 * Web page size in design pixels, taken from the data or set to 640x100 when the data gives
	 * none; only the web mode reads it.
	 */
	private int sourceWidth, sourceHeight;
	private int imageSize, closeWidth, closeHeight, buyWidth, buyHeight;
	private int titleBgHeight, panelWidth;
	private int titleWidth, titleHeight;
	private int priceWidth, priceHeight;
	/**
	 * Child frames in this view's coordinates, filled by computeLayout in image mode and read by
	 * onLayout; the same objects are reused across passes.
	 */
	private Rect imageRect = new Rect();
	private Rect closeRect = new Rect();
	private Rect buyRect = new Rect();
	private Rect titleBgRect = new Rect();
	private Rect titleRect = new Rect();
	private Rect priceRect = new Rect();
	private int webViewWidth;
	private int webViewHeight;
	private int webCloseSize;
	/**
	 * True when the price slot shows the description instead of a price, which selects the
	 * smaller, non-bold style and the smaller overlap in computeLayout.
	 */
	private boolean useAltPriceStyle;

	public AdWatchingView(Context context) {
		this(context, null);
	}
	
	public AdWatchingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(AdResources.layout.layout_ad_watching, this);
		
		webView = (WebView) findViewById(AdResources.id.ad_watching_webview);
		AdQxunUtils.setupWebView(context, webView);
		webCloseView = findViewById(AdResources.id.ad_watching_web_close);
		imageView = (ImageView) findViewById(AdResources.id.ad_watching_image);
		titleBgView = findViewById(AdResources.id.ad_watching_title_bg);
		titleView = (TextView) findViewById(AdResources.id.ad_watching_title);
		priceView = (TextView) findViewById(AdResources.id.ad_watching_price);
		closeView = (TextView) findViewById(AdResources.id.ad_watching_close);
		buyView = (TextView) findViewById(AdResources.id.ad_watching_button);
		useAltPriceStyle = false;
	}
	
	// All sizes are scaled against a design height of 1080px.
	private void computeLayout() {
		// Only the active mode's sizes are recomputed, so the other mode's fields keep their old
		// values; onMeasure and onLayout read them under the same visibility test. Each size is
		// the design value times viewHeight / 1080 in integer math, e.g. at viewHeight 540 the
		// default 640x100 page becomes 320x50 and the close square 30.
		if (webView.getVisibility() == View.VISIBLE) {
			webViewWidth = (viewHeight * sourceWidth) / 1080;
			webViewHeight = (viewHeight * sourceHeight) / 1080;
			webCloseSize = (viewHeight * 60) / 1080;
		} else {
			// The card's overall frame is a fixed 663x185 design size; at viewHeight 540 it
			// becomes 331x92 because the integer division drops the halves.
			webViewWidth = (viewHeight * 663) / 1080;
			webViewHeight = (viewHeight * 185) / 1080;
			
			imageSize = (viewHeight * 185) / 1080;
			
			titleBgHeight = (viewHeight * 120) / 1080;
			panelWidth = (viewHeight * 570) / 1080;
			int titlePadLeft = (viewHeight * 105) / 1080;
			int titlePadRight = (viewHeight * 10) / 1080;
			
			// A corner radius equal to the panel height makes both ends of the title background
			// fully round.
			float round = titleBgHeight;
			GradientDrawable titleBgShape = new GradientDrawable();
			titleBgShape.setShape(GradientDrawable.RECTANGLE);
			titleBgShape.setColor(getContext().getResources().getColor(AdResources.color.ad_watching_header_bg_color));
			titleBgShape.setCornerRadius(round);
			titleBgView.setBackgroundDrawable(titleBgShape);

			float textSize = (viewHeight * 40) / 1080f;
			titleWidth = panelWidth - titlePadLeft - titlePadRight;
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Measured AT_MOST the padded panel width with free height, so titleHeight reflects
			// the text at that width and feeds the vertical centring below.
			titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			titleHeight = titleView.getMeasuredHeight();
			
			// Overlap pulls the price line up into the title's bottom spacing; it stays 0 when
			// there is no price line.
			int overlap = 0;
			// GONE and INVISIBLE both count as no price here, so priceHeight becomes 0 and the
			// title is centred alone.
			if (priceView.getVisibility() == View.VISIBLE) {
				if (useAltPriceStyle) {
					overlap = (viewHeight * 6) / 1080;
					priceView.setTypeface(null, Typeface.NORMAL);
					textSize = (viewHeight * 34) / 1080f;
					priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				} else {
					overlap = (viewHeight * 8) / 1080;
					priceView.setTypeface(null, Typeface.BOLD);
					textSize = (viewHeight * 44) / 1080f;
					priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				priceWidth = titleWidth;
				priceView.measure(MeasureSpec.makeMeasureSpec(priceWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				priceHeight = priceView.getMeasuredHeight();
			} else {
				priceHeight = 0;
			}

			int r = (viewHeight * 20) / 1080;
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setColor(getContext().getResources().getColor(AdResources.color.ad_watching_close_bg_color));
			float fr = r;
			// GradientDrawable radii run in x,y pairs for top-left, top-right, bottom-right and
			// bottom-left, so only the close button's bottom-left corner is rounded here and only
			// the buy button's bottom-right below, giving the side-by-side pair rounded outer
			// bottom corners.
			shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, fr, fr });
			closeView.setBackgroundDrawable(shape);
			
			shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setColor(getContext().getResources().getColor(AdResources.color.ad_watching_buy_bg_color));
			shape.setCornerRadii(new float[] { 0, 0, 0, 0, fr, fr, 0, 0 });
			buyView.setBackgroundDrawable(shape);
			
			// Close and buy share the 36px design text size and a 190x55 design box.
			textSize = (viewHeight * 36) / 1080f;
			closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			closeWidth = (viewHeight * 190) / 1080;
			closeHeight = (viewHeight * 55) / 1080;
			buyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			buyWidth = closeWidth;
			buyHeight = closeHeight;
			
			imageRect.left = 0;
			imageRect.right = imageRect.left + imageSize;
			imageRect.top = 0;
			imageRect.bottom = imageRect.top + imageSize;

			int margin = (viewHeight * 10) / 1080;
			// The panel starts at the image's horizontal centre, so the image covers its left end;
			// at 1080 that is x=92, and with the 105px pad the title begins at 197, just past the
			// image's right edge at 185.
			titleBgRect.left = (imageRect.left + imageRect.right) / 2;
			titleBgRect.right = titleBgRect.left + panelWidth;
			titleBgRect.top = imageRect.top + margin;
			titleBgRect.bottom = titleBgRect.top + titleBgHeight;
			
			// Centres the title-plus-price block in the panel: at 1080, with title 48, price 56
			// and overlap 8, the block is 96 high, giving (120-48-56+8)/2 = 12 above and 12 below.
			margin = (titleBgHeight - titleHeight - priceHeight + overlap) / 2;
			titleRect.left = titleBgRect.left + titlePadLeft;
			titleRect.right = titleRect.left + titleWidth;
			titleRect.top = titleBgRect.top + margin;
			titleRect.bottom = titleRect.top + titleHeight;

			priceRect.left = titleRect.left;
			priceRect.right = priceRect.left + priceWidth;
			// The price line starts overlap pixels above the title's bottom, so the two lines sit
			// closer together than their measured heights.
			priceRect.top = titleRect.bottom - overlap;
			priceRect.bottom = priceRect.top + priceHeight;
			
			margin = (viewHeight * 77) / 1080;
			// The buttons hug the card's right edge less a 77px design margin, with buy on the
			// right and close directly to its left. Both start at the panel's bottom, which at
			// 1080 is 10+120 = 130, so their 55px height ends at 185, the image's bottom edge.
			buyRect.right = webViewWidth - margin;
			buyRect.left = buyRect.right - buyWidth;
			buyRect.top = titleBgRect.bottom;
			buyRect.bottom = buyRect.top + buyHeight;

			closeRect.right = buyRect.left;
			closeRect.left = closeRect.right - closeWidth;
			closeRect.top = titleBgRect.bottom;
			closeRect.bottom = closeRect.top + closeHeight;
		}
	}
	
	private static void measureExact(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	
	private static void layoutInRect(View view, Rect rect) {
		view.layout(rect.left, rect.top, rect.right, rect.bottom);
	}
	
	/**
	 * The same listener is set on both close controls, the text button of the card and the corner
	 * view of the web page, so it must treat either as a close.
	 */
	public void setClickListener(OnClickListener listener) {
		closeView.setOnClickListener(listener);
		webCloseView.setOnClickListener(listener);
	}
	
	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}
	
	public void setData(ApiWatchingResult.DataBean data) {
		if (data != null) {
			// A non-empty web URL selects web mode and hides every card child; otherwise the card
			// shows, with the image loader given the default drawable as a fallback.
			if (!TextUtils.isEmpty(data.webUrl)) {
				webView.setVisibility(View.VISIBLE);
				webCloseView.setVisibility(View.VISIBLE);
				webView.loadUrl(data.webUrl);
				// Only a positive width and height are kept; otherwise the page is sized as
				// 640x100 design pixels.
				if (data.webWidth > 0 && data.webHeight > 0) {
					sourceWidth = data.webWidth;
					sourceHeight = data.webHeight;
				} else {
					sourceWidth = 640;
					sourceHeight = 100;
				}
				imageView.setVisibility(View.INVISIBLE);
				titleBgView.setVisibility(View.INVISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				priceView.setVisibility(View.INVISIBLE);
				closeView.setVisibility(View.INVISIBLE);
				buyView.setVisibility(View.INVISIBLE);
			} else {
				webView.setVisibility(View.INVISIBLE);
				webCloseView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(data.imageUrl, imageView, AdResources.drawable.ad_watching_default);
				titleBgView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(data.title);
				// A price wins over a description for the second line; with neither, the slot is
				// GONE and the title takes the whole panel height.
				if (!TextUtils.isEmpty(data.price)) {
					priceView.setVisibility(View.VISIBLE);
					priceView.setText(data.price);
					useAltPriceStyle = false;
				} else if (!TextUtils.isEmpty(data.description)) {
					priceView.setVisibility(View.VISIBLE);
					priceView.setText(data.description);
					useAltPriceStyle = true;
				} else {
					priceView.setVisibility(View.GONE);
				}
				closeView.setVisibility(View.VISIBLE);
				buyView.setVisibility(View.VISIBLE);
				buyView.setText(data.buttonText);
			}
		} else {
			// Null data shows an empty card with the default image and blank texts. priceView
			// stays VISIBLE, so its slot is still measured, and useAltPriceStyle keeps its last
			// value.
			webView.setVisibility(View.INVISIBLE);
			webCloseView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			titleBgView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			priceView.setVisibility(View.VISIBLE);
			closeView.setVisibility(View.VISIBLE);
			buyView.setVisibility(View.VISIBLE);
			imageView.setImageResource(AdResources.drawable.ad_watching_default);
			titleView.setText("");
			priceView.setText("");
			buyView.setText("");
		}
		
		// Clearing the cached height makes the next onMeasure rerun computeLayout for the new mode
		// and texts even though the height is unchanged. If no measure has run yet, the first one
		// computes anyway, so no layout request is made.
		if (viewHeight > 0) {
			viewHeight = 0;
			requestLayout();
		}
	}
	
	public void setCloseText(String text) {
		closeView.setText(text);
	}

	/**
	 * Places children from the sizes and rectangles of the last computeLayout; web mode pins the
	 * page at the origin and the close square to its top-right corner.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (webView.getVisibility() == View.VISIBLE) {
			webView.layout(0, 0, webViewWidth, webViewHeight);
			webCloseView.layout(webViewWidth - webCloseSize, 0, webViewWidth, webCloseSize);
		} else {
			layoutInRect(imageView, imageRect);
			layoutInRect(titleBgView, titleBgRect);
			if (priceView.getVisibility() == View.VISIBLE) {
				layoutInRect(titleView, titleRect);
				layoutInRect(priceView, priceRect);
			} else {
				// Without a price line the title spans the panel's full height, matching the
				// height it was measured with in onMeasure.
				titleView.layout(titleRect.left, titleBgRect.top, titleRect.right, titleBgRect.bottom); 
			}
			layoutInRect(closeView, closeRect);
			layoutInRect(buyView, buyRect);
		}
	}
	
	/**
	 * Ignores the width spec and reports webViewWidth x webViewHeight, which is the scaled page
	 * size or the scaled 663x185 card frame. Layout is recomputed only when the height changes or
	 * setData has cleared the cache, and the visible children are then measured EXACTLY to the
	 * computed sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (viewHeight != height) {
			viewHeight = height;
			computeLayout();
		}
		
		if (webView.getVisibility() == View.VISIBLE) {
			measureExact(webView, webViewWidth, webViewHeight);
			measureExact(webCloseView, webCloseSize, webCloseSize);
		} else {
			measureExact(imageView, imageSize, imageSize);
			measureExact(closeView, closeWidth, closeHeight);
			measureExact(buyView, buyWidth, buyHeight);
			
			measureExact(titleBgView, panelWidth, titleBgHeight);
			if (priceView.getVisibility() == View.VISIBLE) {
				measureExact(titleView, titleWidth, titleHeight);
				measureExact(priceView, priceWidth, priceHeight);
			} else {
				measureExact(titleView, titleWidth, titleBgHeight);
			}
		}
		setMeasuredDimension(webViewWidth, webViewHeight);
	}
}
