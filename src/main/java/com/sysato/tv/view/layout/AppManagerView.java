/*
 * Builds a full-screen app management screen: a left column of four navigation items, an
 * update-check button and three bottom buttons, with a content area on the right that shows one of
 * four fragment pages. focusState records which region owns the direction keys: the focused page,
 * the navigation column, the update button or the bottom buttons. The Key* handlers move focus
 * between these regions or hand keys to the focused page, and they ignore presses that come less
 * than 100 ms after the last one. Picking a navigation item animates an indicator bar and then
 * swaps the visible page in a fragment transaction. Sizes are scaled from screenWidth and
 * screenHeight in updateContent, turned into rectangles in layoutChildren, and applied in
 * onMeasure and onLayout.
 */
package com.sysato.tv.view.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.activity.FacilityInfoActivity;
import com.sysato.tv.activity.WebViewActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.apps.AppListFragment;
import com.sysato.tv.apps.BaseFragment;
import com.sysato.tv.apps.DownloadListFragment;
import com.sysato.tv.apps.InstallNecessaryFragment;
import com.sysato.tv.apps.RecentAppsFragment;
import com.sysato.tv.helper.ChildrenLock;
import com.sysato.tv.models.api.VersionInfo;
import com.sysato.tv.util.ApkUpdater;
import com.sysato.tv.util.DownloadPaths;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.DrawableCenterTextView;
import com.sysato.tv.view.LauncherTimer;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.item.AppItemView2;
import com.sysato.tv.view.item.SettingBottomItemView;
import com.sysato.tvboy.R;
import com.bravovio.AppEnvironment;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.io.File;
import java.util.Arrays;

/**
 * 应用管理页面
 */
