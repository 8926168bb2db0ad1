/*
 * Shows one app's details on a TV screen and drives its download from the same page. bindAppItem
 * fills the text, icon, screenshots and mode icons from an AppItem, builds an ApkDownloadInfo and
 * calls getDownLoadInfo. getDownLoadInfo looks that record up in ApkDownloadManager's list and
 * sets the buttons' labels, their click actions and the icon's progress cover to match. While the
 * record is in the downloading branch, a background thread posts a message every second, and the
 * Handler re-runs getDownLoadInfo so progress keeps updating until the thread is interrupted.
 * updateContent sets the sizes, layoutChildren computes the rectangles, onMeasure and onLayout
 * apply both, and the Key methods move the highlight.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.ApkDownloadManager;
import com.sysato.download.services.apk.ApkDownloadTask;
import com.sysato.tv.models.api.AppDetailResult;
import com.sysato.tv.models.api.AppDetailResult.AppItem;
import com.sysato.tv.models.api.AppDetailResult.Mode;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.LoopBanner;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.QxRatingBar;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情页
 */
public class ApkDetailView extends ResizableViewGroup {

    /**
     * Child views found in the inflated layout in the constructor; iconCover is laid over the
     * icon, and its height shrinks as the download advances.
     */
    private ImageView icon;
    private View iconCover;
    public ImageView backButton;
    private LoopBanner cover;
    private TextView downloadPercent;
    private TextView title;
    private TextView score;
    private QxRatingBar ratingBar;
    private TextView version;
    private TextView apkSize;
    private TextView content;
    private TextView contentTitle;
    private Button downloadButton;
    private Button deleteButton;
    private LinearLayout modeBg;

    /**
     * Pixel sizes scaled by updateContent from a 1920x1080 or a 1278-wide design, then read by
     * onMeasure and layoutChildren; they stay 0 until updateContent runs. iconCoverWidth and
     * iconCoverHeight are set instead by getDownLoadInfo on each progress refresh.
     */
    private int iconCoverWidth;
    private int iconCoverHeight;
    private int progressWidth;
    private int progressHeight;
    private int backWidth;
    private int backHeight;
    private int bannerWidth;
    private int bannerHeight;
    private int titleWidth;
    private int titleHeight;
    private int scoreWidth;
    private int scoreHeight;
    private int ratingWidth;
    private int ratingHeight;
    private int versionWidth;
    private int versionHeight;
    private int apkSizeWidth;
    private int apkSizeHeight;
    private int marginLeft;
    private int marginTop;

    private int contentTitleWidth;
    private int contentTitleHeight;
    private int downloadWidth;
    private int downloadHeight;
    private int deleteWidth;
    private int deleteHeight;
    private int contentWidth;
    private int contentHeight;
    private int modeWidth;
    private int modeHeight;
    private int modeIconWidth;
    private int modeIconHeight;

    /**
     * Bounds of each child, created in initData and filled in layoutChildren, then applied in
     * onLayout; they are null before initData, so both of those depend on it having run.
     * iconCoverRect is filled only by getDownLoadInfo.
     */
    private Rect iconRect;
    private Rect iconCoverRect;
    private Rect percentRect;
    private Rect backRect;
    private Rect bannerRect;
    private Rect titleRect;
    private Rect scoreRect;
    private Rect ratingRect;
    private Rect versionRect;
    private Rect apkSizeRect;
    private Rect contentTitleRect;
    private Rect downloadRect;
    private Rect deleteRect;
    private Rect contentRect;
    private Rect modeRect;

    /**
     * The highlighted child: the download button, the delete button, the back button or the
     * banner. The Key methods move it, getCurrentView returns it, and it starts on the download
     * button.
     */
    private View focusedView = null;

