/*
 * Builds the user-center screen on a ResizableViewGroup: a top bar of three items and a timer
 * view, and below them a vertical ScrollView. The ScrollView holds the person panel, a horizontal
 * row of VIP cards and three video rows for history, favorites and downloads. Remote-control key
 * handlers move focus between three areas tracked in focusArea. The indices topIndex, vipIndex and
 * groupIndex pick the selected child in each area, and getCurrentView returns it. updateContent
 * computes sizes, onMeasure applies them, and layoutChildren fills rects that onLayout places
 * children into. The set*Data methods rebind the existing rows or rebuild the VIP cards.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.view.LauncherTimer;
import com.sysato.tv.view.LauncherTopItem;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.UserCenterPersonContent;
import com.sysato.tv.view.item.VideoRowView;
import com.sysato.tv.view.item.VipItemView;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterLayout extends ResizableViewGroup {
    private static String TAG = UserCenterLayout.class.getCanonicalName();

    // 0 = top bar, 1 = person / vip row, 2 = content groups
    private int focusArea = 1;
    /**
     * Indexed by topIndex from left to right: purchase, message, setting.
     */
    private LauncherTopItem[] topItems = new LauncherTopItem[3];
    /**
     * Indexed by groupIndex: 0 history, 1 favorites, 2 downloads. Each data setter writes its own
     * fixed slot.
     */
    private VideoRowView[] contentGroups = new VideoRowView[3];
    /**
     * Replaced on every bindVipItems call. vipCount always equals its length, and the key handlers
     * keep vipIndex within it.
     */
    private VipItemView[] vipItems = new VipItemView[4];
    public LauncherTopItem topPurchase;
    public LauncherTopItem topMessage;
    public LauncherTopItem topSetting;
    private LauncherTimer timer;
    private ScrollView scrollView;
    private UserCenterContentLayout contentView;
    public UserCenterPersonContent personContent;
    private HorizontalScrollView vipScroll;
    private LinearLayout vipContainer;
    private LinearLayout groupContainer;

    private int topIndex;
    private int vipIndex;
    private int groupIndex;

    private int topItemHeight;
    private Rect purchaseRect;
    private Rect messageRect;
    private Rect settingRect;
    private Rect timerRect;
    private Rect contentRect;
    private int purchaseWidth;
    private int messageWidth;
    private int settingWidth;
    private int timerWidth;
    private int timerHeight;
    private int contentWidth;
    private int contentHeight;
    private int timerTop;
    private int sideMargin;
    private int topGap;
    private int viewportWidth;

    private ApiUserServices.ServicesBean[] vipServices;
    private ArrayList<HistoryRecord> videoList;
    private View.OnClickListener videoClickListener;
    private ArrayList<FavoriteVideo> favoriteList;
    private View.OnClickListener favoriteClickListener;
    private List<DownloadInfo> downloadList;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener vipClickListener;

    private int vipPaddingLeft;
    /**
     * Width of the most recently selected card, read in setVipItemSelected. The 5% margins in
     * focus are derived from it.
     */
    private int vipItemWidth;
    private int vipCount;

    @Override
    public void initChildViews() {
    }

    @Override
    public void bindData(Context mContext) {

    }

    public UserCenterLayout(Context context) {
        this(context, null);
    }

    public UserCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated first, because every findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.user_center_layout, this);
        topPurchase = (LauncherTopItem) findViewById(R.id.user_center_top_purchase);
        topItems[0] = topPurchase;
        topMessage = (LauncherTopItem) findViewById(R.id.user_center_top_message);
        topItems[1] = topMessage;
        topSetting = (LauncherTopItem) findViewById(R.id.user_center_top_setting);
        topItems[2] = topSetting;
        topIndex = 0;
        for (LauncherTopItem topitem: topItems) {
            // toTextSize turns 32px into sp, so the label renders at 32 physical pixels whatever
            // the density.
            topitem.text.setTextSize(toTextSize(32));
        }

        timer = (LauncherTimer) findViewById(R.id.user_center_timer);

        scrollView = (ScrollView) findViewById(R.id.user_center_content_scroll);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);
        contentView = new UserCenterContentLayout(this.context);
        scrollView.addView(contentView);
        personContent = contentView.personView;
        // Focus starts on the person panel (focusArea 1 with personContent selected), so the first
        // key press is handled from there.
        personContent.setSelected(true);
        scrollView.smoothScrollTo(0, 0);
        vipScroll = contentView.vipScroll;
        vipContainer = contentView.vipRoot;
        // A null argument builds four placeholder cards that show only a background and have no
        // data or click listener.
        bindVipItems(null);
        groupContainer = contentView.funcRoot;
        // Runs before any set*Data call, so each row first gets null lists and listeners. The
        // setters rebind the rows later.
        initGroups();
        setBackgroundResource(R.drawable.main_bg);
    }

    private void bindVipItems(ApiUserServices.ServicesBean[] mvipItemData) {
        vipIndex = 0;
        vipServices = mvipItemData;
        // Old card views are dropped. vipIndex was reset above, so a later selection cannot point
        // past the new, possibly shorter, array.
        vipContainer.removeAllViews();
        vipPaddingLeft = screenWidth * 40 / 1920;
        vipScroll.setPadding(vipPaddingLeft, 0, 0, 0);
        vipScroll.smoothScrollTo(0, 0);
        if (mvipItemData == null) {
            vipCount = 4;
            vipItems = new VipItemView[vipCount];
            for (int i = 0; i < vipCount; i++) {
                VipItemView item = new VipItemView(context);
                switch (i) {
                    case 0:
                        item.setBackgroundResource(R.drawable.live_vip_item_bg);
                        break;
                    case 1:
                        item.setBackgroundResource(R.drawable.sysato_vip_item_bg);
                        break;
                    case 2:
                        item.setBackgroundResource(R.drawable.children_vip_item_bg);
                        break;
                    case 3:
                        item.setBackgroundResource(R.drawable.cibn_vip_item_bg);
                        break;
                }
                vipItems[i] = item;
                vipContainer.addView(vipItems[i], i);
            }
        } else {
            vipItems = new VipItemView[mvipItemData.length];
            vipCount = mvipItemData.length;
            // bind receives the listener held at this moment. setmVipItemClickListener must
            // therefore come before setVipData, or these cards get the old listener.
            for (int i = 0; i < mvipItemData.length; i++) {
                VipItemView item = new VipItemView(context);
                item.bind(mvipItemData[i], vipClickListener);
                vipItems[i] = item;
                vipContainer.addView(item, i);
            }
        }

        // If focus was on a VIP card when the cards were replaced, the new first card is selected
        // so a highlighted view still exists.
        if (focusArea == 1 && !personContent.isSelected()) {
            setVipItemSelected(true);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    private void resetFirstVipMargin() {
        // Clears the margin setVipFocusFirst gives card 0 and moves the left inset back into the
        // scroll padding, so card 0 sits where it did before.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vipItems[0].getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        vipItems[0].setLayoutParams(params);
        vipScroll.setPadding(vipPaddingLeft, 0, 0, 0);
    }

    private void initGroups() {
        contentGroups = new VideoRowView[3];
        for (int i = 0; i < contentGroups.length; i++) {
            VideoRowView item = new VideoRowView(this.context);
            switch (i) {
                case 0:
                    item.setData(i, videoList, videoClickListener);
                    break;
                case 1:
                    item.setData(i, favoriteList, favoriteClickListener);
                    break;
                case 2:
                    item.setData(i, downloadList, downloadClickListener);
                    break;
            }
            contentGroups[i] = item;
            // All rows but the last get a negative bottom margin, so adjacent rows overlap. At
            // 1920 wide the overlap is 50px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 2) {
                params.setMargins(0, 0, 0, -screenWidth * 50 / 1920);
            }
            groupContainer.addView(contentGroups[i], params);
        }
        contentView.refreshLayout();
    }

    private void setVipFocusFirst(boolean isFirst) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vipItems[0].getLayoutParams();
        // While card 0 is focused, its left inset moves from the scroll padding into its own
        // margin, and it gains a right margin of 5% of its width. The other cards therefore shift
        // by the same gap a focused middle card opens.
        params.setMargins(isFirst ? vipPaddingLeft : 0, 0, isFirst ? vipItemWidth / 20 : 0, 0);
        vipItems[0].setLayoutParams(params);
        vipScroll.setPadding(isFirst ? 0 : vipPaddingLeft, 0, 0, 0);
        vipContainer.requestLayout();
    }

    private void setVipItemSelected(boolean isSelected) {
        // Width is read before the margins change. It is 0 until the card has been laid out.
        vipItemWidth = vipItems[vipIndex].getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vipItems[vipIndex].getLayoutParams();
        if (isSelected) {
            if (vipIndex != 0) {
                // Focused middle cards get 5% of their width on each side, so a focused card takes
                // 1.1 times its width. The scroll formulas in KeyLeft and KeyRight use that 1.1.
                params.setMargins(vipItemWidth / 20, 0, vipItemWidth / 20, 0);
                vipItems[vipIndex].setLayoutParams(params);
                resetFirstVipMargin();
            } else if (vipIndex == 0) {
                setVipFocusFirst(true);
            }
        } else {
            if (vipIndex != 0) {
                params.setMargins(0, 0, 0, 0);
                vipItems[vipIndex].setLayoutParams(params);
            }

            // This always runs on deselection, so card 0 returns to its plain margins whichever
            // card was focused.
            setVipFocusFirst(false);
        }

        vipItems[vipIndex].setSelected(isSelected);
    }

    @Override
    public boolean KeyBottom() {
        switch (focusArea) {
            case 0:
                topItems[topIndex].setSelected(false);
                personContent.setSelected(true);
                focusArea = 1;
                break;
            case 1:
                if (personContent.isSelected()) {
                    personContent.setSelected(false);
                } else {
                    setVipItemSelected(false);
                }

                // Entering the rows always starts at the history row. The scroll target is the
                // person panel height plus a 50px gap at 1920 wide.
                groupIndex = 0;
                contentGroups[groupIndex].setSelected(true);
                scrollView.smoothScrollTo(0,
                        groupIndex *
                                contentGroups[groupIndex].getHeight() +
                                personContent.getHeight() + screenWidth * 50 / 1920);
                focusArea = 2;

                break;
            case 2:
                // groupIndex stays within 0..2, so a down press on the last row does nothing.
                if (groupIndex < 2) {
                    contentGroups[groupIndex].setSelected(false);
                    // The column of the row being left is carried to the next row, so focus moves
                    // straight down instead of jumping to the row start.
                    int index = contentGroups[groupIndex].getIndex();
                    groupIndex++;
                    // This uses a 70px gap at 1920 wide, where the initial entry and KeyTop use
                    // 50px.
                    scrollView.smoothScrollTo(0, groupIndex * contentGroups[groupIndex].getHeight() + personContent.getHeight() + screenWidth * 70 / 1920);
                    contentGroups[groupIndex].setIndex(index);
                    contentGroups[groupIndex].setSelected(true);
                }
                break;
        }

        return true;
    }

    @Override
    public boolean KeyLeft() {
        switch (focusArea) {
            case 0:
                if (topIndex > 0) {
                    topItems[topIndex].setSelected(false);
                    topIndex--;
                    topItems[topIndex].setSelected(true);
                }
                break;
            case 1:
                if (personContent.isSelected()) {
                    break;
                }
                // Left from the first card returns focus to the person panel. A left press on the
                // person panel itself is ignored.
                if (vipIndex == 0) {
                    setVipItemSelected(false);
                    personContent.setSelected(true);
                } else {
                    setVipItemSelected(false);
                    vipIndex--;
                    if (vipIndex == 0) {
                        vipScroll.smoothScrollTo(0, 0);
                    } else {
                        int itemWidth = vipItems[vipIndex].getWidth();
                        viewportWidth = vipScroll.getWidth() - screenWidth * 40 / 1920;
                        // Scrolls so the focused card is roughly centred. Example: cards 400 wide,
                        // scroll view 1600 wide at 1920, vipIndex 2. viewportWidth is 1600-40 =
                        // 1560, and the target is 800 - (1560-440)/2 = 240.
                        vipScroll.smoothScrollTo((int) (vipIndex * itemWidth - (viewportWidth - itemWidth * 1.1) / 2), 0);
                    }
                    setVipItemSelected(true);
                }
                break;
            case 2:
                contentGroups[groupIndex].selectPrevious();
                break;
        }
        return true;
    }

    @Override
    public boolean KeyRight() {
        switch (focusArea) {
            case 0:
                if (topIndex < 2) {
                    topItems[topIndex].setSelected(false);
                    topIndex++;
                    topItems[topIndex].setSelected(true);
                }
                break;
            case 1:
                if (personContent.isSelected()) {
                    personContent.setSelected(false);
                    vipIndex = 0;
                    setVipItemSelected(true);
                    vipScroll.smoothScrollTo(0, 0);
                } else {
                    // Nothing happens on the last card, so vipIndex never exceeds vipCount-1.
                    if (vipIndex + 1 <= vipCount - 1) {
                        setVipItemSelected(false);
                        vipIndex++;
                        int itemWidth = vipItems[vipIndex].getWidth();
                        viewportWidth = vipScroll.getWidth() - screenWidth * 40 / 1920;
                        if (vipIndex == vipCount - 1) {
                            // The last card is not centred. The target goes one padding past its
                            // left edge, so the row scrolls toward its end.
                            vipScroll.smoothScrollTo(vipIndex * itemWidth + vipPaddingLeft, 0);
                        } else {
                            vipScroll.smoothScrollTo((int) (vipIndex * itemWidth - (viewportWidth - itemWidth * 1.1) / 2), 0);
                        }

                        setVipItemSelected(true);
                    }
                }
                break;
            case 2:
                contentGroups[groupIndex].selectNext();
                break;
        }

        return true;
    }

    @Override
    public boolean KeyTop() {
        switch (focusArea) {
            // Up from anywhere in the middle area lands on the first top-bar item and resets
            // vipIndex to 0. Up inside the top bar is not handled, so nothing moves there.
            case 1:
                if (personContent.isSelected()) {
                    personContent.setSelected(false);
                } else {
                    setVipItemSelected(false);
                    vipIndex = 0;
                }

                topIndex = 0;
                topItems[topIndex].setSelected(true);
                focusArea = 0;
                break;
            case 2:
                // From the history row, up returns to the person panel rather than the VIP card
                // that was last focused.
                if (groupIndex == 0) {
                    contentGroups[groupIndex].setSelected(false);
                    personContent.setSelected(true);
                    focusArea = 1;
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    contentGroups[groupIndex].setSelected(false);
                    int index = contentGroups[groupIndex].getIndex();
                    groupIndex--;
                    scrollView.smoothScrollTo(0, groupIndex * contentGroups[groupIndex].getHeight() + personContent.getHeight() + screenWidth * 50 / 1920);
                    contentGroups[groupIndex].setIndex(index);
                    contentGroups[groupIndex].setSelected(true);
                    // Returns false only when focus moves up between two video rows. Every other
                    // path returns true.
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Turns a pixel size into sp for setTextSize. Example: 32 at scaledDensity 2 gives 16sp,
     * i.e. 32px.
     */
    protected float toTextSize(int fontSize) {
        return fontSize / getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void updateContent() {
        // All offsets scale with screen width against 1920. At 1920 wide the timer sits 22px from
        // the top and the side margins are 100px.
        timerTop = screenWidth * 22 / 1920;
        sideMargin = screenWidth * 100 / 1920;
        // Each top item is measured without limits, and its natural width is kept. The first
        // item's height becomes the shared height of the bar.
        measureUnspecifiedChild(topPurchase);
        purchaseWidth = topPurchase.getMeasuredWidth();
        topItemHeight = topPurchase.getMeasuredHeight();
        measureExactlyChild(topSetting, settingWidth, topItemHeight);
        measureUnspecifiedChild(topMessage);
        messageWidth = topMessage.getMeasuredWidth();
        measureExactlyChild(topMessage, messageWidth, topItemHeight);
        measureUnspecifiedChild(topSetting);
        settingWidth = topSetting.getMeasuredWidth();
        measureExactlyChild(topSetting, settingWidth, topItemHeight);
        timer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        timerWidth = timer.getMeasuredWidth();
        timerHeight = timer.getMeasuredHeight();

        topGap = screenWidth * 20 / 1920;
        contentWidth = screenWidth;
        // The scroll area fills the height left under the bar and the gap. On a 1080-high screen
        // with an 80px bar that is 1080-20-80 = 980px.
        contentHeight = screenHeight - topGap - topItemHeight;
    }

    @Override
    public void initViews(Context context) {
    }

    public void setVideoData(ArrayList<HistoryRecord> list,
                                    View.OnClickListener onClick) {
        // The list and listener are stored as well as pushed to the row, so they can be applied
        // again if the rows are rebuilt.
        videoList = list;
        videoClickListener = onClick;
        if (contentGroups[0] != null) {
            contentGroups[0].setData(0, videoList, videoClickListener);
        }
    }

    public void setDownloadData(List<DownloadInfo> list,
                                       View.OnClickListener onClick) {
        downloadList = list;
        downloadClickListener = onClick;
        if (contentGroups[2] != null) {
            contentGroups[2].setData(2, downloadList, downloadClickListener);
        }
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The rects are created in initData, which must run before this method. The top items run
        // left to right from sideMargin, with paddingXLarge between them.
        purchaseRect.left = sideMargin;
        purchaseRect.right = purchaseRect.left + purchaseWidth;
        purchaseRect.top = 0;
        purchaseRect.bottom = purchaseRect.top + topItemHeight;
        messageRect.left = purchaseRect.right + paddingXLarge;
        messageRect.right = messageRect.left + messageWidth;
        messageRect.top = purchaseRect.top;
        messageRect.bottom = messageRect.top + topItemHeight;
        settingRect.left = messageRect.right + paddingXLarge;
        settingRect.right = settingRect.left + settingWidth;
        settingRect.top = messageRect.top;
        settingRect.bottom = settingRect.top + topItemHeight;
        // The timer is right-aligned against the same side margin.
        timerRect.right = screenWidth - sideMargin;
        timerRect.left = timerRect.right - timerWidth;
        timerRect.top = timerTop;
        timerRect.bottom = timerRect.top + timerHeight;
        contentRect.left = 0;
        contentRect.right = contentWidth;
        // The scroll area starts topGap below the bar, less timerTop. At 1920 wide that is 20-22 =
        // -2, so it starts 2px above the bar's bottom edge.
        contentRect.top = topGap + purchaseRect.bottom - timerTop;
        contentRect.bottom = contentRect.top + contentHeight;
    }

    @Override
    public void initData() {
        purchaseRect = new Rect();
        messageRect = new Rect();
        settingRect = new Rect();
        timerRect = new Rect();
        contentRect = new Rect();
    }

    public void setFavoriteData(ArrayList<FavoriteVideo> list,
                                       View.OnClickListener onClick) {
        favoriteList = list;
        favoriteClickListener = onClick;
        if (contentGroups[1] != null) {
            contentGroups[1].setData(1, favoriteList, favoriteClickListener);
        }
    }

    public void refreshUserInfo() {
        personContent.refreshUserInfo();
    }

    @Override
    public View getCurrentView() {
        View currentView = null;
        switch (focusArea) {
            case 0:
                // In the middle area the person panel and the VIP cards are told apart only by the
                // panel's selected state, so that state must stay in step with vipIndex.
                currentView = topItems[topIndex];
                break;
            case 1:
                if (personContent.isSelected()) {
                    currentView = personContent;
                } else {
                    currentView = vipItems[vipIndex];
                }
                break;
            case 2:
                // Inside the rows, the row itself decides which item view is current.
                currentView = contentGroups[groupIndex].getCurrentView();
                break;
        }
        return currentView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(topPurchase, purchaseRect);
        layoutView(topMessage, messageRect);
        layoutView(topSetting, settingRect);
        layoutView(timer, timerRect);
        layoutView(scrollView, contentRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first, then each child is forced to the size stored by
        // updateContent. This only works once updateContent has run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(topPurchase, purchaseWidth, topItemHeight);
        measureExactly(topMessage, messageWidth, topItemHeight);
        measureExactly(topSetting, settingWidth, topItemHeight);
        measureExactly(timer, timerWidth, timerHeight);
        measureExactly(scrollView, contentWidth, contentHeight);
    }

    public void setVipData(ApiUserServices items) {
        vipServices = items.services;
        // A null or empty services array is stored in vipServices, but the cards already shown,
        // including the placeholders, are kept.
        if (items.services != null && items.services.length > 0) {
            bindVipItems(items.services);
        }
    }

    public void setmVipItemClickListener(View.OnClickListener click) {
        vipClickListener = click;
    }
}
