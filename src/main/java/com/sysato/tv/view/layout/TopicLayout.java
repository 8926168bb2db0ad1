/*
 * Lays out a topic screen with a timer at the top right, a back icon and a title on a header line,
 * a full-width pager below them, and two arrow icons centred on the pager's sides. updateContent
 * turns the current size into pixel dimensions scaled from a 1920×1080 reference. layoutChildren
 * turns those dimensions into the six Rect fields, and onLayout places each child at its Rect. So
 * initData must create the Rects, updateContent must fill the sizes, and layoutChildren must run
 * before onLayout reads them. All four arrow keys are passed to the pager.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.LauncherTimer;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class TopicLayout extends ResizableViewGroup {

    public LauncherTimer timer;
    public ImageView backButton;
    public TextView title;
    public DirectionViewPager viewPager;
    public ImageView leftArrow;
    public ImageView rightArrow;

    private int contentTop;
    private int backSize;
    private int titleWidth;
    private int titleHeight;
    private int titleGap;
    private int bottomMargin;
    private int backLeftMargin;
    private int timerRightMargin;
    private int timerWidth;
    private int timerHeight;
    private int pagerWidth;
    private int pagerHeight;
    private int arrowMargin;
    private int arrowWidth;
    private int arrowHeight;

    /**
     * Each Rect is allocated once in initData and overwritten on every layoutChildren pass; they
     * stay null until initData has run.
     */
    private Rect timerRect;
    private Rect backRect;
    private Rect titleRect;
    private Rect pagerRect;
    private Rect leftArrowRect;
    private Rect rightArrowRect;

    public TopicLayout(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's children to this group, so the
        // findViewById lookups below search this group's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_topic, this);
        timer = (LauncherTimer) findViewById(R.id.launcher_timer);
        backButton = (ImageView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        viewPager = (DirectionViewPager) findViewById(R.id.view_pager);
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        setBackgroundResource(R.drawable.main_bg);
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    @Override
    public View getCurrentView() {
        return viewPager.getCurrentView();
    }

    /**
     * Each Key method returns true whatever the pager does with the key, so this layout reports
     * every arrow key as handled.
     */
    @Override
    public boolean KeyTop() {
        viewPager.KeyTop();
        return true;
    }

    @Override
    public boolean KeyRight() {
        viewPager.KeyRight();
        return true;
    }

    @Override
    public boolean KeyLeft() {
        viewPager.KeyLeft();
        return true;
    }

    @Override
    public boolean KeyBottom() {
        viewPager.KeyBottom();
        return true;
    }

    @Override
    public void updateContent() {
        // Every size below is a reference pixel value times layoutSize / 1080. With layoutSize
        // 1080 the numbers equal the reference values (contentTop 162, bottomMargin 80,
        // backLeftMargin 90), and integer division rounds each result down.
        int layoutSize = computeFitSize(1920, 1080, width, height);

        contentTop = layoutSize * 162 / 1080;
        bottomMargin = layoutSize * 80 / 1080;
        backLeftMargin = layoutSize * 90 / 1080;

        // The timer is measured unconstrained to find its natural size; onMeasure later
        // re-measures it with EXACTLY specs of this same size.
        timer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        timerWidth = timer.getMeasuredWidth();
        timerHeight = timer.getMeasuredHeight();
        timerRightMargin = paddingLarge;

        backSize = layoutSize * 54 / 1080;
        titleHeight = layoutSize * 72 / 1080;
        titleWidth = layoutSize * 240 / 1080;
        titleGap = layoutSize * 20 / 1080;
        // The 48/1080 ratio is computed in float, so the text size keeps its fraction, unlike the
        // integer sizes around it.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutSize * 48 / 1080.0F);

        pagerHeight = layoutSize * 838 / 1080;
        // The pager spans the whole width, so pagerRect.left in layoutChildren works out to 0.
        pagerWidth = width;
        viewPager.measure(MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));

        arrowMargin = layoutSize * 12 / 1080;
        arrowWidth = layoutSize * 39 / 1080;
        arrowHeight = layoutSize * 71 / 1080;
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        timerRect.right = width - timerRightMargin;
        timerRect.left = timerRect.right - timerWidth;
        timerRect.top = 0;
        timerRect.bottom = timerRect.top + timerHeight;

        backRect.left = backLeftMargin;
        backRect.right = backRect.left + backSize;
        // The back icon is centred vertically on the title line, whose bottom is contentTop. With
        // the reference numbers its bottom is 162 - (72 - 54) / 2 = 153 and its top is 99, while
        // the title runs from 90 to 162.
        backRect.bottom = contentTop - (titleHeight - backSize) / 2;
        backRect.top = backRect.bottom - backSize;

        // The title starts titleGap to the right of the back icon, at 90 + 54 + 20 = 164, and ends
        // at 404.
        titleRect.left = backRect.right + titleGap;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.bottom = contentTop;
        titleRect.top = titleRect.bottom - titleHeight;

        // The pager is centred in the space between the header line and the bottom margin. At
        // height 1080 that space is 1080 - 162 - 80 = 838, exactly pagerHeight, so the offset is 0
        // and the pager starts at 162. A taller view gives a positive offset; a shorter one gives
        // a negative offset that pulls the pager up over the header.
        int pagerSpace = height - contentTop - bottomMargin;
        int pagerTopOffset = (pagerSpace - pagerHeight) / 2;
        int pagerTop = contentTop + pagerTopOffset;

        pagerRect.left = (width - pagerWidth) / 2;
        pagerRect.right = pagerRect.left + pagerWidth;
        pagerRect.top = pagerTop;
        pagerRect.bottom = pagerRect.top + pagerHeight;

        leftArrowRect.left = arrowMargin;
        leftArrowRect.right = leftArrowRect.left + arrowWidth;
        // Arrows are centred vertically on the pager, at 162 + (838 - 71) / 2 = 545 for the
        // reference size; the right arrow reuses this top.
        leftArrowRect.top = pagerRect.top + (pagerHeight - arrowHeight) / 2;
        leftArrowRect.bottom = leftArrowRect.top + arrowHeight;

        rightArrowRect.right = width - arrowMargin;
        rightArrowRect.left = rightArrowRect.right - arrowWidth;
        rightArrowRect.top = leftArrowRect.top;
        rightArrowRect.bottom = rightArrowRect.top + arrowHeight;
    }

    @Override
    public void initData() {
        timerRect = new Rect();
        backRect = new Rect();
        titleRect = new Rect();
        pagerRect = new Rect();
        leftArrowRect = new Rect();
        rightArrowRect = new Rect();
    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initChildViews() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from the Rects built by layoutChildren; this method only reads them
        // and recomputes nothing.
        super.onLayout(changed, l, t, r, b);
        timer.layout(timerRect.left, timerRect.top, timerRect.right, timerRect.bottom);
        backButton.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        title.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        viewPager.layout(pagerRect.left, pagerRect.top, pagerRect.right, pagerRect.bottom);
        leftArrow.layout(leftArrowRect.left, leftArrowRect.top, leftArrowRect.right, leftArrowRect.bottom);
        rightArrow.layout(rightArrowRect.left, rightArrowRect.top, rightArrowRect.right, rightArrowRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The timer, title and pager get EXACTLY specs from the sizes kept by updateContent, and
        // this group reports the inherited width and height as its own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        timer.measure(MeasureSpec.makeMeasureSpec(timerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timerHeight, MeasureSpec.EXACTLY));
        title.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        viewPager.measure(MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }
}
