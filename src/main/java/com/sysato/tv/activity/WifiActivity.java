/*
 * Shows nearby Wi-Fi networks as a remote-driven list and hands the chosen one to
 * WifiSettingActivity. Scan results come from OsApplication.appConfig, are bucketed into four
 * signal levels and are sorted strongest first. The list view shows a five-row window: viewCursor
 * is the highlighted row inside that window and selectedIndex is its position in scanResults.
 * While the activity is resumed, a handler rescans every 10 seconds and restores the highlight by
 * SSID. After settings returns a network name, supplicant broadcasts move it through pendingSsid,
 * connectingSsid and then connectedSsid or failedSsid, and a completed connection saves the config
 * and opens LauncherActivity.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.OsApplication;
import com.sysato.tv.homepage.LauncherActivity;
import com.sysato.tv.wifi.WifiItemView;
import com.sysato.tv.wifi.WifiListView;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiActivity extends Activity {

	private WifiListView wifiListView;
	/**
	 * Current sorted results, replaced wholesale on every load, so viewCursor and selectedIndex
	 * refer only to the latest scan.
	 */
	private List<ScanResult> scanResults;
	/**
	 * Size of scanResults as of the last load; the focus methods compare it with 5 to decide
	 * between moving only the cursor and scrolling the window.
	 */
	private int resultCount;
	/**
	 * Row of the highlight inside the visible window, from 0 to 4.
	 */
	private int viewCursor;
	/**
	 * Absolute index of the highlight in scanResults; with five or fewer results the focus methods
	 * use viewCursor alone and leave this untouched.
	 */
	private int selectedIndex;
	private SignalStrengthComparator comparator;

	private static final int MSG_START_SCAN_ALL_WIFI = 0x1000;

	/**
	 * SSID of the highlighted network; the periodic rescan looks it up so the highlight stays on
	 * the same network when the order changes.
	 */
	private String selectedSsid;
	private String connectedSsid;
	private String connectingSsid;
	/**
	 * Holds the name returned by WifiSettingActivity; the receiver moves it to connectingSsid on
	 * ASSOCIATING, then to connectedSsid on COMPLETED or failedSsid on DISCONNECTED.
	 */
	private String pendingSsid;
	private String failedSsid;
	/**
	 * String resource for the status line passed to every bindSelected call; the supplicant
	 * receiver updates it.
	 */
	private int statusTextRes = R.string.wifi_blank_text;

	/**
	 * Orders results by descending level so the strongest network comes first; for example, levels
	 * 1 and 3 compare as 1, which places the 3 ahead.
	 */
	public class SignalStrengthComparator implements Comparator {
		public int compareByLevel(ScanResult lhs, ScanResult rhs) {
			if (lhs.level < rhs.level)
				return 1;
			return (lhs.level > rhs.level) ? -1 : 0;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByLevel((ScanResult) lhs,
					(ScanResult) rhs);
		}
	}

	/**
	 * Overwrites each result's level in place with a WifiManager.calculateSignalLevel bucket from
	 * 0 to 3, so afterwards the field no longer holds dBm; the same list object is returned.
	 */
	private List<ScanResult> normalize(final List<ScanResult> scanResults) {
		int size = scanResults.size();
		for (int i = 0; i < size; i++) {
			ScanResult scanResult = scanResults.get(i);
			int level = WifiManager.calculateSignalLevel(scanResult.level, 4);
			scanResult.level = level;
		}
		return scanResults;
	}

	/**
	 * 加载扫描结果
	 */
	private void loadScanResults() {
		scanResults = new ArrayList<ScanResult>();
		OsApplication.appConfig.startScan();
		// Sorting after normalize means networks in the same bucket keep their scan order, because
		// Arrays.sort on objects is stable.
		scanResults = sortByStrength(normalize(OsApplication.appConfig.getScanResults()));
		resultCount = scanResults.size();
	}

	/**
	 * 初始化显示列表View
	 */
	private void initListView(final ScanResult sr) {
		// The view is built on the full sorted list; a non-null sr is highlighted with no
		// connection status and status resource 0.
		wifiListView = new WifiListView(this, scanResults, itemClickListener);
		if (sr != null) {
			wifiListView.bindSelected(sr, null, null, null, 0);
		}
		setContentView(wifiListView);
	}

	/**
	 * 点击列表项监听器
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Object object = v.getTag();
			// A row's tag is its ScanResult; untagged views are ignored.
			if (object != null) {
				ScanResult sr = (ScanResult) object;
				WifiItemView[] wifis = wifiListView.getWifiListItemViews();
				int index = 0;
				// Searches only the visible item views, so index is a row inside the window, not
				// an index into scanResults; if no row matches, index stays 0 and selectedSsid
				// keeps its old value.
				for (int i = 0, size = wifis.length; i < size; i++) {
					if (((ScanResult) wifis[i].getTag()).SSID.equals(sr.SSID)) {
						index = i;
						selectedSsid = sr.SSID;
						break;
					}
				}
				wifiListView.bindSelected(sr, connectedSsid, connectingSsid,
						failedSsid, statusTextRes);

				// 焦点移动
				wifiListView.slideTo(viewCursor, index);
				// Shifts the absolute index by the same amount the cursor moved; for example,
				// going from row 1 to clicked row 3 adds 2 to selectedIndex.
				selectedIndex += index - viewCursor;
				viewCursor = index;

				// A click both moves the highlight and opens settings; findSelectedResult yields
				// null when the clicked network is the connected one.
				openWifiSettings(findSelectedResult());
			}
		}
	};

	/**
	 * 按信号强度进行排序
	 */
	private List<ScanResult> sortByStrength(final List<ScanResult> scanResults) {
		// Copies the list into an array, sorts it with the shared comparator and copies it into a
		// new ArrayList, leaving the input list's order as it was.
		ScanResult[] temps = new ScanResult[scanResults.size()];
		scanResults.toArray(temps);
		Arrays.sort(temps, comparator);
		List<ScanResult> result = new ArrayList<ScanResult>();
		for (ScanResult res : temps) {
			result.add(res);
		}
		return result;
	}

	/**
	 * 跟踪 supplicant 状态变化并更新列表显示
	 */
	private BroadcastReceiver supplicantReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (!WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				return;
			}

			// Broadcasts are dropped unless OsApplication.isReady is set; this class only ever
			// clears the flag, in openWifiSettings and after success or failure.
			if (!OsApplication.isReady) {
				return;
			}

			SupplicantState newState = (SupplicantState) intent
					.getParcelableExtra("newState");
			// The DISCONNECTED, ASSOCIATING and COMPLETED branches act only while their target
			// field is still null, so repeated broadcasts of the same state don't move the SSIDs
			// again.
			if (SupplicantState.INACTIVE.equals(newState)) {
				// 断开状态
				if (pendingSsid != null) {
					statusTextRes = R.string.wifi_disconnect_text;
					wifiListView.updateDisconnect(pendingSsid,
							statusTextRes);
				}
			} else if (SupplicantState.DISCONNECTED.equals(newState)) {
				// 断开失败
				if (failedSsid == null) {
					// A failed attempt moves the SSID from connecting to failed and clears
					// isReady, so later broadcasts are dropped until the flag is set again.
					failedSsid = connectingSsid;
					connectingSsid = null;
					statusTextRes = R.string.wifi_disconnect_fail_text;
					wifiListView
							.updateDisconnect(failedSsid, statusTextRes);
					OsApplication.isReady = false;
				}
			} else if (SupplicantState.ASSOCIATING.equals(newState)) {
				// 正在连接
				if (connectingSsid == null) {
					connectingSsid = pendingSsid;
					pendingSsid = null;
					statusTextRes = R.string.wifi_connecting_text;
					wifiListView.updateConnecting(connectingSsid,
							statusTextRes);
				}
			} else if (SupplicantState.COMPLETED.equals(newState)) {
				// 连接成功
				if (connectedSsid == null) {
					connectedSsid = connectingSsid;
					connectingSsid = null;
					wifiListView.clearSelectedStatus();
					wifiListView.setConnect(connectedSsid);
					// On success the config is saved, broadcasts are shut off and the launcher
					// replaces this screen.
					OsApplication.appConfig.saveConfig();
					OsApplication.isReady = false;
					Intent launcher = new Intent(WifiActivity.this,
							LauncherActivity.class);
					startActivity(launcher);
					finish();
				}
			} else if (SupplicantState.ASSOCIATED.equals(newState)) {
				// 已关联
			} else if (SupplicantState.SCANNING.equals(newState)) {
				// 正在扫描
			}
		}
	};

	private Handler scanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_START_SCAN_ALL_WIFI:

				scanResults = null;
				loadScanResults();

				// 检查上一次选中的SSID在这一次的扫描结果集中的位置
				int size = scanResults.size();
				int realIndex = -1;
				for (int i = 0; i < size; i++) {
					ScanResult sr = scanResults.get(i);
					if (sr.SSID.equals(selectedSsid)) {
						realIndex = i;
						break;
					}
				}

				// The selected network is gone, so the highlight resets to the top row and the
				// first result.
				if (realIndex < 0) {
					viewCursor = 0;
					selectedIndex = 0;
					wifiListView.slideTo(0, 0);
					wifiListView.updateItems(scanResults, connectedSsid);
					if (!scanResults.isEmpty()) {
						wifiListView.bindSelected(scanResults.get(0), connectedSsid,
								connectingSsid, failedSsid, statusTextRes);
					}
				} else {
					selectedIndex = realIndex;
					wifiListView.bindSelected(scanResults.get(realIndex),
							connectedSsid, connectingSsid, failedSsid,
							statusTextRes);

					// If the result fits in the first four rows, the window starts at 0 and only
					// the cursor moves; otherwise the cursor goes to row 4 and the window ends on
					// the result, e.g. realIndex 7 shows results 3 to 7.
					if (realIndex < 4) {
						wifiListView.slideTo(viewCursor, realIndex);
						viewCursor = realIndex;
						wifiListView
								.updateItems(scanResults, connectedSsid);
					} else {
						wifiListView.slideTo(viewCursor, 4);
						viewCursor = 4;
						List<ScanResult> tempList = new ArrayList<ScanResult>();
						for (int i = realIndex + 1 - 5; i < realIndex + 1; i++)
							tempList.add(scanResults.get(i));
						wifiListView.updateItems(tempList, connectedSsid);
					}
				}

				// The handler reschedules itself, so scanning repeats every 10 seconds until
				// onPause removes the pending message.
				scanHandler.sendEmptyMessageDelayed(MSG_START_SCAN_ALL_WIFI,
						10 * 1000);

				break;
			}
		}
	};

	private void registerSupplicantReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(supplicantReceiver, filter);
	}

	private void openWifiSettings(final ScanResult sr) {
		// Clearing isReady makes the receiver ignore broadcasts until the flag is set again;
		// request code 1000 is matched in onActivityResult, and WifiSettingActivity finishes at
		// once when this extra is null.
		OsApplication.isReady = false;
		Intent it = new Intent(WifiActivity.this, WifiSettingActivity.class);
		it.putExtra("extra_scan_result", sr);
		startActivityForResult(it, 1000);
	}

	/**
	 * Returns the first result whose SSID equals selectedSsid, or null when none matches or when
	 * the match is the connected network.
	 */
	private ScanResult findSelectedResult() {
		ScanResult result = null;
		for (Iterator<ScanResult> results = scanResults.iterator(); results
				.hasNext();) {
			ScanResult sr = results.next();
			String ssid = sr.SSID;

			if (ssid.equals(selectedSsid) && !ssid.equals(connectedSsid)) {
				result = sr;
				break;
			}
		}
		return result;
	}

	private void moveFocusUp() {

		// With at most five results the window never scrolls, so viewCursor also serves as the
		// index into scanResults.
		if (resultCount <= 5) {

			if (viewCursor > 0) {
				wifiListView.slideUp(viewCursor);
				viewCursor -= 1;
				selectedSsid = scanResults.get(viewCursor).SSID;
				wifiListView.bindSelected(scanResults.get(viewCursor),
						connectedSsid, connectingSsid, failedSsid,
						statusTextRes);
			}

		} else if (resultCount > 5) {

			if (selectedIndex > 0) {
				selectedIndex -= 1;
				if (viewCursor > 0) {
					wifiListView.slideUp(viewCursor);
					viewCursor -= 1;
				} else {
					// The cursor is already on the top row, so the window scrolls up to start at
					// the new index; e.g. selectedIndex 3 shows results 3 to 7.
					int start = selectedIndex;
					int end = selectedIndex + 5;
					List<ScanResult> tempList = new ArrayList<ScanResult>();
					for (int i = start; i < end; i++) {
						tempList.add(scanResults.get(i));
					}
					wifiListView.updateItems(tempList, connectedSsid);
				}
				selectedSsid = scanResults.get(selectedIndex).SSID;
				wifiListView.bindSelected(scanResults.get(selectedIndex),
						connectedSsid, connectingSsid, failedSsid,
						statusTextRes);
			}
		}
	}

	private void moveFocusDown() {

		if (resultCount <= 5) {

			if (viewCursor < resultCount - 1) {
				wifiListView.slideDown(viewCursor);
				viewCursor += 1;
				selectedSsid = scanResults.get(viewCursor).SSID;
				wifiListView.bindSelected(scanResults.get(viewCursor),
						connectedSsid, connectingSsid, failedSsid,
						statusTextRes);
			}

		} else if (resultCount > 5) {

			if (selectedIndex != resultCount - 1) {
				selectedIndex += 1;
				if (viewCursor < 4) {
					wifiListView.slideDown(viewCursor);
					viewCursor += 1;
				} else {
					// The cursor is on the bottom row, so the window scrolls to end at the new
					// index; e.g. selectedIndex 5 shows results 1 to 5.
					int start = selectedIndex - 5 + 1;
					int end = selectedIndex + 1;
					List<ScanResult> tempList = new ArrayList<ScanResult>();
					for (int i = start; i < end; i++) {
						tempList.add(scanResults.get(i));
					}
					wifiListView.updateItems(tempList, connectedSsid);
				}
				selectedSsid = scanResults.get(selectedIndex).SSID;
				wifiListView.bindSelected(scanResults.get(selectedIndex),
						connectedSsid, connectingSsid, failedSsid,
						statusTextRes);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				moveFocusUp();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				moveFocusDown();
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_ENTER:
				// Opens settings for the highlighted network; the extra is null when that network
				// is the connected one.
				ScanResult sr = findSelectedResult();
				openWifiSettings(sr);
				return true;
			// Volume keys are consumed so they have no effect on this screen.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A successful return resets all connection tracking and stores the returned SSID as
		// pending, so the next ASSOCIATING broadcast starts tracking it.
		if (requestCode == 1000
				&& resultCode == RESULT_OK) {
			connectingSsid = null;
			connectedSsid = null;
			pendingSsid = null;
			failedSsid = null;
			pendingSsid = data.getStringExtra("extra_call_back");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The comparator must exist before loadScanResults, because sortByStrength passes it to
		// Arrays.sort.
		comparator = new WifiActivity.SignalStrengthComparator();
		loadScanResults();
		// Starts with the strongest network highlighted, or with nothing when the scan is empty.
		ScanResult sr = scanResults.isEmpty() ? null : scanResults.get(0);
		selectedSsid = (sr == null) ? null : sr.SSID;
		initListView(sr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rescan loop and unregisters the receiver that onResume registered; the two
		// lifecycle methods must stay paired.
		scanHandler.removeMessages(MSG_START_SCAN_ALL_WIFI);
		unregisterReceiver(supplicantReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerSupplicantReceiver();
		// Drops any queued scan before scheduling the first rescan 10 seconds out, so resuming
		// never leaves two loops running.
		scanHandler.removeMessages(MSG_START_SCAN_ALL_WIFI);
		scanHandler.sendEmptyMessageDelayed(MSG_START_SCAN_ALL_WIFI,
				10000L);
	}

}
