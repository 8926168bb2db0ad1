/*
 * Shows APK download tasks from ApkDownloadManager as a single-column list. A click acts on the
 * download's status: start, pause, launch or install, or resume. While the fragment is visible,
 * refreshTask re-reads the downloads every 200 ms on the main thread until no download is active.
 * showMenu offers the same actions plus delete, which stops the task, drops its record and repairs
 * the selection.
 */
package com.sysato.tv.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.ApkDownloadManager;
import com.sysato.download.services.apk.ApkDownloadTask;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.view.ApkMenuView;
import com.sysato.tv.view.BaseListFragment;

import java.util.ArrayList;

public class DownloadListFragment extends BaseListFragment {
	public static final String TAG = DownloadListFragment.class
			.getCanonicalName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Load UI parameters
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		// Sizes scale from a 1920-pixel-wide design. At 1920, item width is 1424 and height is 163.
		itemWidth = displayWidth *1424/ 1920;
		itemHeight = displayWidth *163 / 1920;
		itemType = 2;
		// A single column, with each item nearly as wide as the display.
		columns = 1;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Snapshot from ApkDownloadManager.getDownloads, replaced on every refresh tick. Click tags
	 * and selectedIndex index into this list.
	 */
	private ArrayList<ApkDownloadInfo> downloads;
	/**
	 * Captured when the menu opens, so menu actions act on that entry even if a refresh replaces
	 * downloads meanwhile.
	 */
	private ApkDownloadInfo selectedInfo;

	@Override
	protected void populate() {
		this.clickListener = new View.OnClickListener() {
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

				ApkDownloadInfo download = downloads.get(index);
				onFocusChanged(true);
				// 0 starts, 1 pauses, 2 launches the installed app or installs the downloaded
				// file, 3 resumes. Any other status does nothing.
				switch (download.status) {
				case 0:
					ApkDownloadManager.start(getActivity(), download.apkId);
					// Restarts polling so the list shows the state change and the download's
					// progress.
					scheduleRefresh();
					break;
				case 1:
					ApkDownloadManager.pause(getActivity(), download.apkId);
					scheduleRefresh();
					break;
				case 2:
					// Launch the game if it is installed, otherwise install it.
					if (PackageUtils.isInstalled(getActivity(), download.packageName)) {
						String packageName = download.packageName;
						PackageUtils.launchApp(getActivity(), packageName);
					} else {
						AppUtils.installApk(getActivity(), ApkDownloadTask.buildFileName(download));
					}
					break;
				case 3:
					ApkDownloadManager.resume(getActivity(), download.apkId);
					scheduleRefresh();
					break;
				}
			}
		};

		downloads = ApkDownloadManager.getDownloads();
		setItems(downloads);
		// Shows the current snapshot at once, then begins polling for updates.
		scheduleRefresh();
	}

	@Override
	public void onFocusChanged(boolean visible) {
		super.onFocusChanged(visible);
		// Polling runs only while the list is visible. Because the click handler calls
		// onFocusChanged(true), every click also restarts polling.
		if (visible) {
			scheduleRefresh();
		} else {
			cancelRefresh();
		}
	}

	/**
	 * Bound to the main Looper, so refreshTask always runs on the UI thread where setItems can
	 * touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable refreshTask = new Runnable() {
		public void run() {
			// Reposts itself every 200 ms while any download is active. Otherwise it cancels
			// further ticks, but this tick still republishes the list, so the final state is
			// shown.
			if (ApkDownloadManager.hasActive()) {
				handler.postDelayed(this, 200);
			} else {
				cancelRefresh();
			}

			downloads = ApkDownloadManager.getDownloads();
			// A null container means the list views are gone, so polling stops and nothing is
			// rebound.
			if (container != null) {
				setItems(downloads);
			} else {
				cancelRefresh();
			}
		}
	};

	public void scheduleRefresh() {
		// Cancelling first keeps at most one pending tick. Two calls within 200 ms leave one
		// refresh, not two chains.
		this.cancelRefresh();
		handler.postDelayed(refreshTask, 200);
	}

	@Override
	public boolean showMenu() {
		selectedInfo = downloads.get(selectedIndex);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.setCancelable(true);
		dialog.show();
		// Type 0 opens the download menu built around the selected download record.
		final ApkMenuView menu = new ApkMenuView(getActivity(), 0, dialog,
				selectedInfo);
		dialog.setContentView(menu);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						cancelRefresh();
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
						// clickSelected runs first, then getClickMenuType reports which entry was
						// chosen: 0 start, 1 pause, 2 delete, 4 resume, 5 launch, 6 install. Type
						// 3 is not handled here.
						switch (menu.getClickMenuType()) {
						case 0:
							ApkDownloadManager.start(getActivity(),selectedInfo.apkId);
							scheduleRefresh();
							break;
						case 1:
							ApkDownloadManager.pause(getActivity(), selectedInfo.apkId);
							scheduleRefresh();
							break;
						case 2:
							if(selectedInfo!=null && !TextUtils.isEmpty(selectedInfo.apkId)){
								// The task is stopped before its record is dropped from the
								// manager and then from the local list.
								ApkDownloadManager.stop(getActivity(), ApkDownloadManager.findByKey(selectedInfo.apkId));
								ApkDownloadManager.remove(selectedInfo);

								synchronized (downloads) {
									downloads.remove(selectedInfo);
									setItems(downloads);

                                    // With nothing left, polling stops. If the removed entry was
                                    // last, the selection moves up one: with 3 items and index 2,
                                    // size becomes 2 and index 1 is highlighted. An index that
                                    // drops below 0 resets to 0.
                                    if(downloads == null || downloads.size() <= 0){
                                        onFocusChanged(false);
                                    }else if (selectedIndex == downloads.size()) {
										selectedIndex = selectedIndex - 1;
										if (selectedIndex >= 0) {
											container.getChildAt(selectedIndex).setSelected(true);
										} else {
											selectedIndex = 0;
										}
									} else {
										// When an earlier entry was removed, the same index now
										// points at the entry that followed it.
										container.getChildAt(selectedIndex)
												.setSelected(true);
									}
								}

							}
							break;
						case 4:
							ApkDownloadManager.resume(getActivity(), selectedInfo.apkId);
							scheduleRefresh();
							break;
						case 5:
							String packageName = selectedInfo.packageName;
							PackageUtils.launchApp(getActivity(), packageName);
							break;
						case 6:
							AppUtils.installApk(getActivity(), ApkDownloadTask.buildFileName(selectedInfo));
							break;
						}
						break;
					}
				}
				// Returns false, so default dialog key handling still runs after these actions.
				return false;
			}

		});

		return true;
	}

	@Override
	public View getContentView() {
		return selectedView;
	}

	public void cancelRefresh() {
		handler.removeCallbacks(refreshTask);
	}

	public int getItemCount() {
		return downloads.size();
	}
}