public class AppManagerView extends ResizableViewGroup implements
        BaseFragment.KeyHandler {
    private View leftBg;
    private LauncherTimer launcherTimer;
    private TextView promptView;
    private View indicatorView;
    /**
     * Holds the same objects as functionItems; this array is used for measuring and layout, and
     * functionItems for styling and clicks.
     */
    private View[] itemViews;
    private DrawableCenterTextView updateButton;
    private LinearLayout bottomList;
    /**
     * Bottom buttons, in left-to-right order: index 0 opens the settings menu, 1 opens the
     * feedback web page and 2 opens the facility info screen.
     */
    private SettingBottomItemView settingItem, assistantItem, versionItem;
    private SettingBottomItemView[] bottomItems;
    private FrameLayout contentFrame;
    /**
     * Fixed at itemTitleIds.length (4) in the constructor; it sizes pages, itemViews and
     * functionItems.
     */
    private int itemCount;
    private AppItemView2[] functionItems;
    /**
     * Index of the navigation item, and so of the page, now shown. switchToItem changes it only
     * when the indicator animation ends.
     */
    private int currentIndex;
    private FragmentManager fragmentManager;
    /**
     * One fragment per navigation item, in the order of itemTitleIds. The pages are created once
     * in the constructor and only shown or hidden after that.
     */
    private BaseFragment[] pages = null;
    /**
     * One of the STATE_* values below. It is -1 only between leaveFocus and the caller's next
     * assignment, and getCurrentView returns null while it is -1.
     */
    private int focusState;
    private int[] itemTitles, itemTitleIds;
    /**
     * Selected bottom button (0..2). It is kept after focus leaves the bottom row, so moving down
     * from the update button returns to the same button.
     */
    private int bottomIndex;
    private final int[] bottomTitleIds = {
            R.string.setting,
            R.string.assitant,
            R.string.version_show
    };
    private final int[] bottomIconIds = {
            R.drawable.setting_icon,
            R.drawable.assitant_icon,
            R.drawable.version_icon
    };
    /**
     * Time of the last key press that was handled, in milliseconds. The Key* handlers and
     * canRefresh compare against it to drop presses less than 100 ms apart.
     */
    private long lastKeyTime;
    private int headerWidth, headerHeight;
    private int promptWidth, promptHeight;
    private int leftWidth, itemHeight, itemPadding, contentWidth, contentHeight;
    private int headerTopMargin, headerRightMargin, updateButtonWidth, updateButtonHeight;
    private int bottomListHeight, bottomMargin, gap;
    private Rect leftRect, headerRect, promptRect, indicatorRect, row1Rect, itemsStartRect, row2Rect;
    private Rect row3Rect, updateButtonRect, bottomListRect, fragmentRect;
    /**
     * Focus regions. The Key* switches and getCurrentView compare against the literal values 0 to
     * 3, so renumbering these constants breaks them. The same numbers are also passed to
     * setFunctionItemState, where they mean a visual style instead.
     */
    private static final int STATE_PAGE = 0;
    private static final int STATE_NAV = 1;
    private static final int STATE_UPDATE = 2;
    private static final int STATE_SETTING = 3;

    /**
     * Kept in a field, but rebuilt on every version response that reports an update.
     */
    private AlertDialog.Builder updateDialogBuilder;

    /**
     * position is the index of the page to show first and must be 0..3. context must be an
     * Activity, because its FragmentManager is taken from it.
     */
    public AppManagerView(Context context, int position) {
        super(context);
        itemTitleIds = new int[] {
                R.string.app_manager_already_install, R.string.app_manager_recency_use,
                R.string.app_manager_download, R.string.top_assistant_install_necessary
        };
        bottomItems = new SettingBottomItemView[3];
        itemTitles = null;
        itemCount = 0;
        bottomIndex = 0;
        currentIndex = 0;
        focusState = STATE_NAV;
        // Inflates the shared layout into this view; every findViewById below depends on it.
        setBackgroundResource(R.drawable.main_bg);
        LayoutInflater.from(context).inflate(R.layout.activity_app_manager, this);
        lastKeyTime = 0;
        itemCount = itemTitleIds.length;
        pages = new BaseFragment[itemCount];
        itemViews = new View[itemCount];
        leftBg = findViewById(R.id.left_bg);
        launcherTimer = (LauncherTimer) findViewById(R.id.launcher_timer);
        promptView = (TextView) findViewById(R.id.prompt_view);
        // The indicator bar is added as a direct child and is positioned by layoutView in
        // onLayout, not by the inflated layout.
        indicatorView = new View(this.context);
        indicatorView.setBackgroundColor(getResources().getColor(
                R.color.launcher_top_item_stroke_color));
        addView(indicatorView);
        for (int i = 0; i < itemCount; i++) {
            itemViews[i] = new AppItemView2(context);
        }
        updateButton = (DrawableCenterTextView) findViewById(R.id.app_check_update);
        updateButton.setOnClickListener(updateListener);
        // Text size scales with screen width; for example, on a 1280-pixel-wide screen it is 1280
        // * 33 / 1920 = 22 px.
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 33 / 1920);
        updateButton.setBackgroundResource(R.drawable.setting_update_text_bg);
        bottomList = (LinearLayout) findViewById(R.id.bottom_assitant_list);
        settingItem = (SettingBottomItemView) findViewById(R.id.app_manager_setting);
        settingItem.setIconAndText(bottomIconIds[0], bottomTitleIds[0]);
        assistantItem = (SettingBottomItemView) findViewById(R.id.app_manager_assitant);
        assistantItem.setIconAndText(bottomIconIds[1], bottomTitleIds[1]);
        versionItem = (SettingBottomItemView) findViewById(R.id.app_manager_version);
        versionItem.setIconAndText(bottomIconIds[2], bottomTitleIds[2]);
        contentFrame = (FrameLayout) findViewById(R.id.content_fragment);
        currentIndex = position;
        functionItems = new AppItemView2[itemCount];
        itemTitles = itemTitleIds;
        bottomItems[0] = settingItem;
        settingItem.setOnClickListener(settingListener);
        bottomItems[1] = assistantItem;
        assistantItem.setOnClickListener(feedbackListener);
        bottomItems[2] = versionItem;
        versionItem.setOnClickListener(facilityListener);
        // For each item: tag it with its index, style and label its title, send title clicks to
        // the matching navigation handler, add it as a child and create its page.
        for (int i = 0; i < itemCount; i++) {
            functionItems[i] = (AppItemView2) itemViews[i];
            functionItems[i].setTag(i);
            functionItems[i].titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 1920);
            functionItems[i].titleView.setText(getContext().getString(itemTitles[i]));
            functionItems[i].titleView.setOnClickListener(createItemClickListener(i));
            functionItems[i].titleView.setGravity(Gravity.CENTER_VERTICAL);
            addView(functionItems[i]);
            createPage(i);
        }
        // Must be set before showPage, which opens a transaction on it.
        fragmentManager = ((Activity) context).getFragmentManager();
        showPage(currentIndex);
        // STATE_NAV (1) here selects the focused look, matching the initial focusState.
        setFunctionItemState(currentIndex, STATE_NAV);
    }

    /**
     * Maps a navigation index to its page type. The order must match itemTitleIds: installed apps,
     * recent apps, downloads, then the install-necessary list.
     */
    private void createPage(int index) {
        switch (index) {
            case 0:
                pages[index] = new AppListFragment();
                ((AppListFragment) pages[index]).setFilterMode(0);
                break;
            case 1:
                pages[index] = new RecentAppsFragment();
                ((RecentAppsFragment) pages[index]).setDisplayMode(0);
                break;
            case 2:
                pages[index] = new DownloadListFragment();
                break;
            case 3:
                pages[index] = new InstallNecessaryFragment();
                break;
        }
    }

    /**
     * The second argument is a style code, not a focus region: 0 gives the normal look, 1 the
     * focused look and 2 the selected look. Callers pass STATE_PAGE, STATE_NAV or STATE_UPDATE
     * because their values line up with these codes.
     */
    private void setFunctionItemState(int index, int state) {
        switch (state) {
            case 0:
                setFunctionItemNormal(index);
                break;
            case 1:
                setFunctionItemFoucs(index);
                break;
            case 2:
                setFunctionItemSelected(index);
                break;
        }
    }

    /**
     * Does nothing when i is already current. Otherwise it clears the old item's look and slides
     * the indicator by (i - currentIndex) of its own height over 50 ms. For example, going from 1
     * to 3 moves it down two rows.
     */
    private void switchToItem(final int i) {
        if (currentIndex != i) {
            functionItems[currentIndex].titleView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            functionItems[currentIndex].setBackgroundDrawable(null);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, i - currentIndex);
            animation.setFillAfter(true);
            animation.setDuration(50);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Only here are the index, the focused look and the visible page switched, so
                // until the animation ends currentIndex still names the old item.
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing and re-adding the indicator drops the translation that setFillAfter
                    // kept, and addView asks for a new layout, where indicatorRect follows the new
                    // currentIndex.
                    removeView(indicatorView);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, functionItems[i].getTop(), 0, 0);
                    addView(indicatorView, params);
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
                    indicatorView.setAnimation(anim);
                    currentIndex = i;
                    functionItems[currentIndex].bringToFront();
                    setFunctionItemState(currentIndex, STATE_NAV);
                    showPage(currentIndex);
                }
            });
            indicatorView.startAnimation(animation);
        }
    }

    /*
     * 对应多个标题的点击事件
     */
    private OnClickListener createItemClickListener(final int pos) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when navigation already has focus on this item. If focus is in
                // another region, leaveFocus resets every item and the bottom row. If only the
                // item differs, the old item gets the normal look.
                if (focusState != STATE_NAV || currentIndex != pos) {
                    if (focusState != STATE_NAV) {
                        leaveFocus();
                        focusState = STATE_NAV;
                    } else if (currentIndex != pos) {
                        setFunctionItemState(currentIndex, STATE_PAGE);
                    }
                    // When pos equals currentIndex, switchToItem does nothing, so only the focus
                    // region changes.
                    switchToItem(pos);
                }
            }
        };
    }

    /**
     * Shows the page at index and hides every other page that has already been added, all in one
     * transaction. A page is added and given this view as its key handler the first time it is
     * shown.
     */
    private void showPage(int index) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Index 1 (the STATE_NAV value) holds the RecentAppsFragment, so this cast matches
        // createPage.
        RecentAppsFragment recentFragment = (RecentAppsFragment) pages[STATE_NAV];
        for (int i = 0; i < itemCount; i++) {
            if (i == index) {
                if (!pages[i].isAdded()) {
                    fragmentTransaction.add(R.id.content_fragment, pages[i]);
                    fragmentTransaction.show(pages[i]);
                    pages[i].setKeyHandler(this);
                } else {
                    // The recent-apps list is reloaded only when the page was already added, so it
                    // is fresh each time the user comes back to it.
                    if (i == STATE_NAV) {// 已添加时刷新最近使用的应用列表
                        recentFragment.loadRecentApps();
                    }
                    fragmentTransaction.show(pages[i]);
                }
                // Index 2 (the STATE_UPDATE value) is the downloads page; its refresh is scheduled
                // every time it is shown, whether or not it was just added.
                if (i == STATE_UPDATE) {
                    ((DownloadListFragment) pages[i]).scheduleRefresh();
                }
            }
            else if (pages[i].isAdded()) {
                fragmentTransaction.hide(pages[i]);
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * Moves focus into the current page only if that page has at least one item, reading the count
     * through the page's own type. It returns true even for an empty page, so the right key is
     * still consumed.
     */
    private boolean handleRightEdge() {
        int count = 0;
        if (pages[currentIndex] instanceof AppListFragment) {
            count = ((AppListFragment) pages[currentIndex]).getItemCount();
        } else if (pages[currentIndex] instanceof RecentAppsFragment) {
            count = ((RecentAppsFragment) pages[currentIndex]).getAppCount();
        } else if (pages[currentIndex] instanceof DownloadListFragment) {
            count = ((DownloadListFragment) pages[currentIndex]).getItemCount();
        } else if (pages[currentIndex] instanceof InstallNecessaryFragment) {
            count = ((InstallNecessaryFragment) pages[currentIndex]).getItemCount();
        }
        if (count > 0) {
            leaveFocus();
            focusState = STATE_PAGE;
            indicatorView.setVisibility(INVISIBLE);
            pages[currentIndex].setFocused(true);
        }
        return true;
    }

    /**
     * Clears the look of every navigation item, the update button and the selected bottom button,
     * and takes focus from the page. The current item keeps the selected look when focus came from
     * navigation, and a black title otherwise. It leaves focusState at -1, so each caller must
     * assign the new region afterwards.
     */
    private void leaveFocus() {
        for (int j = 0; j < itemCount; j++) {
            if (currentIndex == j) {
                if (focusState == STATE_NAV) {
                    setFunctionItemState(j, STATE_UPDATE);
                } else {
                    functionItems[j].setBackgroundDrawable(null);
                    functionItems[j].titleView.setBackgroundColor(getResources().getColor(R.color.black));
                }
            } else {
                functionItems[j].setBackgroundDrawable(null);
                functionItems[j].titleView.setBackgroundColor(getResources().getColor(
                        R.color.transparent));
            }
        }
        updateButton.setSelected(false);
        for (int k = 0; k < 3; k++) {
            bottomItems[bottomIndex].setSelected(false);
        }
        focusState = -1;
        pages[currentIndex].setFocused(false);
    }

    /**
     * Clicking the update button moves focus to it, unless it is already selected or focusState is
     * -1. It then shows a progress dialog that cannot be cancelled while the version config is
     * fetched.
     */
    private OnClickListener updateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected() && getCurrentView() != null && (v instanceof DrawableCenterTextView)) {
                leaveFocus();
                focusState = STATE_UPDATE;
                updateButton.setSelected(true);
            }
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.is_checking_update));
            dialog.show();
            dialog.setCancelable(false);
            TvApi.loadVersionConfig(new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse resp) {
                    // The progress dialog is closed for any response. If the data is missing or
                    // not a VersionInfo, nothing else happens.
                    dialog.dismiss();
                    Object data = resp.data;
                    if (data != null && data instanceof VersionInfo) {
                        final VersionInfo info = (VersionInfo)data;
                        // Only when this reports a newer version is a confirmation dialog shown;
                        // otherwise a toast is shown.
                        boolean update = ApkUpdater.isUpdateNeeded(context, info.versionCode, info.versionName);
                        if (update) {
                            updateDialogBuilder = new AlertDialog.Builder(getContext());
                            updateDialogBuilder.setMessage(R.string.new_version_update_prompt);
                            updateDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ToastBuilder.create().setLongResText(context, R.string.new_version_download_promot)
                                            .setColors(getResources().getColor(R.color.white), R.drawable.constant_toast)
                                            .setGravity(Gravity.CENTER, 0, 0).show();
                                    // A second confirmation while a download is still running only
                                    // shows the toast.
                                    if (!ApkUpdater.downloading) {
                                        String dir;
                                        // The download folder is external storage when it is
                                        // mounted, and the app's internal files folder otherwise.
                                        if (AppEnvironment.externalStorageMounted) {
                                            dir = AppEnvironment.externalStorageDir;
                                        } else {
                                            dir = context.getFilesDir().getAbsolutePath();
                                        }
                                        File theDir = new File(dir);
                                        if (theDir.exists() || theDir.mkdir()) {//没有的话创建文件夹
                                            // Deletes old .apk and .apk_tmp files in that folder
                                            // but leaves subfolders alone.
                                            for (File f : theDir.listFiles()) {//清空旧的apk文件
                                                String name = f.getName();
                                                if (!f.isDirectory()) {
                                                    if (name.endsWith(".apk") || name.endsWith(".apk_tmp")) {
                                                        f.delete();
                                                    }
                                                }
                                            }
                                            // Downloads off the UI thread and checks the file
                                            // against the expected md5. A downloaded APK is kept,
                                            // and apkReady is set, only if
                                            // isSignedLikeInstalledApp accepts it; otherwise the
                                            // file is deleted.
                                            final Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ApkUpdater.downloading = true;
                                                    String apkPath = ApkUpdater.downloadFile(context, info.downloadUrl, info.md5);
                                                    File apk = apkPath == null ? null : new File(apkPath);
                                                    if (apk != null) {
                                                        if (isSignedLikeInstalledApp(context, apk)) {
                                                            ApkUpdater.apkReady = true;
                                                        } else {
                                                            apk.delete();
                                                        }
                                                    }
                                                    // The broadcast is sent whether or not the download
                                                    // succeeded; receivers can tell the two cases apart
                                                    // through ApkUpdater.apkReady.
                                                    Intent intent = new Intent("com.sysato.tv.intent.action.new_version");
                                                    context.sendOrderedBroadcast(intent, null);
                                                    ApkUpdater.downloading = false;
                                                }
                                            });
                                            thread.start();
                                        }
                                    }
                                }
                            });
                            updateDialogBuilder.show();
                        } else {
                            ToastBuilder.create().setLongResText(context, R.string.most_new_version)
                                    .setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    }
                }
            });
        }
    };

    /**
     * True only if the archive can be parsed, carries at least one signature, has this app's
     * package name, and its signature array equals the installed app's in both order and content.
     * If the installed package cannot be found, it returns false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Moves focus to bottom button 0 if it is not already selected, then opens the settings menu.
     * The two listeners below do the same for buttons 1 and 2.
     */
    private OnClickListener settingListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected() && getCurrentView() != null && (v instanceof SettingBottomItemView)) {
                leaveFocus();
                focusState = STATE_SETTING;
                bottomIndex = 0;
                bottomItems[bottomIndex].setSelected(true);
            }
            showSettingMenu();
        }
    };

    private OnClickListener feedbackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected() && getCurrentView() != null && (v instanceof SettingBottomItemView)) {
                leaveFocus();
                focusState = STATE_SETTING;
                bottomIndex = 1;
                bottomItems[bottomIndex].setSelected(true);
            }
            // Opens the feedback web page in WebViewActivity, passing the URI, built with this
            // app's package name, under the "feed_back_uri" extra.
            Intent i = new Intent(context, WebViewActivity.class);
            String web = String.format("http://feedbacks.tvportal.example/web/feedbacks/index?_package=%s", context.getPackageName());
            i.putExtra("feed_back_uri", web);
            context.startActivity(i);
        }
    };

    private OnClickListener facilityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected() && getCurrentView() != null && (v instanceof SettingBottomItemView)) {
                leaveFocus();
                focusState = STATE_SETTING;
                bottomIndex = 2;
                bottomItems[bottomIndex].setSelected(true);
            }
            Intent intent = new Intent(context, FacilityInfoActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * Single-choice menu with the first entry preselected: general settings, download path and
     * child lock. The dialog closes as soon as an entry is picked.
     */
    private void showSettingMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setSingleChoiceItems(new String[] {
                context.getString(R.string.normal_setting),
                context.getString(R.string.setting_change_catch_path),
                context.getString(R.string.top_assistant_child_lock)
            }, 0,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        // Tries a specific settings package first. The system settings screen is
                        // used only if that package is missing or cannot be launched, and a toast
                        // is shown if no activity handles the system settings intent.
                        if (!PackageUtils.isInstalled(context, "com.mele.settings")
                            || !PackageUtils.launchApp(context, "com.mele.settings")) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, R.string.no_found_setting_pager,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    else if (which == 1) {
                        showCatchPathDialog();
                    }
                    else if (which == 2) {
                        // Asks the child lock to allow a change; unlockListener receives the
                        // result.
                        ChildrenLock.requestModify((Activity)context, unlockListener);
                    }
                }
            });
        builder.create().show();
    }

    /**
     * Lists the download path choices. The preselected row is the last option marked selected, or
     * none (-1) if none is marked. A tap saves the chosen option.
     */
    private void showCatchPathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.setting_change_catch_path);
        builder.setCancelable(true);
        final DownloadPaths.DownloadOption[] options = DownloadPaths.listDownloadOptions(context);
        final int count = options.length;
        String[] labels = new String[count];
        int selection = -1;
        for (int i = 0; i < count; i++) {
            if (options[i].selected) {
                selection = i;
            }
            labels[i] = options[i].name;
        }
        builder.setSingleChoiceItems(labels, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which >= 0 && which < count) {
                    DownloadPaths.saveDownloadPath(options[which]);
                }
            }
        });
        builder.create().show();
    }

    private ChildrenLock.UnlockListener unlockListener = new ChildrenLock.UnlockListener() {
        @Override
        public void onUnlocked() {
        }
    };

    /*
     * 聚焦状态
     */
    private void setFunctionItemFoucs(int index) {
        functionItems[index].titleView.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        functionItems[index].setBackgroundColor(getResources().getColor(
                R.color.launcher_top_item_stroke_color));
        functionItems[index].bringToFront();
    }

    /*
     * 正常状态
     */
    private void setFunctionItemNormal(int index) {
        functionItems[index].setBackgroundDrawable(null);
        functionItems[index].titleView.setBackgroundColor(getResources().getColor(
                R.color.transparent));
    }

    /*
     * 选中状态 ， 点击
     */
    private void setFunctionItemSelected(int index) {
        indicatorView.setVisibility(INVISIBLE);
        functionItems[index].setBackgroundDrawable(null);
        functionItems[index].titleView.setBackgroundColor(getResources().getColor(
                R.color.setting_function_item_selected_color));
    }

    /**
     * Returns true when the key was handled, including presses dropped by the 100 ms check. The
     * focused page handles the key itself. Navigation moves to the next item, or from the last
     * item to the update button, leaving that item with the selected look. The update button
     * passes focus to the remembered bottom button. From the bottom row the key is not handled.
     */
    @Override
    public boolean KeyBottom() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime < 100) {
            return result;
        }
        lastKeyTime = currentTime;
        switch(focusState) {
            case 0:
                result = pages[currentIndex].onKeyBottom();
                break;
            case 1:
                int i = currentIndex + 1;
                if (i <= itemCount - 1) {
                    switchToItem(i);
                } else {
                    setFunctionItemState(currentIndex, 2);
                    focusState = STATE_UPDATE;
                    updateButton.setSelected(true);
                }
                break;
            case 2:
                updateButton.setSelected(false);
                bottomItems[bottomIndex].setSelected(true);
                focusState = STATE_SETTING;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The focused page gets the key first. If it does not use the key (for example, at its left
     * edge), focus returns to the navigation item. In the bottom row the selection moves left and
     * stops at index 0. In the other regions the key is not handled.
     */
    @Override
    public boolean KeyLeft() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime < 100) {
            return result;
        }
        lastKeyTime = currentTime;
        switch (focusState) {
            case 0:
                if (!pages[currentIndex].onKeyLeft()) {
                    focusState = STATE_NAV;
                    pages[currentIndex].setFocused(false);
                    setFunctionItemState(currentIndex, 1);
                }
                break;
            case 3:
                if (bottomIndex > 0) {
                    bottomItems[bottomIndex].setSelected(false);
                    bottomIndex--;
                    bottomItems[bottomIndex].setSelected(true);
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The focused page handles the key itself. From navigation or the update button, focus enters
     * the page through handleRightEdge. In the bottom row the selection moves right, and from the
     * last button (index 2) it also enters the page.
     */
    @Override
    public boolean KeyRight() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime < 100) {
            return result;
        }
        lastKeyTime = currentTime;
        switch (focusState) {
            case 0:
                result = pages[currentIndex].onKeyRight();
                break;
            case 1:
            case 2:
                result = handleRightEdge();
                break;
            case 3:
                if (bottomIndex < 2) {
                    bottomItems[bottomIndex].setSelected(false);
                    bottomIndex++;
                    bottomItems[bottomIndex].setSelected(true);
                } else {
                    result = handleRightEdge();
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The focused page handles the key itself. In navigation the selection moves up one item, and
     * the key is not handled at the first item. The update button returns focus to navigation, and
     * the bottom row returns it to the update button.
     */
    @Override
    public boolean KeyTop() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime < 100) {
            return result;
        }
        lastKeyTime = currentTime;
        switch (focusState) {
            case 0:
                result = pages[currentIndex].onKeyTop();
                break;
            case 1:
                int i = currentIndex - 1;
                if (i >= 0) {
                    switchToItem(i);
                } else {
                    result = false;
                }
                break;
            case 2:
                updateButton.setSelected(false);
                focusState = STATE_NAV;
                setFunctionItemState(currentIndex, STATE_NAV);
                break;
            case 3:
                bottomItems[bottomIndex].setSelected(false);
                focusState = STATE_UPDATE;
                updateButton.setSelected(true);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * MENU key: the menu of the focused page for its selected item; false while no page has focus.
     */
    public boolean showMenu() {
        // The page is asked only while it has focus; in every other region this returns false.
        return focusState == STATE_PAGE && pages[currentIndex].showMenu();
    }

    /**
     * Lets a page take or give back focus. Taking focus marks the current item as selected and
     * clears the update button and bottom selection. Giving it back returns focus to the
     * navigation item with the focused look.
     */
    @Override
    public void requestPageFocus(boolean focused) {
        if (focused && focusState != STATE_PAGE) {
            setFunctionItemState(currentIndex, 2);
            updateButton.setSelected(false);
            for (int k = 0; k < 3; k++) {
                bottomItems[bottomIndex].setSelected(false);
            }
            focusState = STATE_PAGE;
            pages[currentIndex].setFocused(true);
        } else if (!focused && focusState == STATE_PAGE) {
            focusState = STATE_NAV;
            setFunctionItemState(currentIndex, 1);
        }
    }

    /**
     * Shares the 100 ms check with the key handlers and answers true for a call that comes too
     * soon. Otherwise only a focused page can approve a refresh.
     */
    @Override
    public boolean canRefresh() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime < 100) {
            return true;
        }
        lastKeyTime = currentTime;
        return focusState == STATE_PAGE ? pages[currentIndex].canRefresh() : false;
    }

    @Override
    public View getCurrentView() {
        View view = null;
        switch (focusState) {
            case 0:
                view = pages[currentIndex].getCurrentView();
                break;
            case 1:
                view = functionItems[currentIndex];
                break;
            case 2:
                view = updateButton;
                break;
            case 3:
                view = bottomItems[bottomIndex];
                break;
        }
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(leftBg, leftRect);
        layoutView(launcherTimer, headerRect);
        layoutView(promptView, promptRect);
        layoutView(indicatorView, indicatorRect);
        int top = headerRect.bottom - screenWidth * 40 / 1920;
        for (int i = 0; i < itemCount; i++) {
            itemViews[i].layout(0, top, leftWidth, top + itemHeight);
            top += itemHeight;
        }
        layoutView(updateButton, updateButtonRect);
        layoutView(bottomList, bottomListRect);
        layoutView(contentFrame, fragmentRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(leftBg, leftWidth, screenHeight);
        measureExactly(indicatorView, leftWidth, itemHeight);
        for (int i = 0; i < itemCount; i++) {
            measureExactly(itemViews[i], leftWidth, itemHeight);
        }
        measureExactly(updateButton, updateButtonWidth, updateButtonHeight);
        measureExactly(bottomList, leftWidth, bottomListHeight);
        measureExactly(contentFrame, contentWidth, contentHeight);
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    public void initData() {
        leftRect = new Rect();
        headerRect = new Rect();
        promptRect = new Rect();
        indicatorRect = new Rect();
        row1Rect = new Rect();
        itemsStartRect = new Rect();
        row2Rect = new Rect();
        row3Rect = new Rect();
        updateButtonRect = new Rect();
        bottomListRect = new Rect();
        fragmentRect = new Rect();
    }

    @Override
    public void updateContent() {
        headerTopMargin = screenHeight * 32 / 1080;
        headerRightMargin = screenWidth * 53 / 1920;
        measureUnspecified(launcherTimer);
        headerWidth = launcherTimer.getMeasuredWidth();
        headerHeight = launcherTimer.getMeasuredHeight();
        measureUnspecified(promptView);
        promptWidth = promptView.getMeasuredWidth();
        promptHeight = promptView.getMeasuredHeight();
        leftWidth = screenWidth * 496 / 1920;
        itemHeight = screenHeight * 120 / 1080;
        itemPadding = screenWidth * 106 / 1920;
        for (AppItemView2 item : functionItems) {
            item.setShadowHeight(0);
            item.titleView.setPadding(itemPadding, 0, 0, 0);
        }
        contentWidth = screenWidth - leftWidth;
        contentHeight = screenHeight - headerTopMargin - headerHeight - promptHeight;
        updateButtonWidth = screenWidth * 406 / 1920;
        updateButtonHeight = screenWidth * 90 / 1920;
        bottomListHeight = screenWidth * 100 / 1920;
        bottomMargin = screenWidth * 58 / 1920;
        gap = screenWidth * 58 / 1920;
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        leftRect.top = 0;
        leftRect.bottom = screenHeight;
        leftRect.left = 0;
        leftRect.right = leftWidth;
        headerRect.right = screenWidth - headerRightMargin;
        headerRect.left = headerRect.right - headerWidth;
        headerRect.top = headerTopMargin;
        headerRect.bottom = headerRect.top + headerHeight;
        promptRect.left = leftRect.right + screenWidth * 115 / 1920;
        promptRect.right = promptRect.left + promptWidth;
        promptRect.top = headerRect.bottom;
        promptRect.bottom = promptRect.top + promptHeight;
        indicatorRect.left = 0;
        indicatorRect.right = leftWidth;
        // The indicator row follows currentIndex: its top is the item start plus currentIndex *
        // itemHeight.
        indicatorRect.top = headerRect.bottom - screenWidth * 40 / 1920 + currentIndex * itemHeight;
        indicatorRect.bottom = indicatorRect.top + itemHeight;
        itemsStartRect.left = 0;
        itemsStartRect.right = leftWidth;
        itemsStartRect.top = headerRect.bottom - screenWidth * 40 / 1920;
        itemsStartRect.bottom = itemsStartRect.top + itemHeight;
        row1Rect.left = 0;
        row1Rect.right = row1Rect.left + leftWidth;
        row1Rect.top = itemsStartRect.bottom;
        row1Rect.bottom = row1Rect.top + itemHeight;
        row2Rect.left = row1Rect.left;
        row2Rect.right = row1Rect.right;
        row2Rect.top = row1Rect.bottom;
        row2Rect.bottom = row2Rect.top + itemHeight;
        row3Rect.left = row1Rect.left;
        row3Rect.right = row1Rect.right;
        row3Rect.top = row2Rect.bottom;
        row3Rect.bottom = row3Rect.top + itemHeight;
        bottomListRect.left = 0;
        bottomListRect.right = bottomListRect.left + leftWidth;
        bottomListRect.bottom = leftRect.bottom - bottomMargin;
        bottomListRect.top = bottomListRect.bottom - bottomListHeight;
        // 更新按钮水平居中，位于底部列表上方
        updateButtonRect.left = (leftWidth - updateButtonWidth) / 2;
        updateButtonRect.right = updateButtonRect.left + updateButtonWidth;
        updateButtonRect.bottom = bottomListRect.top - gap;
        updateButtonRect.top = updateButtonRect.bottom - updateButtonHeight;
        fragmentRect.left = row1Rect.right;
        fragmentRect.right = fragmentRect.left + contentWidth;
        fragmentRect.top = promptRect.bottom;
        fragmentRect.bottom = fragmentRect.top + contentHeight;
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void initChildViews() {
    }
}
