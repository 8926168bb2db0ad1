/*
 * Lays out a fixed set of inflated children for the VIP payment screen. On the left, a
 * product-introduction list sits over a background panel. On the right, a detail panel holds a QR
 * code with its background, prompt text and progress spinner, plus a pay product list. onMeasure
 * derives every size from the display's pixel size scaled against a 1920x1080 design and stores
 * the results in fields; onLayout then places the children from those fields, so it relies on
 * measure having run first. showLoading and hideLoading swap the spinner and the QR image.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.tvboy.R;

/**
 * 登录后支付页面：
 * <p>
 * 产品列表和二维码
 */
public class VipAccountDetailView extends ViewGroup {
    private static String TAG = VipAccountDetailView.class.getCanonicalName();

    private View privilegeListBg; //会员产品列表
    private View detailBg; //支付信息，包括产品列表和二维码
    private View qrBg; //二维码背景
    public ImageView qrContent; //二维码
    public RecyclerView productsIntroduction; //支付列表介绍
    public TextView qrPromptText; //扫码提示
    private TextView payPromptText; //点击支付按钮提示
    public RecyclerView payProducts; //支付产品列表
    private ProgressBar progressBar; //二维码加载

    /**
     * Reused on every layout pass and filled in onLayout from sizes computed in onMeasure.
     */
    private Rect privilegeBgRect;
    private Rect detailRect;
    private Rect qrBgRect;
    private Rect qrRect;
    private Rect qrPromptRect;
    private Rect payPromptRect;
    private Rect payProductsRect;
    private Rect introRect;
    private Rect progressRect;

    private int privilegeWidth;
    private int privilegeHeight;
    private int detailWidth;
    private int detailHeight;

    private int qrBgWidth;
    private int qrBgHeight;
    private int qrWidth;
    private int qrHeight;
    private int promptWidth;
    private int promptHeight;
    private int introWidth;
    private int introHeight;
    private int progressWidth;
    private int progressHeight;

    /**
     * Pixel margins recomputed from the screen size on every onMeasure.
     */
    private int startMargin;
    private int padTiny;
    private int padSmall;
    private int gap;
    private int paddingTopLarge;
    private int listGap;
    private int rightMargin;
    private int listVerticalPadding;
    private int qrTopOffset;

    /**
     * Returned by isSelected in place of the View's own selected state.
     */
    private boolean selected = false;
    private Context context;


    public VipAccountDetailView(Context context) {
        this(context, null);
    }

