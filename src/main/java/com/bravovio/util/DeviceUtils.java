/*
 * Answers questions about the device and the app for request and storage code, using platform
 * services, build constants and the file system. Several lookups return a fixed value instead of
 * failing: "tvbox" for the channel; "" for the carrier, the MAC address and the version name; null
 * for IMSI and IMEI; and "none" for the network type. Both network methods go through
 * activeNetwork. getSdCardPath chooses from getStoragePaths, which merges the primary volume, the
 * SECONDARY_STORAGE variable and removable mounts from /proc/mounts, in that order and without
 * duplicates.
 */
package com.bravovio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Facts about the device and the app that requests and storage code need.
 */
@SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {
	/** The distribution channel: manifest meta-data "CHANNEL", else "tvbox". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value is read untyped and turned into text, so a numeric channel also
			// comes back as a string.
			if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
				return String.valueOf(info.metaData.get("CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall through to the default
		}
		return "tvbox";
	}

	public static AdvertisingIdUtils.AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
		return AdvertisingIdUtils.getAdvertisingIdInfo(context);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** "widthxheight" in pixels, e.g. "1920x1080". */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** The SIM operator's name, or "" without a SIM. */
	public static String getSimCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getSimOperatorName();
		// A missing telephony service or a null name both give "".
		return name == null ? "" : name;
	}

	public static String getImsi(Context context) {
		// Reading the subscriber id needs the phone-state permission. The SecurityException thrown
		// without it is a RuntimeException, so the result is null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getImei(Context context) {
		// Handled the same way as getImsi: a missing service or permission gives null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The Wi-Fi MAC address, or "" when it can't be read. */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isTablet(Context context) {
		// Masks the size class out of screenLayout. Large and xlarge count as tablets; small and
		// normal do not.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isEmulator(Context context) {
		// Matches fingerprint, model and hardware values of the stock SDK emulators; any one match
		// is enough.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	/** "wifi", "ethernet", "mobile", another lower-case type name, or "none" when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// An active network that is not connected counts as offline.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ethernet";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			// Other types use the platform's type name in lower case, so "BLUETOOTH" gives
			// "bluetooth". A null name gives "other".
			return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Creates the directory when missing; true when it exists afterwards. */
	public static boolean ensureDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// Checking isDirectory first keeps an existing directory a success, because mkdirs returns
		// false when it creates nothing.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The root of a removable SD card (a storage volume other than the primary one), or null when
	 * there is none. packageName prefers a card that already holds the app's data folder.
	 */
	public static String getSdCardPath(String packageName) {
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		String found = null;
		for (String path : getStoragePaths()) {
			if (path.equals(primary)) {
				continue;
			}
			// A volume that holds Android/data/<packageName> wins at once. Otherwise the first
			// non-primary volume is kept: with paths primary, /storage/A and /storage/B, and the
			// folder only on B, the result is B; with the folder on neither, it is /storage/A.
			if (packageName != null && new File(path, "Android/data/" + packageName).isDirectory()) {
				return path;
			}
			if (found == null) {
				found = path;
			}
		}
		return found;
	}

	/** Every mounted storage volume: the primary one, then removable cards and USB disks. */
	public static String[] getStoragePaths() {
		// Keeps first-seen order and drops a path that more than one source reports.
		Set<String> paths = new LinkedHashSet<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// The variable lists paths separated by colons; only those that exist as directories
			// are added.
			for (String path : secondary.split(":")) {
				if (new File(path).isDirectory()) {
					paths.add(path);
				}
			}
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line reads device, mount point, type and options separated by spaces, so
				// parts[1] is the mount point and parts[2] the filesystem type.
				String[] parts = line.split(" ");
				if (parts.length < 3) {
					continue;
				}
				String mountPoint = parts[1];
				String type = parts[2];
				boolean removableType = type.equals("vfat") || type.equals("exfat") || type.equals("ntfs")
						|| type.equals("fuseblk") || type.equals("sdcardfs");
				boolean storageDir = mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/usb")
						|| mountPoint.startsWith("/mnt/media_rw/");
				// A mount counts when its type is a card or disk type, it lies under a storage or
				// USB directory, it is not emulated, and it exists. For example,
				// "/dev/block/vold/8:1 /storage/ABCD-1234 vfat rw" adds /storage/ABCD-1234.
				if (removableType && storageDir && !mountPoint.contains("emulated")
						&& new File(mountPoint).isDirectory()) {
					paths.add(mountPoint);
				}
			}
		} catch (IOException e) {
			// no mount table: only the volumes found above
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return paths.toArray(new String[0]);
	}
}
