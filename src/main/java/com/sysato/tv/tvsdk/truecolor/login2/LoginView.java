/*
 * Builds a full-screen login page from two fixed-position panels: a QR panel on the left and a
 * LoginLayout on the right, plus a LoginDialog that is never added as a child and only appears
 * through showPopup. Every size and offset is scaled from a 1920 x 1080 design by the real display
 * size, computed once at construction and reused by each measure and layout pass. The QR panel is
 * an inner class that reads the outer context, writes the outer screen size and uses the outer
 * layoutChild. It also starts a worker thread that fills the outer gifStream and signals
 * gifHandler, which then hands the animation to the panel's GifView on the handler's thread.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.gif.GifView;

import java.io.InputStream;

/**
 * Full-screen login page with a QR panel on the left and the login form on the right, sized
 * against a 1920 x 1080 reference.
 */
public class LoginView extends ViewGroup {
    private static final String TAG = LoginView.class.getSimpleName();
    /**
     * Screen size in pixels, written first by the QR panel's computeSizes and again by
     * computeSizes here, both from the display metrics, and always reported as this view's
     * measured size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Left panel: a rounded dark background, a centred title, a white rounded QR area with an icon
     * and progress spinner centred on it, a hint below the QR area, and to its right a TV image
     * with an animation over it. Child order sets drawing order, so the background is added first
     * and each overlay after what it covers.
     */
    public class QrCodePanel extends ViewGroup {
        private int screenWidth = getResources().getDisplayMetrics().widthPixels;

        private int panelWidth;
        private int panelHeight;

        public ImageView iconView;
        public ProgressBar progressBar;

        private BackgroundView backgroundView;
        private BackgroundView qrView;
        private TextView titleText;
        public GifView tvPanel;
        public ImageView tvImage;

        private TextView hintText;
        private int iconWidth;
        private int iconHeight;
        private int progressWidth;
        private int progressHeight;

        private int qrWidth ;
        private int qrHeight;
        private int titleWidth;
        private int titleHeight;
        private int hintWidth;
        private int hintHeight;
        private int titleTop;
        private int hintGap;
        private int iconTop;
        private int qrTop;
        private int gap;

        private int tvWidth;
        private int tvHeight;
        private int qrLeft;
        private int iconLeft;
        private int tvTop;
        private Rect iconRect;
        private Rect progressRect;
        private Rect qrRect;
        private Rect titleRect;
        private Rect hintRect;
        private Rect tvRect;
        private Rect backgroundRect;

        /**
         * Like screenWidth, this is set by a field initializer, which runs before the constructor
         * body, so createChildren can already scale text sizes from it even though it is declared
         * last.
         */
        private int screenHeight = getResources().getDisplayMetrics().heightPixels;

        public QrCodePanel(Context context) {
            super(context);

            // createChildren needs only the screen size from the field initializers, but initRects
            // reads the sizes from computeSizes, so computeSizes must run before initRects.
            createChildren();
            computeSizes();
            initRects();
        }

        /**
         * Only rects that depend on screen size alone are filled here; titleRect and hintRect need
         * the measured text sizes and backgroundRect the panel size, so they start empty and are
         * filled in onLayout.
         */
        private void initRects() {
            qrRect = new Rect();
            qrRect.left = qrLeft;
            qrRect.top = qrTop;
            qrRect.right = qrRect.left + qrWidth;
            qrRect.bottom = qrRect.top + qrHeight;


            // At 1920 wide the icon is 297 px at (88, 181), which leaves 20 px on every side
            // inside the 337 px QR square at (68, 161), so the icon sits centred on the QR area.
            iconRect = new Rect();
            iconRect.left = iconLeft;
            iconRect.top = iconTop;
            iconRect.right = iconRect.left + iconWidth;
            iconRect.bottom = iconRect.top + iconHeight;

            progressRect = new Rect();
            // Centres the spinner on the icon: at 1920 wide it is 297 / 2 = 148, so it is offset
            // (297 - 148) / 2 = 74 and starts at (162, 255).
            progressRect.left = iconRect.left + (iconWidth - progressWidth) / 2;
            progressRect.top = iconRect.top + (iconHeight - progressHeight) / 2;
            progressRect.right = progressRect.left + progressWidth;
            progressRect.bottom = progressRect.top + progressHeight;


            titleRect = new Rect();
            hintRect = new Rect();

            tvRect = new Rect();
            // The TV image starts one gap right of the QR square: 405 + 33 = 438 at 1920 wide,
            // ending at 672 inside the 738 px panel.
            tvRect.left = qrRect.right + gap;
            tvRect.top = tvTop;
            tvRect.right = tvRect.left + tvWidth;
            tvRect.bottom = tvRect.top + tvHeight;

            backgroundRect = new Rect();
        }

