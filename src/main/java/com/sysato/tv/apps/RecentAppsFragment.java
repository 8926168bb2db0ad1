/*
 * Shows recently used apps as a five-column list and launches an app when it is clicked. In
 * display mode 1 the list is limited to the packages named in the game-package preference, and a
 * toast appears when none are found. populate installs the click listener and a Handler, then
 * loads the apps. The load callback filters them and signals the handler, which publishes the
 * items and registers a package-removal receiver. That receiver, and the app menu's removal
 * action, delete entries from both the shown list and the recent-app records. onDestroy
 * unregisters the receiver.
 */
package com.sysato.tv.apps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.db.RecentUseAppDb.RecentUseAppDao;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils.AppListCallback;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.view.ApkMenuView;
import com.sysato.tv.view.BaseListFragment;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentAppsFragment extends BaseListFragment {
    public static final String TAG = RecentAppsFragment.class.getCanonicalName();

    /**
     * Read inside the load callback, so setDisplayMode must run before loading finishes; only the
     * value 1 changes the behaviour here.
     */
    protected int displayMode;
    private Handler handler;
    /**
     * Removes the first item whose package name matches the uninstalled package, clamps the
     * selection, refreshes the list and deletes the package from the recent-app records.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                /* 处理要uninstall的程序，并刷新列表，item的selected状态可能改变 */
                if (items == null) {
                    return;
                }

                // strip the "package:" prefix
                String uninstallPkg = intent.getDataString().substring(8);
                if (TextUtils.isEmpty(uninstallPkg)) {
                    return;
                }

                // Locked on the list itself, the same lock the menu's removal path takes around
                // its own removal.
                synchronized (items) {
                    int i = 0;
                    int n = items.size();
                    for (; i < n; ++i) {
                        AppInfo app = (AppInfo) items.get(i);
                        if (app != null && !TextUtils.isEmpty(app.packageName) &&
                            app.packageName.equals(uninstallPkg)) {
                            items.remove(i);
                            // Keeps the selection within range; when the last item is removed,
                            // size - 1 leaves it at -1.
                            if (selectedIndex >= items.size()) {
                                selectedIndex = items.size() - 1;
                            }
                            setItems(items);
                            RecentUseAppDao.removeApp(app.packageName);
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * True after any load that is not an empty game-mode list.
     */
    private boolean hasRecords = false;

    @Override
    protected void populate() {
        // Syncs selectedIndex and selectedView with the clicked item (its tag is its position in
        // items), takes focus and launches that app's package.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int index = (Integer) v.getTag();
                    if (index != selectedIndex) {
                        selectedView.setSelected(false);
                        selectedIndex = index;
                    }
                    selectedView = v;
                    if (!v.isSelected()) {
                        selectedView.setSelected(true);
                    }
                    AppInfo app = (AppInfo) items.get(index);
                    setFocused(true);
                    String packageName = app.packageName;
                    PackageUtils.launchApp(getActivity(), packageName);

                }
            }
        };
        // Receives the signal sent from the load callback and applies the result through this
        // Handler rather than inside the callback.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The fragment may have gone before the load finished.
                if (!isAdded()) {
                    return;
                }
                setItems(items);
                if (items.size() == 0 && (displayMode == 1)) {
                    hasRecords = false;
                    Toast.makeText(getActivity(), getString(R.string.no_game_record_prompt), Toast.LENGTH_LONG).show();
                } else {
                    hasRecords = true;
                }

                // The "package" data scheme is needed to receive package broadcasts, whose data is
                // a package: URI. Registration happens here on each delivered load, and onDestroy
                // undoes it.
                IntentFilter filter = new IntentFilter();
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                getActivity().registerReceiver(packageRemovedReceiver, filter);
            }
        };
        loadRecentApps();
    }

    /**
     * Mode 1 limits the list to the stored game packages; any other value shows every recent app.
     */
    public void setDisplayMode(int type) {
        displayMode = type;
    }

    public void loadRecentApps() {
        // Asks AppUtils for recent apps with a limit argument of 30, then builds items according
        // to displayMode and always ends by messaging the handler, even when the result is empty.
        AppUtils.loadRecentApps(getActivity(), getActivity().getPackageManager(), 30, new AppListCallback() {
            @Override
            public void onAppsLoaded(ArrayList<AppInfo> item) {
                Log.i("list_length", item.size() + "");
                if (displayMode == 1) {
                    items = new ArrayList<AppInfo>();
                    String gamePacks = AppPrefs.getGamePackages(getActivity());
                    if (!TextUtils.isEmpty(gamePacks)) {
                        // The preference holds package names separated by single spaces; each
                        // loaded app is kept if it matches one of them and still has apkInfo,
                        // otherwise a matching record is deleted from the recent-app records.
                        String[] packageArray = gamePacks.split(" ");
                        for (AppInfo appInfo : item) {
                            String pack = appInfo.packageName;
                            for (String s : packageArray) {
                                if (pack.equals(s)) {
                                    if (appInfo.apkInfo != null) {
                                        items.add(appInfo);
                                    } else {
                                        RecentUseAppDao.removeApp(appInfo.packageName);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // The loaded list itself becomes items, and entries without apkInfo that the
                    // records still list as recent are removed from both in place through the
                    // iterator.
                    items = item;
                    Iterator<AppInfo> iterator = item.iterator();
                    while (iterator.hasNext()) {
                        AppInfo appInfo = iterator.next();
                        if (appInfo.apkInfo == null && RecentUseAppDao.isRecent(appInfo.packageName)) {
                            RecentUseAppDao.removeApp(appInfo.packageName);
                            iterator.remove();
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public boolean showAppMenu() {
        // Opens a dialog holding an ApkMenuView for the selected item and drives the menu from the
        // dialog's key events. Every key path returns false, so the dialog's default key handling
        // still runs.
        AppInfo item = (AppInfo) items.get(selectedIndex);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow();
        final ApkMenuView menu = new ApkMenuView(getActivity(), 2,dialog);
        menu.setDataInfo(item);
        dialog.setContentView(menu);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            menu.selectPrevious();
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return false;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            menu.selectNext();
                            return false;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return false;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            menu.clickSelected();
                            // After the click, menu type 9 removes the current item from the
                            // recent-app records and from the list, with the same selection
                            // clamping as the removal receiver.
                            if(menu.getClickMenuType() == 9){
                                AppInfo item = (AppInfo) items.get(selectedIndex);
                                if (item != null && !TextUtils.isEmpty(item.packageName)) {
                                    RecentUseAppDao.removeApp(item.packageName);
                                    synchronized (items) {
                                        items.remove(item);
                                        if (selectedIndex >= items.size()) {
                                            selectedIndex = items.size() - 1;
                                        }
                                        setItems(items);
                                    }
                                }
                            }
                            return false;
                        // Dismisses the dialog here as well as returning false.
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            return false;
                    }
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Zero before the first load, when items is still null.
     */
    public int getAppCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Scaled from a 1920px width. On a 1280px screen the item width is 120 and the height is 153
        // after integer division. These fields are set before super.onCreateView is called.
        displayWidth = screenWidth;
        itemWidth = screenWidth * 180 / 1920;
        int baseHeightBig = 230;
        itemHeight = screenWidth * baseHeightBig / 1920;
        // Five columns of type-1 items, which the base list uses to lay out the grid.
        itemType = 1;
        columns = 5;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(packageRemovedReceiver);
        } catch (IllegalArgumentException e) {

        }
    }
}