    public VipAccountDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews(context);
        initRects();
    }

    /**
     * Inflates into this ViewGroup, so the layout must provide every id looked up here. The QR
     * image, its background and the spinner all get the same elevation.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_detail, this);

        privilegeListBg = findViewById(R.id.privilege_list_bg);
        detailBg = findViewById(R.id.detail_bg);
        qrBg = findViewById(R.id.qr_bg);
        qrContent = (ImageView) findViewById(R.id.qr_content);
        qrPromptText = (TextView) findViewById(R.id.qr_prompt_text);
        payPromptText = (TextView) findViewById(R.id.pay_prompt_text);
        payProducts = (RecyclerView) findViewById(R.id.pay_products);
        productsIntroduction = (RecyclerView) findViewById(R.id.products_introduction);
        progressBar = (ProgressBar) findViewById(R.id.qr_load_progress);

        qrBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_qr_bg));
        android.support.v4.view.ViewCompat.setElevation(qrContent, getResources().getDimension(R.dimen.card_normal_elevation));
        android.support.v4.view.ViewCompat.setElevation(qrBg, getResources().getDimension(R.dimen.card_normal_elevation));
        android.support.v4.view.ViewCompat.setElevation(progressBar, getResources().getDimension(R.dimen.card_normal_elevation));

    }

    private void initRects() {
        privilegeBgRect = new Rect();
        detailRect = new Rect();
        qrBgRect = new Rect();
        qrRect = new Rect();
        qrPromptRect = new Rect();
        payPromptRect = new Rect();
        payProductsRect = new Rect();
        introRect = new Rect();
        progressRect = new Rect();
    }

    /**
     * The spinner and the QR image are shown alternately.
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        qrContent.setVisibility(GONE);
    }

    /**
     * Measures at natural size with no constraints, so the measured text size can be read
     * afterwards.
     */
    protected void measureWrapContent(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    protected void measureExactly(View v, int widthPx, int heightPx) {
        v.measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(heightPx, MeasureSpec
                        .EXACTLY));
    }

    protected void layoutView(View v, Rect rect) {
        v.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void hideLoading() {
        progressBar.setVisibility(GONE);
        qrContent.setVisibility(VISIBLE);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Uses the sizes stored by the last onMeasure and ignores l, t, r and b, so children sit at
     * fixed offsets inside this view. On a 1920x1080 screen the left panel spans 102 to 602, and
     * the detail panel starts at 602+25 = 627 and ends at 1817.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        //privilege background
        privilegeBgRect.left = startMargin;
        privilegeBgRect.top = 0;
        privilegeBgRect.right = privilegeBgRect.left + privilegeWidth;
        privilegeBgRect.bottom = privilegeBgRect.top + privilegeHeight;
        layoutView(privilegeListBg, privilegeBgRect);
        //intro
        introRect.left = startMargin;
        // The intro list shares the background panel's rectangle, so it is drawn over it.
        introRect.top = 0;
        introRect.right = introRect.left + introWidth;
        introRect.bottom = introRect.top + introHeight;
        layoutView(productsIntroduction, introRect);

        //詳細の背景
        detailRect.left = privilegeBgRect.right + gap;
        detailRect.top = 0;
        detailRect.right = detailRect.left + detailWidth;
        detailRect.bottom = detailRect.top + detailHeight;
        layoutView(detailBg, detailRect);
        //qr背景
        qrBgRect.top = detailRect.top + qrTopOffset / 2;
        qrBgRect.bottom = qrBgRect.top + qrBgHeight;
        qrBgRect.left = detailRect.left + (detailWidth - qrBgWidth) / 2;
        qrBgRect.right = qrBgRect.left + qrBgWidth;
        layoutView(qrBg, qrBgRect);
        //qrcode
        qrRect.left = qrBgRect.left + (qrBgWidth - qrWidth) / 2;
        qrRect.top = qrBgRect.top + (qrBgHeight - qrHeight) / 2;
        qrRect.right = qrRect.left + qrWidth;
        qrRect.bottom = qrRect.top + qrHeight;
        layoutView(qrContent, qrRect);
        //扫码提示
        qrPromptRect.top = qrRect.bottom + (detailRect.bottom - qrRect.bottom - promptHeight) / 2;
        qrPromptRect.bottom = qrPromptRect.top + promptHeight;
        qrPromptRect.left = detailRect.left + (detailWidth - promptWidth) / 2;
        qrPromptRect.right = qrPromptRect.left + promptWidth;
        layoutView(qrPromptText, qrPromptRect);

        //支付提示
        layoutView(payPromptText, payPromptRect);
        //vip预览及产品列表
        payProductsRect.left = qrRect.right + qrTopOffset / 3;
        payProductsRect.top = listVerticalPadding;
        payProductsRect.right = detailRect.right;
        payProductsRect.bottom = detailRect.bottom - listVerticalPadding;
        layoutView(payProducts, payProductsRect);

        //progressbar
        progressRect.left = qrRect.left + (qrWidth - progressWidth) / 2;
        progressRect.top = qrRect.top + (qrHeight - progressHeight) / 2;
        progressRect.right = progressRect.left + progressWidth;
        progressRect.bottom = progressRect.top + progressHeight;
        layoutView(progressBar, progressRect);
    }

    /**
     * Sizes come from the display metrics rather than the measure specs, scaled against a
     * 1920x1080 design; only this view's own size follows the specs. On a 1920-wide screen,
     * startMargin is 1920*102/1920 = 102.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        //产品列表布局常量数据
        startMargin = screenWidth * 102 / 1920;
        gap = screenWidth * 25 / 1920;
        listGap = screenWidth * 75 / 1920;
        padSmall = screenWidth * 56 / 1920;
        padTiny = screenWidth * 28 / 1920;
        paddingTopLarge = screenHeight * 30 / 1080;
        rightMargin = screenWidth * 75 / 1920;

        listVerticalPadding = screenHeight * 56 / 1080;
        qrTopOffset = screenWidth * 53 / 1080;

        privilegeWidth = screenWidth * 500 / 1920;
        privilegeHeight = screenHeight * 700 / 1080;
        measureExactly(privilegeListBg, privilegeWidth, privilegeHeight);

        //详细背景
        detailWidth = screenWidth * 1190 / 1920;
        detailHeight = screenHeight * 700 / 1080;
        measureExactly(detailBg, detailWidth, detailHeight);
        //扫码提示
        measureWrapContent(qrPromptText);
        promptWidth = qrPromptText.getMeasuredWidth();
        promptHeight = qrPromptText.getMeasuredHeight();
        measureExactly(qrPromptText, promptWidth, promptHeight);
        //qrbox
        qrBgWidth = detailHeight - promptHeight - qrTopOffset;
        qrBgHeight = detailHeight - promptHeight - qrTopOffset;
        measureExactly(qrBg, qrBgWidth, qrBgHeight);
        //qrcode
        qrWidth = qrBgWidth - gap;
        qrHeight = qrBgWidth - gap;
        measureExactly(qrContent, qrWidth, qrHeight);
        //点击支付按钮提示
        measureWrapContent(payPromptText);
        // These locals shadow the fields, so the pay prompt's size does not overwrite the QR
        // prompt size that onLayout uses.
        int promptWidth = payPromptText.getMeasuredWidth();
        int promptHeight = payPromptText.getMeasuredHeight();
        measureExactly(payPromptText, promptWidth, promptHeight);
        //vip支付列表
        int payProductsWidth = screenWidth * 566 / 1080;
        int payProductHeight = detailHeight - listVerticalPadding * 2;
        measureExactly(payProducts, payProductsWidth, payProductHeight);
        //vip介绍
        introWidth = privilegeWidth;
        introHeight = privilegeHeight;
        measureExactly(productsIntroduction, introWidth, introHeight);

        //progressbar
        progressWidth = qrWidth / 2;
        progressHeight = qrWidth / 2;
        measureExactly(progressBar, progressWidth, progressHeight);

        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Stores the flag for isSelected without calling super. For either value it makes the pay list
     * focusable and the intro list not.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        payProducts.setFocusable(true);
        productsIntroduction.setFocusable(false);
    }
}