        private void computeSizes() {
            // The panel publishes the screen size to the enclosing view.
            LoginView.this.screenWidth = screenWidth;
            LoginView.this.screenHeight = screenHeight;
          // Multiplying before dividing keeps integer precision when scaling a design pixel to the
          // real screen, e.g. at 1280 wide the icon is 1280 * 297 / 1920 = 198.
          iconWidth = screenWidth * 297 / 1920;
          iconHeight = iconWidth;

            qrWidth = screenWidth * 337 / 1920;
            qrHeight = qrWidth;

            tvWidth = screenWidth * 234 / 1920;
            tvHeight = tvWidth;

            // The spinner is a square half the icon's width; an odd icon width rounds down.
            progressWidth = iconWidth / 2;
            progressHeight = progressWidth;


            titleTop = screenHeight * 40 / 1080;

            // The hint sits the same distance below the QR square as the title sits below the
            // panel top.
            hintGap = titleTop;

            iconTop = screenHeight * 181 / 1080;
            qrTop = screenHeight * 161 / 1080;
            tvTop = screenHeight * 213 / 1080;

          qrLeft = screenWidth * 68 / 1920;
            iconLeft = screenWidth * 88 / 1920;

            gap = screenWidth * 33 / 1920;
        }

        private void createChildren() {
            // context resolves to the enclosing LoginView field, which LoginView assigns before it
            // builds this panel.
            backgroundView = new BackgroundView(context);
            addView(backgroundView);

            titleText = new TextView(context);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 37 / 1080);
            titleText.setTextColor(Color.parseColor("#a8a8a8"));
            titleText.setText(AssetLoader.loadString(context, "login_title_qr_code"));

            addView(titleText);

            hintText = new TextView(context);
            hintText.getPaint().setFakeBoldText(true);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 37 / 1080);
            hintText.setTextColor(Color.parseColor("#a8a8a8"));
            hintText.setText(AssetLoader.loadString(context, "login_hint"));

            addView(hintText);

            // A second BackgroundView, styled in onMeasure as the white rounded QR square; it is
            // added before the icon and spinner so they draw on top of it.
            qrView = new BackgroundView(context);
            addView(qrView);

            iconView = new ImageView(context);
            addView(iconView);

            progressBar = new ProgressBar(context);
            progressBar.setVisibility(View.VISIBLE);

            addView(progressBar);

            // The static TV image and the animation share tvRect; the animation is added later, so
            // it draws over the image.
            tvImage = new ImageView(context);

            tvImage.setImageBitmap(AssetLoader.loadBitmapDefault(context, "tv_navigation01"));
            addView(tvImage);

            tvPanel = new GifView(context);
            tvPanel.setMode(1);
            tvPanel.init();

            addView(tvPanel);

