/*
 * Shows a video's detail page with a poster and text fields, a row of action buttons and a
 * related-items strip, plus loading and error states that swap places with the content. Key
 * handling keeps a two-row focus model marked through setSelected. Row 0 steps through focusItems
 * by focusIndex, and row 1 hands left and right to relatedContainer. resetFocus rebuilds
 * focusItems from the buttons' current visibility, so showDetail and clearContent call it only
 * after visibility is settled. following and childrenMode are flags that setContentVisibility
 * reads whenever content is shown or hidden. Text sizes scale with the screen height.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tv.view.item.VideoDetailBtnItem;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailLayout extends ConstraintLayout implements KeyNavigable {

    public ImageView img;
    public ImageView followingIcon;
    public ImageView shadow;
    public TextView title;
    public TextView rateNum;
    public TextView rate;
    public TextView director;
    public TextView duration;
    public TextView actors;
    public TextView playTimes;
    public ImageView divider;
    public TextView description;
    public VideoDetailBtnItem playButton;
    public VideoDetailBtnItem episodeButton;
    public VideoDetailBtnItem downloadButton;
    public VideoDetailBtnItem collectButton;
    public VideoDetailBtnItem purchaseButton;
    public ImageView relatedBg;
    public TextView relatedTitle;
    public HorizontalScrollView relatedScroll;
    public DirectionLinearLayout relatedContainer;
    public TextView relatedState;
    public StateErrorView stateError;
    public StateErrorView relatedStateError;
    private StateLoadingView loadingView;

    /**
     * Buttons reachable in row 0, in left-to-right order. focusIndex indexes this list only while
     * focusRow is 0, and it is reset to 0 on entering row 1.
     */
    private List<View> focusItems;
    private int focusRow;
    private int focusIndex;

    /**
     * Whether the following icon may show; the icon is made visible only while img is visible.
     */
    private boolean following;
    private boolean followingPending;
    private boolean childrenMode = false;

    public VideoDetailLayout(Context context) {
        this(context, null);
    }

    public VideoDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * There is no bounds check here; both callers test the ends of focusItems first, so delta is
     * only ±1 within range.
     */
    private void moveFocus(int delta) {
        focusItems.get(focusIndex).setSelected(false);
        focusIndex = focusIndex + delta;
        focusItems.get(focusIndex).setSelected(true);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_detail_layout, this);
        DisplayMetrics display = getResources().getDisplayMetrics();
        int screenHeight = display.heightPixels;

        img = (ImageView) findViewById(R.id.img);
        followingIcon = (ImageView) findViewById(R.id.following);
        shadow = (ImageView) findViewById(R.id.shadow);
        title = (TextView) findViewById(R.id.title);
        rateNum = (TextView) findViewById(R.id.rate_num);
        rate = (TextView) findViewById(R.id.rate);
        director = (TextView) findViewById(R.id.director);
        duration = (TextView) findViewById(R.id.duration);
        actors = (TextView) findViewById(R.id.actors);
        playTimes = (TextView) findViewById(R.id.play_times);
        divider = (ImageView) findViewById(R.id.divider);
        description = (TextView) findViewById(R.id.description);
        playButton = (VideoDetailBtnItem) findViewById(R.id.detail_play);
        episodeButton = (VideoDetailBtnItem) findViewById(R.id.detail_episode);
        downloadButton = (VideoDetailBtnItem) findViewById(R.id.detail_download);
        collectButton = (VideoDetailBtnItem) findViewById(R.id.detail_collect);
        purchaseButton = (VideoDetailBtnItem) findViewById(R.id.detail_purchase);
        downloadButton.setVisibility(View.VISIBLE);
        relatedBg = (ImageView) findViewById(R.id.related_bg);
        relatedTitle = (TextView) findViewById(R.id.related_title);
        relatedScroll = (HorizontalScrollView) findViewById(R.id.related_scroll);
        relatedContainer = (DirectionLinearLayout) findViewById(R.id.related_container);
        relatedContainer.setHorizontalScrollView(relatedScroll);
        relatedState = (TextView) findViewById(R.id.related_state);
        stateError = (StateErrorView) findViewById(R.id.state_error);
        relatedStateError = (StateErrorView) findViewById(R.id.related_state_error);
        loadingView = (StateLoadingView) findViewById(R.id.state_loading);
        title.setIncludeFontPadding(false);
        // Sizes are computed in integer pixels from a 1080-high reference, so the title is 46 px
        // at height 1080 and 33120 / 1080 = 30 px at height 720 after truncation.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 46 / 1080);
        rateNum.setIncludeFontPadding(false);
        rateNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 46 / 1080);
        rate.setIncludeFontPadding(false);
        rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        duration.setIncludeFontPadding(false);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        director.setIncludeFontPadding(false);
        director.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        actors.setIncludeFontPadding(false);
        actors.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        playTimes.setIncludeFontPadding(false);
        playTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        description.setIncludeFontPadding(false);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        relatedTitle.setIncludeFontPadding(false);
        relatedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);
        relatedState.setIncludeFontPadding(false);
        relatedState.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 28 / 1080);

        // resetFocus needs the buttons found above. The list it builds reflects their visibility
        // as inflated, with downloadButton just made visible.
        resetFocus();
        bindButtons();

        following = false;
    }

    private void bindButtons() {
        playButton.setContent(R.string.play, R.drawable.video_detail_btn_item_play_selector);
        episodeButton.setContent(R.string.player_episode, R.drawable.video_detail_btn_item_episode_selector);
        downloadButton.setContent(R.string.download, R.drawable.video_detail_btn_item_download_selector);
        collectButton.setContent(R.string.favorite, R.drawable.video_detail_btn_item_no_collect_selector);
        purchaseButton.setContent(R.string.purchase, R.drawable.video_detail_btn_item_purchase_selector);
    }

    /**
     * Rebuilds the button list from visibility at the moment of the call. Play is always added;
     * the others only when VISIBLE. Selection starts on the first item.
     */
    private void resetFocus() {
        // The old selected item is cleared using the old focusIndex before the list is replaced.
        // focusItems is null only on the first call, from initViews.
        if (focusItems != null) {
            focusItems.get(focusIndex).setSelected(false);
        }
        relatedContainer.setSelected(false);
        focusIndex = 0;
        focusRow = 0;
        focusItems = new ArrayList<>();
        focusItems.add(playButton);
        if (episodeButton.getVisibility() == View.VISIBLE) {
            focusItems.add(episodeButton);
        }
        if (downloadButton.getVisibility() == View.VISIBLE) {
            focusItems.add(downloadButton);
        }
        if (collectButton.getVisibility() == View.VISIBLE) {
            focusItems.add(collectButton);
        }
        if (purchaseButton.getVisibility() == View.VISIBLE) {
            focusItems.add(purchaseButton);
        }
        focusItems.get(0).setSelected(true);
    }

    private void setContentVisibility(int visibility) {
        img.setVisibility(visibility);
        // The following icon is hidden with the rest of the content but shown again only when
        // following is set.
        if (visibility != View.VISIBLE || following) {
            followingIcon.setVisibility(visibility);
        }
        shadow.setVisibility(visibility);
        title.setVisibility(visibility);
        rateNum.setVisibility(visibility);
        rate.setVisibility(visibility);
        director.setVisibility(visibility);
        duration.setVisibility(visibility);
        actors.setVisibility(visibility);
        playTimes.setVisibility(visibility);
        divider.setVisibility(visibility);
        description.setVisibility(visibility);
        playButton.setVisibility(visibility);
        episodeButton.setVisibility(visibility);
        purchaseButton.setVisibility(visibility);
        // Download and collect visibility goes through setChildrenAllMode, so that children mode
        // can keep both hidden.
        setChildrenAllMode(visibility);
        relatedState.setVisibility(visibility);
        relatedBg.setVisibility(visibility);
        relatedTitle.setVisibility(visibility);
        relatedScroll.setVisibility(visibility);
    }


    @Override
    public View getCurrentView() {
        return null;
    }

    @Override
    public boolean KeyTop() {
        // Moving up from row 1 reselects the first button rather than the one selected before;
        // false is returned whether or not the row changed.
        if (focusRow != 0) {
            focusRow = focusRow - 1;
            relatedContainer.setSelected(false);
            focusIndex = 0;
            focusItems.get(focusIndex).setSelected(true);
        }
        return false;
    }

    @Override
    public boolean KeyBottom() {
        boolean val = false;
        // Row 1 is entered only if the related strip has children, and true is returned only when
        // that move happens.
        if (focusRow == 0 && relatedContainer.getChildCount() > 0) {
            focusItems.get(focusIndex).setSelected(false);
            focusIndex = 0;
            focusRow = focusRow + 1;
            val = true;
            relatedContainer.setSelected(true);
        }
        return val;
    }

    @Override
    public boolean KeyRight() {
        boolean val = true;
        if (focusRow == 0) {
            // At the last button false is returned and nothing changes; otherwise the selection
            // steps right and true is returned.
            int maxIndex = focusItems.size() - 1;
            if (focusIndex == maxIndex) {
                val = false;
            } else {
                moveFocus(1);
            }
        } else {
            // In row 1 the result is whatever the related container reports.
            val = relatedContainer.KeyRight();
        }
        return val;
    }

    @Override
    public boolean KeyLeft() {
        boolean val = false;
        if (focusRow == 0) {
            // At the first button false is returned; otherwise the selection steps left and true
            // is returned.
            if (focusIndex == 0) {
                val = false;
            } else {
                moveFocus(-1);
                val = true;
            }
        } else {
           val = relatedContainer.KeyLeft();
        }
        return val;
    }

    public void showDetail(boolean downloadable, boolean showPurchase, boolean showEpisode) {
        loadingView.setVisibility(View.GONE);
        stateError.setVisibility(View.GONE);
        setContentVisibility(View.VISIBLE);
        // These three buttons are set after setContentVisibility, so the flags decide their final
        // visibility. resetFocus then builds the button list from it; calling it earlier would
        // miss buttons just shown or keep ones just hidden.
        downloadButton.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        purchaseButton.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
        episodeButton.setVisibility(showEpisode ? View.VISIBLE : View.GONE);
        resetFocus();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        stateError.setVisibility(View.GONE);
        setContentVisibility(View.GONE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        stateError.setVisibility(View.VISIBLE);
        setContentVisibility(GONE);
    }

    public void clearContent() {
        // Resets the follow flags and the texts and returns the selection to the first button; the
        // visibility of the other views is left as it is.
        following = false;
        followingPending = false;
        followingIcon.setVisibility(GONE);
        title.setText("");
        rateNum.setText("");
        director.setText("");
        duration.setText("");
        actors.setText("");
        playTimes.setText("");
        description.setText("");
        resetFocus();
    }

    public View getCurrentFocusView() {
        // In row 1 the answer comes from the related container.
        return focusRow == 0 ? focusItems.get(focusIndex) : relatedContainer.getCurrentFocusView();
    }

    public void setChildrenAllMode(int visibility){
        // In children mode both buttons stay GONE whatever visibility is passed.
        if(childrenMode){
            downloadButton.setVisibility(GONE);
            collectButton.setVisibility(GONE);
        }else{
            collectButton.setVisibility(visibility);
            downloadButton.setVisibility(visibility);
        }
    }

    public void setChildrenTag(boolean isChildrenMode){
        // Only stores the flag. It takes effect at the next setContentVisibility call, which comes
        // from showDetail, showLoading or showError.
        childrenMode = isChildrenMode;
    }

    public void setFollowing(boolean following){
        this.following = following;
        if (!following) {
            followingIcon.setVisibility(GONE);
        } else {
            // While img is hidden the icon stays hidden; setContentVisibility shows it later
            // because following is now true.
            if (img.getVisibility() == VISIBLE) {
                followingIcon.setVisibility(VISIBLE);
            }
        }
    }
}