    /**
     * Indexed by Mode.type in bindAppItem, so a type must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] modeIcons = new int[]{
            R.drawable.apkdetail_game_mode,
            R.drawable.apkdetail_remote_mode,
            R.drawable.apkdetail_ring_mode
    };

    /**
     * Both set by bindAppItem. isUpdate only picks the label shown when the app has no record in
     * the download list: wait_update when true, wait_download when false.
     */
    private AppDetailResult.AppItem appItem;
    private boolean isUpdate = false;

    public ApkDetailView(Context context) {
        super(context);
        // Inflates the layout into this group itself, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.activity_apk_detail, this);
        icon = (ImageView) this.findViewById(R.id.icon);
        iconCover = this.findViewById(R.id.icon_cover);
        backButton = (ImageView) this.findViewById(R.id.back);
        cover = (LoopBanner) this.findViewById(R.id.cover);
        cover.setBackgroundResource(R.drawable.apk_detail_cover_select_bg);
        downloadPercent = (TextView) this.findViewById(R.id.download_percent);
        // Text sizes are fitted to pixel heights scaled from the 1920x1080 design; on a 1280x720
        // screen the percent text targets 50*1280/1920 = 33 px.
        downloadPercent.setTextSize(fitTextSize(downloadPercent, 50 * screenWidth / 1920));
        title = (TextView) this.findViewById(R.id.title);
        score = (TextView) this.findViewById(R.id.score);
        score.setTextSize(fitTextSize(score, 68 * screenHeight / 1080));
        ratingBar = (QxRatingBar) this.findViewById(R.id.rating_bar);
        version = (TextView) this.findViewById(R.id.version);
        apkSize = (TextView) this.findViewById(R.id.apk_size);
        contentTitle = (TextView) this.findViewById(R.id.content_title);
        downloadButton = (Button) this.findViewById(R.id.download);
        downloadButton.setBackgroundResource(R.drawable.apk_detail_download_bg);
        deleteButton = (Button) this.findViewById(R.id.delete);
        deleteButton.setBackgroundResource(R.drawable.apk_detail_delete_bg);
        content = (TextView) this.findViewById(R.id.content);
        content.setTextSize(fitTextSize(content, 35 * screenHeight / 1080));
        modeBg = (LinearLayout) this.findViewById(R.id.mode_bg);

        // Starts with the download button both selected and tracked in focusedView, so the two
        // agree before the first key press.
        focusedView = downloadButton;
        downloadButton.setSelected(true);
        downloadButton.setPadding(0, 0, 0, 0);
        this.setBackgroundResource(R.drawable.main_bg);

        // Copies the selection background's drawable padding onto the banner, so the images sit
        // inside the frame that background draws rather than under it.
        Rect rect = new Rect();
        cover.getBackground().getPadding(rect);
        cover.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        cover.setPointsIsVisible(true);
    }

    /**
     * Left empty because the constructor already finds every child.
     */
    @Override
    public void initViews(Context context) {
    }

    @Override
    public boolean canRefresh() {
        return false;
    }

    @Override
    public boolean KeyBottom() {
        // Moves the highlight down one step: download, then delete, then the banner. From the
        // banner or the back button nothing changes. Each step clears the old view's selected
        // state before setting the new one, so only one of them looks selected.
        if(focusedView == downloadButton){
            downloadButton.setSelected(false);
            deleteButton.setSelected(true);
            focusedView = deleteButton;
        }else if(focusedView == deleteButton){
            deleteButton.setSelected(false);
            cover.setSelected(true);
            focusedView = cover;
        }
        return false;
    }

    /**
     * MENU key: the detail page has no menu; its actions are the download and delete buttons.
     */
    public boolean onMenuKey() {
        return false;
    }

    @Override
    public boolean KeyTop() {
        // Reverse of KeyBottom: the banner goes to delete and delete goes to download; download
        // and back stay where they are.
        if(focusedView == deleteButton){
            deleteButton.setSelected(false);
            downloadButton.setSelected(true);
            focusedView = downloadButton;
        }else if(focusedView == cover){
            cover.setSelected(false);
            deleteButton.setSelected(true);
            focusedView = deleteButton;
        }
        return false;
    }

