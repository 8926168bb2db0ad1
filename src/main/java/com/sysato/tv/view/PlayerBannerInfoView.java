/*
 * Builds the player's info banner: a centered panel with a text area on top, a horizontal rule,
 * and a play and a replay button below it split by a vertical divider, plus a back tag near the
 * top-right corner. The constructor inflates and looks up the children. onMeasure derives every
 * size from the size it is given and stores it in fields, and onLayout places the children from
 * those fields, so a measure pass must come before a layout pass. The key methods move a selection
 * between the two buttons, and getCurrentView reports which one is selected.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class PlayerBannerInfoView extends ViewGroup implements KeyNavigable {
    private final int buttonCount = 2;// 只有播放和重播这两个按钮
    /**
     * Index into buttons of the selected one. KeyLeft and KeyRight keep it at 0 or 1, and it
     * starts at 0 to match the play button being selected in the constructor.
     */
    private int selectedIndex = 0;
    private View[] buttons = new View[buttonCount];

    private ImageView infoBg;
    private View horizontalLine;
    private View verticalLine;

    /**
     * Bounds computed in onLayout, in this view's own coordinates; initRects allocates them once
     * and every layout pass reuses them.
     */
    private Rect bgRect;
    private Rect hLineRect;
    private Rect vLineRect;

    /**
     * Sizes from here on are written by onMeasure and read by onLayout.
     */
    private int bgWidth;
    private int bgHeight;

    private int containerWidth;
    private int hLineHeight;
    private int vLineWidth;
    private int vLineHeight;

    private int viewWidth;
    private int viewHeight;

    public PlayerBannerInfoView(Context context) {
        this(context, null);
    }

    public PlayerBannerInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerBannerInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates into this view itself, so the lookups below find the layout's children inside
        // this group.
        LayoutInflater.from(context).inflate(R.layout.player_banner_info, this);

        playButton = (ImageView) findViewById(R.id.media_play);
        replayButton = (ImageView) findViewById(R.id.media_replay);

        infoText = (TextView) findViewById(R.id.banner_information);

        infoBg = (ImageView) findViewById(R.id.info_bg);

        verticalLine = findViewById(R.id.vertical_line);
        horizontalLine = findViewById(R.id.horizontal_line);

        backTag = (ImageView) findViewById(R.id.back_tag_view);

        // Array order is the navigation order: index 0 is play on the left, index 1 is replay on
        // the right.
        buttons[0] = playButton;
        buttons[1] = replayButton;

        // The selected state must agree with selectedIndex, which starts at 0.
        playButton.setSelected(true);

        initRects();

        setBackgroundResource(R.color.banner_info_content_bg);
    }

    private void initRects() {
        playRect = new Rect();
        replayRect = new Rect();
        textRect = new Rect();
        bgRect = new Rect();
        vLineRect = new Rect();
        hLineRect = new Rect();
        backTagRect = new Rect();
    }

    /**
     * Vertical keys are not handled here; returning false lets the caller deal with them.
     */
    @Override
    public boolean KeyBottom() {
        return false;
    }

    /**
     * Moves the selection from replay to play: with selectedIndex 1, the post-decrement deselects
     * buttons[1] and then buttons[0] is selected. Returns false when play is already selected, so
     * the key is not consumed.
     */
    @Override
    public boolean KeyLeft() {
        boolean moved = false;

        if (selectedIndex != 0) {
            buttons[selectedIndex--].setSelected(false);
            buttons[selectedIndex].setSelected(true); // selectedIndex = 0, to play button
            moved = true;
        }

        return moved;
    }

    /**
     * Mirror of KeyLeft: from index 0 the post-increment deselects play and selects replay; at
     * index 1 nothing changes and it returns false.
     */
    @Override
    public boolean KeyRight() {
        boolean moved = false;

        if (selectedIndex != 1) {
            buttons[selectedIndex++].setSelected(false);
            buttons[selectedIndex].setSelected(true);
            moved = true;
        }

        return moved;
    }

    @Override
    public boolean KeyTop() {
        return false;
    }

    // play and replay button inside the infobar view
    private ImageView playButton;
    private ImageView replayButton;
    private Rect playRect;
    private Rect replayRect;
    private int playWidth;
    private int playHeight;
    private int replayWidth;
    private int replayHeight;

    // banner infomation text view
    public TextView infoText;
    private int textWidth;
    private int textHeight;
    private Rect textRect;
    private int textMargin;

    // back tag of the infobar view
    private ImageView backTag;
    private Rect backTagRect;
    private int backTagWidth;
    private int backTagHeight;

    /**
     * Returns the button that currently carries the selected state.
     */
    @Override
    public View getCurrentView() {
        return buttons[selectedIndex];
    }

    /**
     * Relies on the fields onMeasure stored. The l, t, r, b arguments are not used, so every
     * position is computed against viewWidth and viewHeight.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the panel: a 1280×720 measure gives a 600×251 panel, so its left edge is (1280 -
        // 600) / 2 = 340 and its top is (720 - 251) / 2 = 234.
        bgRect.left = (viewWidth - bgWidth) / 2;
        bgRect.top = (viewHeight - bgHeight) / 2;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.bottom = bgRect.top + bgHeight;

        infoBg.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);

        // horizontal line
        hLineRect.left = bgRect.left;
        // The rule sits vLineHeight above the panel's bottom, leaving a strip of that height for
        // the buttons.
        hLineRect.top = bgRect.bottom - vLineHeight;
        hLineRect.right = bgRect.right;
        hLineRect.bottom = hLineRect.top + hLineHeight;

        horizontalLine.layout(hLineRect.left, hLineRect.top, hLineRect.right, hLineRect.bottom);

        // vertical line
        vLineRect.left = (viewWidth - vLineWidth) / 2;
        // The divider is centered on the whole view, not the panel. It runs from just below the
        // rule down to hLineRect.top + vLineHeight, which is the panel's bottom edge.
        vLineRect.top = hLineRect.bottom;
        vLineRect.right = vLineRect.left + vLineWidth;
        vLineRect.bottom = hLineRect.top + vLineHeight;

        verticalLine.layout(vLineRect.left, vLineRect.top, vLineRect.right, vLineRect.bottom);

        // Centers play horizontally in the left half of the panel and vertically in the strip
        // under the rule; the replay rect does the same to the right of the divider.
        playRect.left = bgRect.left + (bgWidth / 2 - playWidth) / 2;
        playRect.top = hLineRect.bottom + (bgRect.bottom - hLineRect.bottom - playHeight) / 2;
        playRect.right = playRect.left + playWidth;
        playRect.bottom = playRect.top + playHeight;

        playButton.layout(playRect.left, playRect.top, playRect.right, playRect.bottom);

        replayRect.left = vLineRect.right + (bgWidth / 2 - playWidth) / 2;
        replayRect.top = hLineRect.bottom + (bgRect.bottom - hLineRect.bottom - replayHeight) / 2;
        replayRect.right = replayRect.left + replayWidth;
        replayRect.bottom = playRect.top + replayHeight;

        replayButton.layout(replayRect.left, replayRect.top, replayRect.right, replayRect.bottom);

        // Text fills the panel above the rule, inset by textMargin on every side. layout forces
        // these bounds whatever size the text measured.
        textRect.left = bgRect.left + textMargin;
        textRect.top = bgRect.top + textMargin;
        textRect.right = bgRect.right - textMargin;
        textRect.bottom = hLineRect.top - textMargin;

        infoText.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);

        // The back tag's right edge is half its width inside the view's right edge, and its top is
        // one tag height below the view's top.
        backTagRect.right = viewWidth - backTagWidth / 2;
        backTagRect.top = backTagHeight;
        backTagRect.left = backTagRect.right - backTagWidth;
        backTagRect.bottom = backTagRect.top + backTagHeight;

        backTag.layout(backTagRect.left, backTagRect.top, backTagRect.right, backTagRect.bottom);
    }

    /**
     * Uses the spec sizes as this view's size in every mode. Most child sizes are proportions of
     * that size, with width scaled by n/1920 and height by n/1080 and rounded down by integer
     * division. Only the two rules take their thickness from their own measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // info view background
        infoBg.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Example: width 1280 gives 1280 * 901 / 1920 = 600, and height 720 gives 720 * 377 / 1080
        // = 251.
        bgWidth = (width * 901) / 1920;
        bgHeight = (height * 377) / 1080;

        // play button
        playButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        playWidth = (width * 199) / 1920;
        playHeight = (height * 110) / 1080;

        // replay button
        replayButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        replayWidth = (width * 199) / 1920;
        replayHeight = (height * 110) / 1080;

        // horizontal line
        horizontalLine.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(2, MeasureSpec.EXACTLY));
        containerWidth = width;
        // Read back from the child, which was just measured with an exact height of 2.
        hLineHeight = horizontalLine.getMeasuredHeight();

        // banner info text view
        infoText.measure(MeasureSpec.makeMeasureSpec(bgWidth - 2 * (bgWidth / 15), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The first measure let the text wrap within the panel width less bgWidth / 15 on each
        // side, the same inset onLayout applies through textMargin. The second measure pins it to
        // the size that came out.
        textWidth = infoText.getMeasuredWidth();
        textHeight = infoText.getMeasuredHeight();
        // second measure fixes the text view to its measured size
        infoText.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));

        // vertical line
        verticalLine.measure(MeasureSpec.makeMeasureSpec(2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Height of the button strip, two sevenths of the panel: 251 * 2 / 7 = 71.
        vLineHeight = bgHeight * 2 / 7;
        vLineWidth = verticalLine.getMeasuredWidth();

        // back tag
        backTag.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        backTagWidth = (width * 332) / 1920;
        backTagHeight = (height * 109) / 1080;

        // Computed here so onLayout can inset the text; 600 / 15 = 40 pixels in the 1280-wide
        // example.
        textMargin = bgWidth / 15;

        // Kept for onLayout, which centers everything against these values rather than its
        // arguments.
        viewWidth = width;
        viewHeight = height;

        setMeasuredDimension(width, height);
    }
}
