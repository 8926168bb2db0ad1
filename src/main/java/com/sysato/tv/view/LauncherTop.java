/*
 * Draws the launcher's top bar: a row of LauncherTopItem buttons laid out left to right, one
 * shared indicator item that slides between them, and a right-hand slot that holds either an
 * assistant card or an ad view. Key handlers, click listeners and ad callbacks all update
 * currentIndex and currentView together, and getCurrentView reports currentView to the surrounding
 * layout. Sizes flow from updateContent and onMeasure into itemWidths and itemHeights,
 * layoutChildren turns them into rects, and onLayout places each child from those rects. The ad
 * callbacks decide which view fills the right slot, and KeyRight checks adShowing and keyword to
 * pick which one it moves onto.
 */
package com.sysato.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.activity.LoadingActivity;
import com.sysato.tv.activity.SearchActivity;
import com.sysato.tv.activity.SettingAndDownloadActivity;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.item.AdItemView;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.layout.LauncherLayout.ViewControlListener;
import com.sysato.tvboy.R;
import com.bravovio.AppContext;
import com.bravovio.ad.AdListener2;
import com.bravovio.image.ImageLoader;
import com.bravovio.image.ImageOptions;

public class LauncherTop extends ResizableViewGroup {
    private static final String TAG = LauncherTop.class.getSimpleName();

    private boolean adShowing;
    /**
     * One of items, assistantView or historyView. It stays null until a click, a key move, an ad
     * close or setSelected(true) assigns it.
     */
    private View currentView;
    /**
     * Index into items of the highlighted button. It is kept while the assistant or ad is
     * selected, so KeyLeft can return to the same button, and onLayout places the indicator on
     * this slot.
     */
    private int currentIndex;
    /**
     * Set in initViews to 1 in test mode and 4 otherwise; it sizes items, itemWidths, itemHeights
     * and itemRects.
     */
    private int itemCount;
    private int childCount;

    /**
     * First filled from each item's own sizes in updateContent, then overwritten with measured
     * sizes in every onMeasure pass.
     */
    private int[] itemWidths;
    private int[] itemHeights;
    private int assistantWidth;
    private int assistantHeight;
    private int historyWidth;
    private int historyHeight;

    /**
     * Filled by layoutChildren and read by onLayout; they are allocated once in initChildViews.
     */
    private Rect[] itemRects;
    private Rect assistantRect;
    private Rect historyRect;

    private LauncherTopItem indicator;
    private LauncherTopItem[] items;
    private AdItemView historyView;
    private AssistantView assistantView;

    private String keyword;
    private LauncherLayout layoutControl;
    private ViewControlListener viewControlListener;

    /**
     * Set only when the hosting context is a LoadingActivity; otherwise assistant clicks do
     * nothing beyond changing selection.
     */
    private LoadingActivity homeCallback;

    public LauncherTop(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public LauncherTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentIndex = 0;
        adShowing = false;

        if (context instanceof LoadingActivity) {
            homeCallback = (LoadingActivity) context;
        }
        // items and indicator must already exist here, and initViews is the only place that
        // creates them, so initItems depends on it having run.
        initItems();

        // Item i gets listener i, so the listener array order must match item indices; with
        // itemCount 1 only the first listener is attached.
        for (int i = 0; i < itemCount; ++i) {
            items[i].setOnClickListener(itemClickListeners[i]);
        }
        assistantView.setOnClickListener(assistantClickListener);

        // Creates the ad view after the assistant, so it becomes a later child than assistantView.
        rebuildHistoryView();
    }

    @Override
    public boolean KeyRight() {
        // Moves are throttled to one per 200 ms, and a press inside that window still returns true
        // without moving. For example, with moves at 1000 ms, a press at 1150 is ignored and one
        // at 1250 moves.
        if (currentIndex < itemCount - 1 && !AppUtils.isTestMode() && currentView != assistantView) {//下标小于长度-1货移动，向后则index+1;向前则index-1
            long curTime = System.currentTimeMillis();
            if (curTime - lastMoveTime > 200) {
                lastMoveTime = curTime;
                moveIndicator(currentIndex + 1);
            }
        } else if (currentIndex == itemCount - 1 && !AppUtils.isTestMode() && adShowing) {
            historyView.setSelected(true);
            indicator.setVisibility(View.INVISIBLE);
            items[currentIndex].setSelected(false);
            currentView = historyView;
        } else if (currentIndex == itemCount - 1 && !AppUtils.isTestMode() && !assistantView.isSelected()
                && !TextUtils.isEmpty(keyword)) {
            assistantView.setSelected(true);
            indicator.setVisibility(View.INVISIBLE);
            items[currentIndex].setSelected(false);
            currentView = assistantView;
        } else {

            return false;
        }
        return true;
    }