    @Override
    public boolean KeyLeft() {
        // From download or delete it jumps to the back button and clears all three other
        // selections at once, so it works from either button. The banner and the back button keep
        // the highlight.
        if(focusedView != backButton && focusedView != cover){
            backButton.setSelected(true);
            downloadButton.setSelected(false);
            deleteButton.setSelected(false);
            cover.setSelected(false);
            focusedView = backButton;
        }else if(focusedView == cover){

        }
        return false;
    }

    @Override
    public boolean KeyRight() {
        // Only the back button reacts, and it always returns to the download button, even if left
        // was pressed from delete.
        if(focusedView == backButton){
            downloadButton.setSelected(true);
            backButton.setSelected(false);
            focusedView = downloadButton;
        }else if(focusedView == cover){

        }
        return false;
    }

    @Override
    public void updateContent() {
        // Scales each design size to the screen, mostly widths from screenWidth and heights from
        // screenHeight, with squares and ratios tying some pairs together; on a 1920x1080 screen
        // marginLeft is 83 and marginTop is 61.
        marginLeft = 83 * screenWidth / 1920;
        marginTop = 61 * screenHeight / 1080;
        progressWidth = 224 * screenWidth / 1920;
        progressHeight = progressWidth;
        backWidth = 77 * screenWidth / 1920;
        backHeight = backWidth;
        bannerWidth = 964 * screenWidth / 1920;
        // The banner keeps a 2:1 shape: 964 wide and 482 high on a 1920-wide screen.
        bannerHeight = bannerWidth / 2;
        titleHeight = 62 * screenHeight / 1080;
        // Each text view gets a font fitted to a target height and is then measured with no
        // constraint. The measured size replaces the target, so layout uses the real text bounds.
        title.setTextSize(fitTextSize(title, titleHeight));
        measureUnspecified(title);
        titleHeight = title.getMeasuredHeight();
        titleWidth = 470 * screenWidth / 1920;
        scoreHeight = 157 * screenWidth / 1920;
        scoreWidth = scoreHeight;
        score.setBackground(getResources().getDrawable(R.drawable.rating_bg));
        // The rating bar scales from a 1278-wide design: 100*1920/1278 = 150 px wide on a 1920
        // screen and a fifth of that, 30 px, high. The version and size text use that height as
        // their target.
        ratingWidth = 100 * screenWidth / 1278;
        ratingHeight = ratingWidth / 5;
        versionHeight = ratingHeight;
        version.setTextSize(fitTextSize(version, versionHeight));
        measureUnspecified(version);
        versionHeight = version.getMeasuredHeight();
        versionWidth = version.getMeasuredWidth();
        apkSizeHeight = ratingHeight;
        apkSize.setTextSize(fitTextSize(apkSize, apkSizeHeight));
        measureUnspecified(apkSize);
        apkSizeWidth = apkSize.getMeasuredWidth();
        apkSizeHeight = apkSize.getMeasuredHeight();
        contentTitleHeight = 54 * screenHeight / 1080;
        contentTitle.setTextSize(fitTextSize(contentTitle, contentTitleHeight));
        measureUnspecified(contentTitle);
        contentTitleWidth = contentTitle.getMeasuredWidth();
        contentTitleHeight = contentTitle.getMeasuredHeight();
        // On a 1920-wide screen the buttons are 169*1920/1278 = 253 by 63*1920/1278 = 94 px, and
        // delete matches download.
        downloadWidth = 169 * screenWidth / 1278;
        downloadHeight = 63 * screenWidth / 1278;
        deleteWidth = downloadWidth;
        deleteHeight = downloadHeight;
        contentWidth = 691 * screenWidth / 1920;
        contentHeight = 699 * screenHeight / 1080;
        modeWidth = bannerWidth;
        // The mode strip spans the banner's width and about a ninth of its height: 482/8.78 =
        // 54.9, truncated to 54.
        modeHeight = (int) (bannerHeight / 8.78);
        modeIconWidth = 49 * screenWidth / 1920;
        modeIconHeight = modeIconWidth;
    }

