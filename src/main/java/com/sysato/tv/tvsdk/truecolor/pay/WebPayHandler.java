/*
 * Runs a web-page payment: both entry points fetch the product list from the API, and a valid,
 * non-empty reply is cached in a field shared by all instances. dispatchProducts then acts by
 * mode. In query mode it turns the cache into Product objects for the listener; in pay mode it
 * replaces the activity's content with a title bar and a WebView that loads a URL read from
 * LocalStore. The back icon reports failure, and the page's JavaScript reports completion through
 * a bridge object. The page title fills the title bar unless a load error was seen.
 */
package com.sysato.tv.tvsdk.truecolor.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.tvsdk.truecolor.Product;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.api.EventLogger;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPaymentProducts;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPaymentProducts.ProductItem;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class WebPayHandler extends PayHandler {

	private static final String TAG = WebPayHandler.class.getSimpleName();

	/**
	 * Full-size layout with a title bar across the top, a centred title, a back icon inset from
	 * the left, and the WebView filling the rest. The 46, 16 and 12 dp sizes become pixels here,
	 * for example 92, 32 and 24 at a density of 2.
	 */
	private static class WebPayLayout extends ViewGroup {
		public View titleBar;
		public TextView titleView;
		public ImageView backButton;
		public WebView webView;

		private int titleBarHeight;
		private int titleTextWidth;
		private int titleTextHeight;
		private int iconSize;
		private int padding;
		private int width;
		private int height;

		public WebPayLayout(Context context) {
			super(context);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			titleBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm);
			iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);

			titleBar = new View(context);
			titleBar.setBackgroundColor(0xFF2775EA);
			addView(titleBar);

			titleView = new TextView(context);
			titleView.setTextColor(0xFFFFFFFF);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			titleView.setSingleLine(true);
			titleView.setMaxEms(10);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			addView(titleView);

			backButton = new ImageView(context);
			backButton.setImageDrawable(AssetLoader.makeStateBitmapDrawable(context, "web_back_normal",
					"web_back_pressed"));
			addView(backButton);

			webView = new WebView(context);
			addView(webView);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			titleBar.layout(0, 0, width, titleBarHeight);
			// Centres the measured title: with a width of 1080 and a title width of 300, it spans
			// 390 to 690.
			titleView.layout((width - titleTextWidth) / 2, (titleBarHeight - titleTextHeight) / 2, (width + titleTextWidth) / 2, (titleBarHeight + titleTextHeight) / 2);
			backButton.layout(padding, (titleBarHeight - iconSize) / 2, padding + iconSize, (titleBarHeight + iconSize) / 2);
			webView.layout(0, titleBarHeight, width, height);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Spec sizes are taken as given whatever the mode. Only the title is measured, because
			// onLayout needs its size to centre it; the other children get their bounds directly
			// in onLayout.
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.AT_MOST));

			titleTextWidth = titleView.getMeasuredWidth();
			titleTextHeight = titleView.getMeasuredHeight();

			width = w;
			height = h;
			setMeasuredDimension(w, h);
		}
	}

	class JsBridge {
		Activity activity;

		public JsBridge(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Called from page JavaScript; both arguments are ignored and the listener's onFinished is
		 * fired.
		 */
		@JavascriptInterface
		public void _getCompletedStatus(int statusCode, String statusText) {
			WebPayHandler.this.notifyEnd();
		}
	}

	/**
	 * Shared by all instances and replaced on each successful fetch; while it is null,
	 * dispatchProducts and showWebPay do nothing.
	 */
	private static ApiPaymentProducts cachedProducts;

	private Activity activity;
	private WebPayLayout layout;
	private String param;
	private String payUrl;
	/**
	 * Set by onReceivedError and cleared before each load; while it is set, page titles are not
	 * shown.
	 */
	private boolean loadError;

	WebPayHandler() {
	}

	/**
	 * Success needs a non-null response whose data is ApiPaymentProducts, with status "success"
	 * and at least one product. Anything else reports failure and leaves the previous cache in
	 * place.
	 */
	private void fetchProducts() {
		ApiRequests.fetchProducts(activity.getApplicationContext(), new ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				if (response != null && response.data instanceof ApiPaymentProducts) {
					ApiPaymentProducts productsRes = ((ApiPaymentProducts) response.data);
					if ("success".equals(productsRes.status)) {
						if (productsRes.products != null && productsRes.products.length > 0) {
							WebPayHandler.cachedProducts = productsRes;
							WebPayHandler.this.dispatchProducts();
							return;
						}
					}
				}

				notifyFailure();
			}
		});
	}

	private void onCloseClicked() {
		notifyFailure();
	}

	/**
	 * In query mode, each cached item becomes a Product. Optional fields are copied only when
	 * non-empty, and a non-empty displayTitle replaces title. In pay mode, the web page is shown
	 * instead.
	 */
	private void dispatchProducts() {
		if (cachedProducts != null) {
			if (payType == TYPE_QUERY_ONLY) {
				List<Product> productList = new ArrayList<Product>();
				List<String> addProductId = new ArrayList<String>();
				for (ProductItem item : cachedProducts.products) {
					Product product = new Product();
					product.productId = item.productId;
					product.title = item.title;
					product.price = item.price;
					product.currency = item.currency;
					if (!TextUtils.isEmpty(item.amount + "")) {
						product.amount = item.amount;
					}
					if (!TextUtils.isEmpty(item.description)) {
						product.description = item.description;
					}
					if (!TextUtils.isEmpty(item.imageUrl)) {
						product.imageUrl = item.imageUrl;
					}
					if (!TextUtils.isEmpty(item.unit)) {
						product.unit = item.unit;
					}
					if (!TextUtils.isEmpty(item.extra)) {
						product.extra = item.extra;
					}
					if (!TextUtils.isEmpty(item.displayTitle)) {
						product.title = item.displayTitle;
					}
					if (!TextUtils.isEmpty(item.tag)) {
						product.tag = item.tag;
					}
					product.type = item.type;
					productList.add(product);
				}

				if (productList.isEmpty()) {
					notifyFailure();
				} else {
					notifyProducts(productList.toArray(new Product[productList.size()]));
				}
			} else if (payType == TYPE_QUERY_AND_PAY) {
				showWebPay();
			}
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface" })
	private void showWebPay() {
		if (cachedProducts != null) {
			Window window = activity.getWindow();
			// setFlags keeps only bits inside the mask, so the value here ANDed with
			// FLAG_FULLSCREEN is zero and the call clears the fullscreen flag.
			window.setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			layout = new WebPayLayout(activity);
			layout.webView.setDrawingCacheEnabled(true);
			// The clients and the bridge are attached before loadUrl, so events and script calls
			// from the first page are handled. The bridge is exposed to scripts under a fixed
			// object name.
			layout.webView.setWebViewClient(webViewClient);
			layout.webView.setWebChromeClient(chromeClient);
			layout.webView.getSettings().setJavaScriptEnabled(true);
			layout.webView.getSettings().setDomStorageEnabled(true);
			layout.webView.addJavascriptInterface(new JsBridge(activity), "kankan");
			layout.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WebPayHandler.this.onCloseClicked();
				}
			});
			// Replaces the activity's whole content with the payment layout.
			activity.setContentView(layout);
			// Cleared so that an error on an earlier page does not hide this page's title.
			loadError = false;
			notifyStart();
			layout.webView.loadUrl(buildPayUrl());
		}
	}

	// Reads the stored pay URL and switches it to the TV SDK variant
	private String buildPayUrl() {
		// replaceAll treats "other" as a regex and changes every match, so
		// ".../other/pay?from=other" becomes ".../tv_sdk/pay?from=tv_sdk". With no stored URL,
		// null is returned.
		String url = null;
		payUrl = LocalStore.getString("qr_pay_url", null);
		if (!TextUtils.isEmpty(payUrl)) {
			url = payUrl.replaceAll("other", "tv_sdk");
			if (TextUtils.isEmpty(payUrl)) {
				notifyFailure();
			}
		}

		return url;
	}

	@Override
	protected void doPay(Activity activity) {
		// The activity is kept for the fetch callback and the later page; the event is logged
		// right after the request starts.
		this.activity = activity;
		fetchProducts();
		EventLogger.logEvent(activity.getApplicationContext(), "query_project_action");
	}

	@Override
	protected void doPayWithParams(Activity activity, int repay, String orderId) {
		// orderId is kept in param; the flow then continues through the same product fetch as
		// doPay.
		this.activity = activity;
		this.param = orderId;
		fetchProducts();
	}

	protected WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only flags the error; the listener is not told, and the flag stops later titles from
			// replacing the text.
			loadError = true;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(AssetLoader.loadString(activity, "ssl_error_msg"));
			builder.setPositiveButton(AssetLoader.loadString(activity, "positive"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton(AssetLoader.loadString(activity, "negative"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							return true;
						}
					}
					return false;
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	protected WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// layout is null until showWebPay builds it.
			if (!loadError && layout != null)
				layout.titleView.setText(title);
		}
	};
}