    @Override
    public boolean KeyLeft() {
        boolean isProcess = true;
        // Leaving the assistant or the ad selects items[currentIndex] again directly, without
        // running the slide animation.
        if (currentView instanceof AssistantView && !AppUtils.isTestMode()) {

            assistantView.setSelected(false);
            items[currentIndex].setSelected(true);
            indicator.setVisibility(View.INVISIBLE);
            currentView = items[currentIndex];
        } else if (currentView instanceof AdItemView && !AppUtils.isTestMode()) {

            currentView.setSelected(false);
            items[currentIndex].setSelected(true);
            indicator.setVisibility(View.INVISIBLE);
            currentView = items[currentIndex];
        } else if (currentIndex > 0 && !AppUtils.isTestMode()) {
            // When no move has happened yet, the first left press only records the time and
            // returns true without moving.
            if (lastMoveTime == 0) {
                lastMoveTime = System.currentTimeMillis();
            } else {
                long curTime = System.currentTimeMillis();
                if (curTime - lastMoveTime > 200) {
                    lastMoveTime = curTime;
                    moveIndicator(currentIndex - 1);
                }
            }
        } else {
            isProcess = false;
        }
        return isProcess;
    }

    /**
     * Up and down are never handled here; returning false leaves them to the caller.
     */
    @Override
    public boolean KeyTop() {
        return false;
    }

    @Override
    public boolean KeyBottom() {
        return false;
    }