            // Load the navigation animation off the UI thread, then hand it over via the handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // gifStream is the outer field; it is written on this worker thread and read
                    // in gifHandler once the message arrives, where a null stream is ignored.
                    gifStream = AssetLoader.openGifStream(context, "navigation");
                    gifHandler.sendEmptyMessage(0);
                }
            }).start();
        }

        @Override
        protected void onLayout (boolean changed, int l, int t, int r, int b) {
            // Title and hint rects are filled here because they need titleWidth, hintWidth and
            // panelWidth, which only onMeasure sets; this relies on measure running before layout.
            titleRect.left = (panelWidth - titleWidth) / 2;
            titleRect.top = titleTop;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.bottom = titleRect.top + titleHeight;
            layoutChild(titleText, titleRect);

            layoutChild(iconView, iconRect);
            layoutChild(progressBar, progressRect);
            layoutChild(qrView, qrRect);

            hintRect.left = (panelWidth - hintWidth) / 2;
            // At 1920 x 1080 the QR square ends at 498, so the hint starts at 498 + 40 = 538.
            hintRect.top = qrRect.bottom + hintGap;
            hintRect.right = hintRect.left + hintWidth;
            hintRect.bottom = hintRect.top + hintHeight;
            layoutChild(hintText, hintRect);

            layoutChild(tvImage, tvRect);
            layoutChild(tvPanel, tvRect);

            // The background covers the whole panel; as the first child it draws beneath
            // everything laid out above.
            backgroundRect.left = 0;
            backgroundRect.top = 0;
            backgroundRect.right = panelWidth;
            backgroundRect.bottom = panelHeight;
            layoutChild(backgroundView, backgroundRect);
        }

        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            // The spec sizes are taken as they are, whatever the mode; LoginView passes EXACTLY
            // sizes here.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);

            panelWidth = w;
            panelHeight = h;

            RectF rect = new RectF(0, 0, panelWidth, panelHeight);

            backgroundView.setRect(rect);
            backgroundView.setColor(Color.parseColor("#191919"));
            backgroundView.setCornerRadius(55, 55);
            backgroundView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));

            // Text is measured once without limits to find its natural size, then again EXACTLY at
            // that size, so the measured size matches what onLayout centres.
            titleText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            titleWidth = titleText.getMeasuredWidth();
            titleHeight = titleText.getMeasuredHeight();
            titleText.measure(MeasureSpec.makeMeasureSpec(titleText.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleText.getMeasuredHeight(), MeasureSpec.EXACTLY));

            hintText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            hintWidth = hintText.getMeasuredWidth();
            hintHeight = hintText.getMeasuredHeight();
            hintText.measure(MeasureSpec.makeMeasureSpec(hintText.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hintText.getMeasuredHeight(), MeasureSpec.EXACTLY));

            iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
            progressBar.measure(MeasureSpec.makeMeasureSpec(progressWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));

            rect = new RectF(0, 0, qrWidth, qrHeight);
            qrView.setRect(rect);
            qrView.setColor(0xffffffff);
            qrView.setCornerRadius(25, 25);
            qrView.measure(MeasureSpec.makeMeasureSpec(qrWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(qrHeight, MeasureSpec.EXACTLY));

            tvImage.measure(MeasureSpec.makeMeasureSpec(tvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tvHeight, MeasureSpec.EXACTLY));
            tvPanel.measure(MeasureSpec.makeMeasureSpec(tvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tvHeight, MeasureSpec.EXACTLY));

            // The panel reports exactly the size it was given.
            setMeasuredDimension(panelWidth, panelHeight);
        }
    }

    public QrCodePanel qrPanel;
    public LoginLayout loginLayout;

    public LoginDialog registerDialog;
    private Rect leftRect;
    private Rect rightRect;
    private int leftWidth;
    private int rightWidth;
    private int rightHeight;
    private int leftHeight;
    private int leftX;
    private int leftY;
    private int gap;

    Context context;

    public LoginView(Context context) {
        super(context);
        // context must be stored before createChildren, because the QR panel's createChildren
        // reads this field.
        this.context = context;

        createChildren();

        // computeSizes runs after createChildren and overwrites the screen size the QR panel
        // wrote, from the same display metrics; computeRects needs its results.
        computeSizes();
        computeRects();

        setBackgroundColor(0xff000000);
    }

    /**
     * Places a child at a rect in this parent's coordinates; the QR panel also uses it for its own
     * children.
     */
    private void layoutChild(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    private void computeSizes() {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;

       this.screenWidth = screenWidth;
       this.screenHeight = screenHeight;
       // At 1920 x 1080 the left panel is 738 x 592 at (308, 238) and the right one 535 x 664
       // after a 31 px gap; 308 + 738 + 31 + 535 = 1612 leaves 308 on the right, so the pair is
       // centred horizontally.
       leftWidth  = screenWidth * 738 / 1920;
       leftHeight = screenHeight * 592 / 1080;

     rightWidth = screenWidth * 535 / 1920;
     rightHeight = screenHeight * 664 / 1080;

      leftX = screenWidth * 308 / 1920;
      leftY = screenHeight * 238 / 1080;

      gap = screenWidth * 31 / 1920;
    }

    private void computeRects() {

        leftRect = new Rect();
        leftRect.left = leftX;
        leftRect.top = leftY;
        leftRect.right = leftRect.left + leftWidth;
        leftRect.bottom = leftRect.top + leftHeight;

        rightRect = new Rect();
        // Both panels share the top edge; at 1920 x 1080 the right one spans x 1077 to 1612 and y
        // 238 to 902, taller than the left one, which ends at 830.
        rightRect.left = leftRect.right + gap;
        rightRect.top = leftY;
        rightRect.right = rightRect.left + rightWidth;
        rightRect.bottom = rightRect.top + rightHeight;
    }

    /**
     * A Handler made without a Looper binds to the creating thread's looper, so the message is
     * handled there only after this constructor returns, by which time qrPanel is assigned.
     */
    private Handler gifHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the worker got no stream, the static TV image stays as the only picture.
            if (gifStream == null) {
                return;
            }

            qrPanel.tvPanel.setGif(gifStream);
        }

    };

    InputStream gifStream;

    private void createChildren() {
        qrPanel = new QrCodePanel(context);
        addView(qrPanel);

        loginLayout = new LoginLayout(context);
        addView(loginLayout);

        // The dialog is created but not added as a child; it appears only through showPopup.
        registerDialog = new LoginDialog(context);
    }


    public void showPopup() {
        registerDialog.show();
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        // Uses the rects fixed at construction, so the bounds passed in are ignored.
        layoutChild(qrPanel, leftRect);
        layoutChild(loginLayout, rightRect);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: both panels get EXACTLY their design sizes and this view
        // reports the full screen size.
        qrPanel.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(leftHeight, MeasureSpec.EXACTLY));
        loginLayout.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rightHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(screenWidth, screenHeight);
    }
}