    @Override
    public void initData() {
        // Creates the rectangles once; layoutChildren and getDownLoadInfo then change them in
        // place.
        iconRect = new Rect();
        iconCoverRect = new Rect();
        percentRect = new Rect();
        backRect = new Rect();
        bannerRect = new Rect();
        titleRect = new Rect();
        scoreRect = new Rect();
        ratingRect = new Rect();
        versionRect = new Rect();
        apkSizeRect = new Rect();
        contentTitleRect = new Rect();
        downloadRect = new Rect();
        deleteRect = new Rect();
        contentRect = new Rect();
        modeRect = new Rect();
    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initChildViews() {
    }

    /**
     * Fills the views from the AppItem, then builds the download record and sets the button state.
     * A rating string that Float.valueOf can't parse throws NumberFormatException here, after the
     * title and score are already set.
     */
    public void bindAppItem(AppItem appItem, boolean isUpdate){
        this.isUpdate = isUpdate;
        this.appItem = appItem;
        ImageLoader.loadImage(this.appItem.iconUrl, icon, 0);
        // The screenshots are copied into a list, and the banner gets them only if there is at
        // least one, so a null or empty array leaves the banner as it was.
        List<String> list = new ArrayList<String>();
        if(this.appItem.screenshots != null){
            for(int i = 0, size = this.appItem.screenshots.length; i < size; i++){
                list.add(this.appItem.screenshots[i]);
            }
        }
        if (list.size() != 0) {
            cover.setImagesUrl(list);
        }
        cover.setOnItemClickListener(bannerListener);
        title.setText(this.appItem.name);
        score.setText(this.appItem.rating);
        ratingBar.setRating(Float.valueOf(this.appItem.rating));
        version.setText(getContext().getString(R.string.version, this.appItem.version));
        apkSize.setText(getContext().getString(R.string.apk_size, this.appItem.size));
        content.setText(appItem.description);
        Mode[] modes = appItem.modes;
        // The mode strip is made visible only when modes exist. Each icon is measured to the
        // scaled square size before it is added after modeBg's existing children.
        if (modes != null && modes.length != 0) {
            modeBg.setVisibility(VISIBLE);
            for (int i = 0; i < modes.length; i++) {
                Mode mode = modes[i];
                ImageView view = new ImageView(getContext());
                view.setImageResource(modeIcons[mode.type]);
                measureExactly(view, modeIconWidth, modeIconHeight);
                modeBg.addView(view);
            }
        }

        // This record must be set before getDownLoadInfo runs, because that method looks the task
        // up by downloadInfo.apkId. It is also the record queued when nothing is found in the list.
        downloadInfo = new ApkDownloadInfo();
        // The id is stored as a string, the form of key later passed to findInList and findByKey.
        downloadInfo.apkId = String.valueOf(appItem.id);
        downloadInfo.apkTitle = appItem.name;
        downloadInfo.downloadUrl = appItem.downloadUrl;
        downloadInfo.md5 = appItem.md5;
        downloadInfo.packageName = appItem.packageName;

        // Sets the buttons to the record's current state right away instead of waiting for the
        // first poll.
        getDownLoadInfo();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places each child into the rectangle from layoutChildren. iconCover is not in this list;
        // getDownLoadInfo places it.
        super.onLayout(changed, left, top, right, bottom);
        layoutView(backButton, backRect);
        layoutView(icon, iconRect);
        layoutView(downloadPercent, percentRect);
        layoutView(cover, bannerRect);
        layoutView(title, titleRect);
        layoutView(score, scoreRect);
        layoutView(ratingBar, ratingRect);
        layoutView(version, versionRect);
        layoutView(apkSize, apkSizeRect);
        layoutView(contentTitle, contentTitleRect);
        layoutView(downloadButton, downloadRect);
        layoutView(deleteButton, deleteRect);
        layoutView(content, contentRect);
        layoutView(modeBg, modeRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures each child to exactly the size from updateContent, where the text views' sizes
        // came from their unconstrained measurement. The group reports its own width and height
        // whatever specs it is given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        icon.measure(MeasureSpec.makeMeasureSpec(progressWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
        downloadPercent.measure(MeasureSpec.makeMeasureSpec(progressWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
        backButton.measure(MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(backHeight, MeasureSpec.EXACTLY));
        cover.measure(MeasureSpec.makeMeasureSpec(bannerWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
        title.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        score.measure(MeasureSpec.makeMeasureSpec(scoreWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(scoreHeight, MeasureSpec.EXACTLY));
        measureExactly(ratingBar, ratingWidth, ratingHeight);
        measureExactly(version, versionWidth, versionHeight);
        measureExactly(apkSize, apkSizeWidth, apkSizeHeight);
        measureExactly(contentTitle, contentTitleWidth, contentTitleHeight);
        measureExactly(downloadButton, downloadWidth, downloadHeight);
        measureExactly(deleteButton, deleteWidth, deleteHeight);
        measureExactly(content, contentWidth, contentHeight);
        measureExactly(modeBg, modeWidth, modeHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * Computes the rectangles as a chain: back at the top-left margin, the icon below it and the
     * banner below the icon. The text sits right of the icon, the buttons right of the title and
     * the description right of the buttons. At 1920x1080, back spans 83 to 160 across and 61 to
     * 138 down, the icon 206 to 430 down, and the banner starts at 480.
     */
    @Override
    public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        //back
        backRect.left = marginLeft;
        backRect.right = backRect.left + backWidth;
        backRect.top = marginTop;
        backRect.bottom = backRect.top + backHeight;

        //icon
        iconRect.top = backRect.bottom + 68 * screenHeight / 1080;
        iconRect.bottom = iconRect.top + progressHeight;
        iconRect.left = marginLeft;
        iconRect.right = iconRect.left + progressWidth;

        //download percent
        percentRect.top = iconRect.top;
        // The percent text covers the icon's exact bounds, so it is drawn on top of the icon.
        percentRect.bottom = iconRect.bottom;
        percentRect.left = iconRect.left;
        percentRect.right = iconRect.right;

        //banner
        bannerRect.left = marginLeft;
        bannerRect.right = bannerRect.left + bannerWidth;
        bannerRect.top = iconRect.bottom + 50 * screenHeight / 1080;
        bannerRect.bottom = bannerRect.top + bannerHeight;

        //title
        titleRect.left = iconRect.right + 18 * screenWidth / 1278;
        // The title starts 18*1920/1278 = 27 px right of the icon, at 334 on a 1920 screen, and
        // shares the icon's top.
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = iconRect.top;
        titleRect.bottom = titleRect.top + titleHeight;

        //version
        int offset = (iconRect.bottom - titleRect.bottom - versionHeight - ratingHeight - apkSizeHeight) / 3;
        versionRect.left = titleRect.left;
        versionRect.right = versionRect.left + versionWidth;
        versionRect.top = titleRect.bottom + offset;
        versionRect.bottom = versionRect.top + versionHeight;

        apkSizeRect.left = titleRect.left;
        apkSizeRect.right = apkSizeRect.left + apkSizeWidth;
        apkSizeRect.top = versionRect.bottom + offset;
        apkSizeRect.bottom = apkSizeRect.top + apkSizeHeight;

        //rating
        ratingRect.left = titleRect.left;
        ratingRect.right = ratingRect.left + ratingWidth;
        ratingRect.top = apkSizeRect.bottom + offset;
        ratingRect.bottom = ratingRect.top + ratingHeight;

        //download
        downloadRect.left = titleRect.right;
        // The download button starts at the title's right edge and shares its top; delete goes
        // below it with a 24*screenWidth/1278 gap, 36 px at 1920.
        downloadRect.right = downloadRect.left + downloadWidth;
        downloadRect.top = titleRect.top;
        downloadRect.bottom = downloadRect.top + downloadHeight;

        //delete
        deleteRect.left = titleRect.right;
        deleteRect.right = downloadRect.right;
        deleteRect.top = downloadRect.bottom + 24 * screenWidth / 1278;
        deleteRect.bottom = deleteRect.top + deleteHeight;

        //score
        scoreRect.right = downloadRect.left - 40 * screenWidth / 1278;
        scoreRect.left = scoreRect.right - scoreWidth;
        scoreRect.top = titleRect.bottom + 8 * screenWidth / 1278;
        scoreRect.bottom = scoreRect.top + scoreHeight;

        //content title
        contentTitleRect.left = deleteRect.right + 40 * screenWidth / 1278;
        contentTitleRect.right = contentTitleRect.left + contentTitleWidth;
        contentTitleRect.top = iconRect.top;
        contentTitleRect.bottom = contentTitleRect.top + contentTitleHeight;

        //content
        contentRect.left = contentTitleRect.left;
        contentRect.right = contentRect.left + contentWidth;
        // The description is bottom-anchored: it ends paddingMiddle below the banner's bottom and
        // extends contentHeight upward, so its top follows the banner, not the heading.
        contentRect.bottom = bannerRect.bottom + paddingMiddle;
        contentRect.top = contentRect.bottom - contentHeight;

        //mode
        modeRect.left = bannerRect.left;
        modeRect.right = modeRect.left + modeWidth;
        modeRect.bottom = bannerRect.bottom;
        modeRect.top = modeRect.bottom - modeHeight;


    }

    /**
     * Record for this app, built in bindAppItem; it is null until then, which onAttachedToWindow
     * checks before refreshing.
     */
    private ApkDownloadInfo downloadInfo;
    /**
     * Polls once a second by posting message 1. The loop ends when the thread is interrupted.
     */
    private final Runnable progressRunnable = new Runnable() {
        public void run() {
            // The isInterrupted check catches an interrupt that lands between sleeps. One during
            // sleep raises InterruptedException, which clears the flag, so the catch has to break
            // out itself.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                    // Only posts to the Handler; the polling thread never touches views itself.
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };
    /**
     * Created unstarted; getDownLoadInfo starts it, or a replacement, once the record reaches the
     * downloading branch.
     */
    private Thread progressThread = new Thread(progressRunnable);

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * view. Message 1 from the polling thread is therefore handled on that thread, where
     * getDownLoadInfo can change the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled, and it re-reads the record.
            switch (msg.what) {
                case 1:
                    getDownLoadInfo();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 获取当前任务的下载信息
    public void getDownLoadInfo() {
        // Re-reads this app's record by apkId and rebuilds the page for it: labels, the cover and
        // percent visibility, and new listeners on both buttons. It runs from bindAppItem, from
        // each poll, on attach and at the end of every click action, so the listeners are replaced
        // on each call. An installed package wins over any status; otherwise the status picks the
        // branch.
        ApkDownloadInfo info = ApkDownloadManager.findInList(ApkDownloadManager.downloadList, downloadInfo.apkId);
        if (info != null) {
            // Checks the device for the record's package. When found, the download button launches
            // the app, and delete removes the record and refreshes; the next lookup then misses,
            // and the page shows the no-record state.
            AppInfo applicationInfo = AppUtils.getAppInfoByPackage(getContext(), info.packageName);
            if (applicationInfo != null) {
                deleteButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Stops the task found by apkId, removes the record and refreshes; the
                        // delete actions below repeat these three steps.
                        ApkDownloadManager.stop(context, ApkDownloadManager.findByKey(info.apkId));
                        ApkDownloadManager.remove(info);
                        getDownLoadInfo();
                    }
                });
                downloadButton.setText(R.string.has_installed_apk);
                downloadButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        PackageUtils.launchApp(context, info.packageName);
                    }
                });
                downloadPercent.setVisibility(View.INVISIBLE);
                iconCover.setVisibility(View.INVISIBLE);
            } else if (info.status == 2) {
                // Status 2 shows the install label, stops polling, and installs from the file name
                // ApkDownloadTask builds for the record.
                downloadButton.setText(R.string.install_apk);
                iconCover.setVisibility(View.INVISIBLE);
                downloadPercent.setVisibility(View.INVISIBLE);
                // Interrupting ends the loop, so no more ticks arrive after this state is shown.
                if (progressThread.isAlive()) {
                    progressThread.interrupt();
                }
                downloadButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        AppUtils.installApk(getContext(), ApkDownloadTask.buildFileName(info));
                    }
                });
                deleteButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.stop(context,ApkDownloadManager.findByKey(info.apkId));
                        ApkDownloadManager.remove(info);
                        getDownLoadInfo();
                    }
                });
            } else if (info.status == 0) {
                // Status 0 shows the cover and percent at their current values without starting
                // the poll. Its download button calls start, shows a toast and refreshes.
                iconCover.setVisibility(View.VISIBLE);
                downloadPercent.setVisibility(View.VISIBLE);
                iconCoverWidth = progressWidth;
                // The cover hides the part not yet downloaded: its height is the icon width minus
                // the downloaded share of it. With 224 px and 30 of 100 downloaded, about 157 px
                // stay covered from the top. A totalSize of 0 counts as nothing downloaded and
                // avoids a division by zero.
                iconCoverHeight = (int) ((iconCoverWidth - (info.totalSize == 0 ? 0 : ((info.downloadedSize * iconCoverWidth) / info.totalSize))));
                iconCover.measure(MeasureSpec.makeMeasureSpec(iconCoverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconCoverHeight, MeasureSpec.EXACTLY));
                iconCoverRect.top = iconRect.top;
                iconCoverRect.bottom = iconCoverRect.top + iconCoverHeight;
                iconCoverRect.left = marginLeft;
                iconCoverRect.right = iconCoverRect.left + iconCoverWidth;
                layoutView(iconCover, iconCoverRect);
                // The percent uses the same share: 30 of 100 shows 30%, and a zero total shows 0%.
                downloadPercent.setText((int) (info.totalSize == 0 ? 0 : (info.downloadedSize * 100) / info.totalSize) + "%");
                downloadButton.setText(R.string.download_apk_pause);
                downloadButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.start(getContext(), info.apkId);
                        ToastBuilder.showToast(getContext(), getContext().getString(R.string.download_apk_ing, info.apkTitle), Toast.LENGTH_LONG);
                        getDownLoadInfo();
                    }
                });
                deleteButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.stop(context,ApkDownloadManager.findByKey(info.apkId));
                        ApkDownloadManager.remove(info);
                        getDownLoadInfo();
                    }
                });
            } else if (info.status == 3 || info.status == 4) {
                // Statuses 3 and 4 share the failed label and hide the percent and cover; the
                // download button calls resume instead of start.
                downloadButton.setText(R.string.download_apk_failed);
                downloadPercent.setVisibility(View.INVISIBLE);
                downloadButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.resume(getContext(), info.apkId);
                        ToastBuilder.showToast(getContext(), getContext().getString(R.string.download_apk_ing, info.apkTitle), Toast.LENGTH_LONG);
                        getDownLoadInfo();
                    }
                });
                deleteButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.stop(context,ApkDownloadManager.findByKey(info.apkId));
                        ApkDownloadManager.remove(info);
                        getDownLoadInfo();
                    }
                });
                iconCover.setVisibility(View.INVISIBLE);
            } else {
                // Any other status shows the downloading label with the cover and percent, and
                // keeps the poll running, so this branch repeats each second.
                iconCover.setVisibility(View.VISIBLE);
                downloadPercent.setText((int) (info.totalSize == 0 ? 0 : (info.downloadedSize * 100) / info.totalSize) + "%");
                downloadPercent.setVisibility(View.VISIBLE);
                downloadButton.setText(R.string.is_downloading);
                iconCoverWidth = progressWidth;
                iconCoverHeight = (int) ((iconCoverWidth - (info.totalSize == 0 ? 0 : ((info.downloadedSize * iconCoverWidth) / info.totalSize))));
                iconCover.measure(MeasureSpec.makeMeasureSpec(iconCoverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconCoverHeight, MeasureSpec.EXACTLY));
                iconCoverRect.top = iconRect.top;
                iconCoverRect.bottom = iconCoverRect.top + iconCoverHeight;
                iconCoverRect.left = iconRect.left;
                iconCoverRect.right = iconRect.right;
                layoutView(iconCover, iconCoverRect);
                // A Thread can be started only once, so a stopped one is replaced, and the alive
                // check keeps repeated refreshes during a download from starting it again.
                if (progressThread.isAlive() == false) {
                    if (progressThread.getState() != Thread.State.NEW) {
                        progressThread = new Thread(progressRunnable);
                    }
                    progressThread.start();
                }
                deleteButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ApkDownloadManager.stop(context,ApkDownloadManager.findByKey(info.apkId));
                        ApkDownloadManager.remove(info);

                        // Besides stopping and removing the record, this delete also interrupts
                        // the poll, so no more ticks follow once the record is gone.
                        if(progressThread.isAlive()){
                            progressThread.interrupt();
                        }
                        getDownLoadInfo();
                    }
                });

            }
        } else {
            // With no record, the label depends on isUpdate. Clicking queues the record built in
            // bindAppItem and refreshes.
            if(isUpdate == false){
                downloadButton.setText(getContext().getString(R.string.wait_download));
            } else {
                downloadButton.setText(getContext().getString(R.string.wait_update));
            }
            downloadButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    ApkDownloadManager.add(getContext(), downloadInfo);
                    getDownLoadInfo();
                }
            });
            iconCover.setVisibility(View.INVISIBLE);
            downloadPercent.setVisibility(View.INVISIBLE);
        }
        refreshLayout();
    }

    @Override
    public View getCurrentView() {
        return focusedView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downloadInfo != null) {
            getDownLoadInfo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poll and drops any queued message 1, so no refresh runs while the view is
        // detached.
        if (progressThread.isAlive()) {
            progressThread.interrupt();
        }
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * Switches the page to the install state directly, without reading the record's status, and
     * stops polling. Both click actions look the record up again at click time and do nothing if
     * it is no longer in the list.
     */
    public void showInstallState(){
        downloadButton.setText(R.string.install_apk);
        iconCover.setVisibility(View.INVISIBLE);
        downloadPercent.setVisibility(View.INVISIBLE);
        if (progressThread.isAlive()) {
            progressThread.interrupt();
        }
        downloadButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (downloadInfo != null) {
                    ApkDownloadInfo info = ApkDownloadManager.findInList(ApkDownloadManager.downloadList, downloadInfo.apkId);
                    if (info != null) {
                        AppUtils.installApk(getContext(), ApkDownloadTask.buildFileName(info));
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ApkDownloadInfo info = ApkDownloadManager.findInList(ApkDownloadManager.downloadList, downloadInfo.apkId);
                if (info != null) {
                    ApkDownloadManager.stop(context, ApkDownloadManager.findByKey(info.apkId));
                    ApkDownloadManager.remove(info);
                    getDownLoadInfo();
                }
            }
        });
    }
    LoopBanner.OnItemClickListener bannerListener = new LoopBanner.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
        }
    };
}