    /**
     * 添加Item点击事件
     */
    private View.OnClickListener[] itemClickListeners = new View.OnClickListener[]{

            new View.OnClickListener() {
                // Listener for items[0], which opens the user center through viewControlListener;
                // setViewControlListener must have run before any click.
                @Override
                public void onClick(View v) {
                    // Clicks that AppUtils reports as rapid are ignored.
                    if (!AppUtils.isRapidClick()) {
                        // If the whole bar is not selected yet, layoutControl is told to make
                        // position 2 current before the click is handled.
                        if (!isSelected()) {
                            layoutControl.setCurPos(2);
                        }

                        // Index and selection change only when the clicked item was not already
                        // selected. The indicator is neither moved nor hidden here.
                        if (!v.isSelected()) {
                            currentIndex = 0;
                            currentView = items[currentIndex];

                            items[0].setSelected(true);
                            items[1].setSelected(false);
                            items[2].setSelected(false);
                            items[3].setSelected(false);
                            assistantView.setSelected(false);
                        }

                        viewControlListener.openUserCenter();
                    }
                }
            },
            new View.OnClickListener() {
                // Listener for items[1]; it starts SettingAndDownloadActivity with a flag telling
                // it the launch came from this bar.
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isRapidClick()) {
                        if (!isSelected()) {
                            layoutControl.setCurPos(2);
                        }

                        if (!v.isSelected()) {
                            currentIndex = 1;
                            currentView = items[currentIndex];

                            items[0].setSelected(false);
                            items[1].setSelected(true);
                            items[2].setSelected(false);
                            items[3].setSelected(false);
                            assistantView.setSelected(false);
                        }
                        Intent intent = new Intent(getContext(), SettingAndDownloadActivity.class);
                        intent.putExtra("is_from_launcher_top", true);
                        getContext().startActivity(intent);
                    }
                }
            },
            new View.OnClickListener() {
                // Listener for items[2]; it starts HomeActivity after selecting the item.
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isRapidClick()) {
                        if (!isSelected()) {
                            layoutControl.setCurPos(2);
                        }

                        if (!v.isSelected()) {
                            currentIndex = 2;
                            currentView = items[currentIndex];

                            items[0].setSelected(false);
                            items[1].setSelected(false);
                            items[3].setSelected(false);
                            assistantView.setSelected(false);

                            items[2].setSelected(true);
                        }
                        Intent intent = new Intent();
                        intent.setClass(getContext(), HomeActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            },
            new View.OnClickListener() {
                // Listener for items[3]; it starts SearchActivity, with the same rapid-click and
                // selection handling as the other three.
                @Override
                public void onClick(View v) {
                    if (AppUtils.isRapidClick()) {
                        return;
                    }
                    if (!isSelected()) {
                        layoutControl.setCurPos(2);
                    }

                    if (!v.isSelected()) {
                        currentIndex = 3;
                        currentView = items[currentIndex];

                        items[0].setSelected(false);
                        items[1].setSelected(false);
                        items[2].setSelected(false);
                        assistantView.setSelected(false);

                        items[3].setSelected(true);
                    }
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    getContext().startActivity(intent);
                }
            }};

    /**
     * 助理点击事件
     */
    private View.OnClickListener assistantClickListener = new OnClickListener() {

        // Selecting the assistant hides the indicator and deselects every button but keeps
        // currentIndex. Loading starts only when both a keyword and a LoadingActivity host are
        // present.
        @Override
        public void onClick(View v) {
            if (AppUtils.isRapidClick()) {
                return;
            }
            if (!isSelected()) {
                layoutControl.setCurPos(2);
            }

            if (!v.isSelected()) {
                indicator.setVisibility(View.INVISIBLE);
                currentView = assistantView;
                items[0].setSelected(false);
                items[1].setSelected(false);
                items[2].setSelected(false);
                assistantView.setSelected(true);
                items[3].setSelected(false);
            }

            if (!TextUtils.isEmpty(keyword) && homeCallback != null) {
                homeCallback.showLoading(keyword);
            }
        }
    };

    /**
     * 设置上侧Item
     */
    private void initItems() {
        // Sets items[0] from the saved login state; updateLoginItem can be called again later when
        // the state changes.
        updateLoginItem(AppPrefs.isLoggedIn(getContext()));

        // The indicator gets a label and then the indicator style, which hides its icon and text
        // and leaves only the stroked outline.
        indicator.setIconAndText(R.drawable.top_item_assistant, R.string.top_assistant);
        indicator.setIndicatorStyle();

        // In test mode only items[0] exists, so indices 1 to 3 are skipped.
        if (!AppUtils.isTestMode()) {
            items[1].setIconAndText(R.drawable.top_item_assistant, R.string.top_assistant);
            items[2].setIconAndText(R.drawable.top_item_myhistory, R.string.top_my_history);
            items[3].setIconAndText(R.drawable.top_item_search, R.string.top_search);
        }
    }

    /**
     * When logged in, the button first shows the default avatar. If user info is saved, the loader
     * is then asked to put info.avatar into items[0].icon, with the default avatar resource passed
     * along.
     */
    public void updateLoginItem(boolean isLogin) {
        if (isLogin) {
            items[0].setIconAndText(R.drawable.avatar_default, R.string.top_login);
            ApiUserProfile.UserInfo info = AppPrefs.getUserInfo(getContext());
            if (info != null) {
                ImageLoader.loadImage(info.avatar, ImageOptions.getDefault(context), items[0].icon, R.drawable.avatar_default);
            }
        } else {
            items[0].setIconAndText(R.drawable.top_item_account, R.string.top_login);
        }
    }

    /**
     * Any value other than -1 shows the dot, including 0; only -1 hides it.
     */
    public void updateRedDot(int num) {
        if (num != -1) {
            items[0].redDot.setVisibility(View.VISIBLE);
        } else {
            items[0].redDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by KeyRight and KeyLeft to throttle moves; 0 means no move has happened yet.
     */
    long lastMoveTime = 0;

    /**
     * 移动指示器至index指定的位置
     *
     * @param index 目标位置
     */
    private void moveIndicator(final int index) {
        // Calling with the current index does nothing.
        if (currentIndex != index) {
            items[currentIndex].setSelected(false);

            // A RELATIVE_TO_SELF X delta of index - currentIndex is measured in the indicator's
            // own width. For example, moving from 1 to 3 slides it two widths to the right.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, index - currentIndex,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // fillAfter false lets the indicator snap back when the animation ends; the end
            // listener then re-adds it at the new slot.
            animation.setFillAfter(false);
            animation.setDuration(50);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // currentIndex changes only when the 50 ms animation ends, so a key press
                    // during it still counts from the old index.
                    currentIndex = index;
                    items[currentIndex].setSelected(true);
                    currentView = items[currentIndex];

                    removeView(indicator);
                    LinearLayout.LayoutParams params = new
                            LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The left margin uses the first item's width for every slot (index *
                    // itemWidths[0]), and the top margin centres the first item's height in the
                    // bar.
                    params.setMargins(index * itemWidths[0], (height - itemHeights[0]) / 2, 0, 0);
                    addView(indicator, params);

                    // Replaces the finished slide with a zero-distance animation on the re-added
                    // indicator.
                    TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0);
                    indicator.setAnimation(ta);
                }
            });
            indicator.startAnimation(animation);
        }
    }

    @Override
    public void initViews(Context context) {
        // In test mode no AssistantView is created.
        if (AppUtils.isTestMode()) {
            itemCount = 1;
        } else {
            itemCount = 4;
            assistantView = new AssistantView(context);
        }
        items = new LauncherTopItem[itemCount];
        itemWidths = new int[itemCount];
        itemHeights = new int[itemCount];
        // The indicator is added before the items, which initData adds later, so it is drawn
        // beneath them.
        indicator = new LauncherTopItem(context);
        indicator.setVisibility(View.INVISIBLE);
        addView(indicator);

        addView(assistantView);

        for (int i = 0; i < itemCount; ++i) {
            items[i] = new LauncherTopItem(context);
            // textSizeOf(32) makes the label 32 pixels tall, replacing the size LauncherTopItem
            // sets in its own constructor.
            items[i].text.setTextSize(textSizeOf(32));
        }

        indicator.text.setTextSize(textSizeOf(32));

        // At this point the count includes only the indicator and the assistant view.
        childCount = getChildCount();
    }

    /**
     * 设置View控制监听
     *
     * @param context 控制监听所在的Activity
     */
    public void setViewControlListener(Context context, LauncherLayout layoutControl) {
        // The context must implement ViewControlListener; a failed cast is rethrown as
        // ClassCastException naming the context.
        this.layoutControl = layoutControl;
        try {
            viewControlListener = (ViewControlListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement ViewControlListener");
        }
    }

    /**
     * 设置助理内容及点击时使用的关键字
     */
    public void setAssistantInfo(String title, String subtitle, String keyword) {
        // A null or empty keyword stops KeyRight from entering the assistant and stops assistant
        // clicks from starting loading.
        this.keyword = keyword;
        assistantView.setInfo(title, subtitle);
    }

    /**
     * 判断历史记录是否可见
     */
    public boolean isHistoryViewVisible() {
        return historyView != null && historyView.getVisibility() == View.VISIBLE;
    }

    /**
     * Swaps in a fresh ad view wired to adListener. Removing the old one first keeps a single
     * history view among the children.
     */
    public void rebuildHistoryView() {
        if (historyView != null) {
            removeView(historyView);
        }
        historyView = new AdItemView(context);
        historyView.setListener(adListener);
        addView(historyView);
    }

    /**
     * adShowing is true only between onAdShown and the next failed, clicked, closed or finished
     * callback. KeyRight moves onto historyView only while it is true.
     */
    private AdListener2 adListener = new AdListener2() {

        // Requests need no handling here.
        public void onAdRequested(int key) {

        }

        @Override
        public void onAdFailed(int key, int resultCode) {
            // On failure the ad view is removed. The assistant is removed and re-added so it
            // becomes the last child and fills the right slot, and requestLayout re-measures the
            // bar.
            adShowing = false;
            removeView(historyView);
            removeView(assistantView);
            addView(assistantView);
            requestLayout();
        }

        @Override
        public void onOpenUrl(String url) {
            // Routes the url through ActionRouter using the application context rather than this
            // view's context.
            adShowing = false;
            ActionRouter.route(AppContext.getContext(), url, null);
        }

        @Override
        public void onAdShown(int key) {
            // Removing the assistant leaves the ad alone in the shared right slot.
            adShowing = true;
            if (assistantView != null) {
                removeView(assistantView);
            }
        }

        @Override
        public void onAdClosed(int key) {
            // The assistant is put back and selected as currentView. The buttons and indicator are
            // not touched, so KeyLeft is what returns to items[currentIndex].
            adShowing = false;
            if (assistantView != null) {
                removeView(historyView);
                removeView(assistantView);
                addView(assistantView);
                requestLayout();
                assistantView.setSelected(true);
                currentView = assistantView;
            }
        }

        public void onAdFinished(int key) {
            adShowing = false;
        }
    };

    @Override
    public void updateContent() {
        int i;
        // Reads sizes from each item's own updateContent; onMeasure later overwrites them with
        // measured values.
        for (i = 0; i < itemCount; ++i) {
            measureUnspecified(items[i]);

            itemWidths[i] = items[i].itemWidth;
            itemHeights[i] = items[i].itemHeight;
        }
    }

    @Override
    public void initChildViews() {
        // Needs itemCount, so initViews must have run before this.
        itemRects = new Rect[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            itemRects[i] = new Rect();
        }
        assistantRect = new Rect();
        historyRect = new Rect();
    }

    @Override
    public void initData() {
        for (int i = 0; i < itemCount; ++i) {
            // Buttons are added after the indicator and right-slot views, so they are drawn above
            // the indicator.
            addView(items[i]);
        }
    }

    /**
     * Always false; this bar does not claim key events.
     */
    public boolean interceptKeys() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {

        // Selecting the bar restores the highlight on currentView, or on items[currentIndex] if
        // nothing was selected yet; test mode forces index 0.
        if (selected) {
            if (AppUtils.isTestMode()) {
                currentIndex = 0;
            }
            if (currentView == null) {
                currentView = items[currentIndex];
            }
            currentView.setSelected(true);
        } else {
            for (LauncherTopItem i : items) {
                i.setSelected(false);
            }
            assistantView.setSelected(false);
            historyView.setSelected(false);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int rm_width = 0, rm_height = 0;

        // Each button is first measured unconstrained and then re-measured exactly at that size.
        // rm_width sums the widths and rm_height takes the last button's height.
        for (int i = 0; i < itemCount; ++i) {
            measureUnspecifiedChild(items[i]);

            itemWidths[i] = items[i].getMeasuredWidth();
            itemHeights[i] = items[i].getMeasuredHeight();

            measureExactlyChild(items[i], itemWidths[i], itemHeights[i]);

            rm_width += itemWidths[i];
            rm_height = itemHeights[i];
        }

        // The indicator is sized to match the button it currently sits on.
        measureExactlyChild(indicator, itemWidths[currentIndex], itemHeights[currentIndex]);

        assistantHeight = rm_height;
        // The assistant's height is forced to the row height while its width is left free; the ad
        // view is measured the same way.
        assistantView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(assistantHeight, MeasureSpec.EXACTLY));
        assistantWidth = assistantView.getMeasuredWidth();
        measureExactlyChild(assistantView, assistantWidth, assistantHeight);

        historyHeight = rm_height;
        historyView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(historyHeight, MeasureSpec.EXACTLY));
        historyWidth = historyView.getMeasuredWidth();

        // The assistant and ad share one slot, so only the wider of the two is added. For example,
        // buttons of 200, 180, 220 and 190 with a 300-wide assistant and a 250-wide ad give 1090.
        setMeasuredDimension(rm_width + Math.max(historyWidth, assistantWidth), rm_height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        for (int i = 0; i < itemCount; ++i) {
            layoutView(items[i], itemRects[i]);
            if (i == currentIndex) {
                // The indicator is laid out on the same rect as the current button.
                layoutView(indicator, itemRects[i]);
            }
        }
        layoutView(assistantView, assistantRect);
        layoutView(historyView, historyRect);
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Buttons are packed left to right with no gaps, and each is centred vertically in height.
        // For example, widths 200 and 180 give rects from 0 to 200 and from 200 to 380.
        for (int i = 0; i < itemCount; ++i) {
            if (i == 0) {
                itemRects[i].left = 0;
            } else {
                itemRects[i].left = itemRects[i - 1].right;
            }
            itemRects[i].right = itemRects[i].left + itemWidths[i];
            itemRects[i].top = (height - itemHeights[i]) / 2;
            itemRects[i].bottom = itemRects[i].top + itemHeights[i];
        }

        // The assistant and ad rects start at the same x after the last button and overlap;
        // adListener removes whichever view is not in use.
        assistantRect.left = itemRects[itemCount - 1].right;
        assistantRect.right = assistantRect.left + assistantWidth;
        assistantRect.top = itemRects[itemCount - 1].top;
        assistantRect.bottom = assistantRect.top + assistantHeight;

        historyRect.left = itemRects[itemCount - 1].right;
        historyRect.right = historyRect.left + historyWidth;
        historyRect.top = itemRects[itemCount - 1].top;
        historyRect.bottom = historyRect.top + historyHeight;
    }

    @Override
    public void bindData(Context context) {

    }

    protected float textSizeOf(int value) {
        // setTextSize(float) takes sp, so dividing by scaledDensity makes value a pixel size.
        // At scaledDensity 1.5, 32 gives 21.33 sp, which is 32 px.
        return value / getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public View getCurrentView() {
        // May return null before anything has been selected.
        return currentView;
    }
}
