/*
 * Shows the device's launchable apps as a five-column grid and launches an app when its item is
 * clicked. populate asks AppUtils for the app list; the callback keeps either every app or, when
 * filterMode is 1, only the packages named in the game-package preference. It then signals the
 * handler, which dismisses the loading dialog shown in onCreate, publishes the list and registers
 * packageReceiver. From then on, package install and removal broadcasts add items to, or remove
 * them from, the same items list. showMenu opens an ApkMenuView dialog for the selected app that
 * is driven by D-pad keys.
 */
package com.sysato.tv.apps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.view.ApkMenuView;
import com.sysato.tv.view.BaseListFragment;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AppListFragment extends BaseListFragment {
    public static final String TAG = AppListFragment.class.getCanonicalName();
    /**
     * 1 limits the list to the game packages saved in AppPrefs; any other value shows all
     * launchable apps. It is read when the load completes and again on each package-added
     * broadcast.
     */
    protected int filterMode;
    /**
     * Created and shown in onCreate, dismissed by handler once the app list has been loaded.
     */
    private ProgressDialog loadingDialog;
    private Handler handler;

    @Override
    protected void populate() {
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                int index = (Integer) v.getTag();
                if (index != selectedIndex) {
                    selectedView.setSelected(false);
                    selectedIndex = index;
                }
                selectedView = v;
                if (!v.isSelected()) {
                    v.setSelected(true);
                }
                AppInfo app = (AppInfo) items.get(index);
                onFocusChanged(true);
                String packageName = app.packageName;
                PackageUtils.launchApp(getActivity(), packageName);
            }
        };

        // A Handler built without a Looper binds to the thread that creates it, so handleMessage
        // and the UI work in it run on that thread whichever thread delivers the load callback.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed before the isAdded check, so the dialog is closed even if the fragment
                // has already gone.
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // The fragment may have gone before the load finished.
                if (!isAdded()) {
                    return;
                }
                // items was filled by the load callback before it sent the message.
                setItems(items);
                if(items.size()==0){
                    Toast.makeText(getActivity(),getString(R.string.no_game_prompt), Toast.LENGTH_LONG).show();
                }

                IntentFilter packageFilter = new IntentFilter();
                packageFilter.addDataScheme("package");
                packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // The receiver is registered only after the first list is in place. onDestroy
                // unregisters it and tolerates the case where this point was never reached.
                getActivity().registerReceiver(packageReceiver, packageFilter);
            }
        };
        AppUtils.loadLaunchableApps(getActivity().getPackageManager(),
                new AppUtils.AppListCallback() {
                    public void onAppsLoaded(ArrayList<AppInfo> apps) {
                        // A package is kept when it equals one token of the space-separated
                        // preference string. For "a.b c.d", apps a.b and c.d are kept in the order
                        // of the loaded list, not the preference order. An empty preference leaves
                        // the list empty, which triggers the no-game toast.
                        if (filterMode == 1) {
                            items = new ArrayList<AppInfo>();
                            String packages = AppPrefs.getGamePackages(getActivity());
                            if (!TextUtils.isEmpty(packages)) {
                                String[] toks = packages.split(" ");
                                for (AppInfo app : apps) {
                                    String p = app.packageName;
                                    for (String tok : toks) {
                                        if (p.equals(tok)) {
                                            items.add(app);
                                            // Leaves the token loop at the first match, so a
                                            // package listed twice in the preference is still
                                            // added only once.
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            items = apps;
                        }
                        // The message's what value is not read; the message only signals that
                        // items is ready.
                        handler.sendEmptyMessage(0);
                    }
                });

    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }


    @Override
    protected void setItems(ArrayList items) {
        super.setItems(items);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean showMenu() {
        // selectedIndex must be a valid index, so this relies on the list being non-empty.
        final AppInfo app = (AppInfo) items.get(selectedIndex);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(true);
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // when first shown; setting the menu afterwards replaces that layout.
        dialog.show();
        dialog.getWindow();
        // VIP apps open the menu with type 3 and all others with type 1. ApkMenuView interprets
        // the type.
        int type = app.requiresVip ? 3 : 1;
        final ApkMenuView menu = new ApkMenuView(getActivity(), type, dialog);
        menu.setDataInfo(app);
        dialog.setContentView(menu);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            menu.selectPrevious();
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            menu.selectNext();
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            menu.clickSelected();
                            break;
                    }
                }
                // Returns false even for the keys it handles, so the dialog's default key handling
                // also runs.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loading dialog is non-cancelable and shown before super.onCreate, so it stays up
        // until handler dismisses it.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.launcher_loading));
        loadingDialog.show();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Load UI parameters
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Sizes scale from a 1920-pixel-wide design. At a width of 1280, item width is 1280*180/1920
        // = 120 and height is 1280*230/1920 = 153.
        itemWidth = displayWidth * 180 / 1920;
        itemHeight = displayWidth * 230 / 1920;
        // These layout values are set before delegating to super.onCreateView, which builds the
        // view.
        itemType = 1;
        columns = 5;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. That happens when the fragment is destroyed before the load completes, and
        // the exception is ignored.
        try {
            getActivity().unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && items != null) {
                String data = intent.getDataString();
                // Removes the "package:" scheme prefix from the data string, so
                // "package:com.example.game" becomes "com.example.game".
                String packageName = data.substring("package:".length());
                if (!TextUtils.isEmpty(packageName)) {
                    // Locks on the items list object itself while it is changed and republished.
                    synchronized (items) {
                        int size = items.size();
                        for (int i = 0; i < size; ++i) {
                            AppInfo target = (AppInfo) items.get(i);
                            if (null != target && !TextUtils.isEmpty(target.packageName)
                                    && target.packageName.equals(packageName)) {
                                // Only the first matching entry is removed. The break also matters
                                // because size was cached before the loop and the removal shifts
                                // later entries down.
                                items.remove(i);
                                // Clamps the selection after a removal. With 3 items and
                                // selectedIndex 2, one removal leaves size 2, so selectedIndex
                                // becomes 1; removing the last item leaves -1.
                                if (selectedIndex >= items.size()) {
                                    selectedIndex = items.size() - 1;
                                }
                                setItems(items);
                                break;
                            }
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    && items != null) {
                String data = intent.getDataString();
                String packageName = data.substring("package:".length());
                // The added app is appended to the end when it is launchable and passes the game
                // filter.
                AppInfo newApp = AppUtils.getAppInfoByPackage(getActivity(),
                        packageName);
                // Skips the app when AppUtils returns null for it, or when game filtering is on
                // and the package is not one of the preference tokens.
                if (newApp == null || (filterMode == 1 && !Arrays.asList(
                        AppPrefs.getGamePackages(getActivity()).split(" ")).contains(packageName))) {
                    return;
                }
                synchronized (items) {
                    // New apps are appended to the end, not placed by any sort order.
                    items.add(newApp);
                    setItems(items);
                }
            }
        }
    };
}
