/*
 * Static helpers shared by the TV screens: parsing and formatting of numbers, durations, dates and
 * cast lists; membership checks against the stored user profile; install, uninstall and package
 * lookups through PackageManager; and MAC and IP discovery. The two app-list loaders wrap their
 * work in QueuedTask subclasses submitted to the "tvbox" queue of TaskManager, and each hands its
 * finished list to an AppListCallback from the task's onStart. The only shared mutable state is
 * lastClickTime, guarded by the class lock in isRapidClick. The MAC helpers chain:
 * getMacAddressFromInterface relies on getLocalInetAddress, and getMacAddress relies on
 * execAndFindLine and readFileToString.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.sysato.db.RecentUseAppDb.RecentUseAppDao;
import com.sysato.db.RecentUseAppDb.RecentUseAppInfo;
import com.sysato.tv.helper.PackageChecker;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.AppPrefs;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class AppUtils {

    private static String TAG = AppUtils.class.getCanonicalName();

    /**
     * One shared formatter with at least one integer digit and exactly one decimal, so 12.34
     * becomes "12.3" and 0.5 stays "0.5".
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#0.0");

    /**
     * Package names matched exactly, with String.equals, by LoadLaunchableAppsTask and left out of
     * the launchable-app list whatever skipHidden is.
     */
    private static final String[] SKIP_PACKAGES = {
            "com.rockchip.settings",
            "com.android.settings",
            "com.sysato.tvboy_launcher",
            "com.sysato.installapk",
            "com.sysato.tvboy",
    };


    /**
     * 查找指定的剧集编号在剧集的序号
     *
     * @param video            视频信息
     * @param currentEpisodeId 剧集编号
     * @return 序号（-1 不存在）
     */
    public static int findEpisodeIndex(VideoInfo video, int currentEpisodeId) {
        // A null video or a null episode array both give -1, the same value as no match.
        if (video == null) {
            return -1;
        }

        VideoInfo.Episode[] episodes = video.episodes;

        if (episodes == null) {
            return -1;
        }

        // The loop returns on the first matching episodeId, so duplicate ids resolve to the lowest
        // index.
        for (int i = 0; i < episodes.length; i++) {
            if (episodes[i].episodeId == currentEpisodeId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 解析整型字符串
     *
     * @param str 字符串
     * @return 解析结果（失败返回0）
     */
    public static int parseIntOrZero(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * 解析整型字符串
     *
     * @param str          字符串
     * @param defaultValue 默认值
     * @return 解析结果（失败返回defaultValue）
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
            // out-of-int-range text, so all of these fall back to defaultValue; "42" gives 42 and
            // "4.2" gives the default.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 载入程序图标
     */
    public static Drawable loadAppIcon(PackageManager pm, String packageName) {
        Drawable drawable = null;

        try {
            // An uninstalled package throws NameNotFoundException, which is printed and leaves the
            // result null, so callers must handle a null icon.
            drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * 拼接人员名单，名字之间以空格分隔
     */
    public static Spanned buildPersonList(Activity activity, int formatResId, VideoInfo.Person[] persons) {
        // The format resource is filled with an empty argument to make the label prefix, and names
        // are appended after it.
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(formatResId, ""));

        if (persons != null && persons.length > 0) {
            for (VideoInfo.Person person : persons) {
                builder.append(person.name).append(' ');
            }
            // 去掉末尾多余的空格
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder;
    }

    /**
     * Time in milliseconds of the last click accepted as not rapid; it is read and written only
     * inside the synchronized isRapidClick.
     */
    private static long lastClickTime;

    public synchronized static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();

        // The comparison is against the last accepted click, not the last attempt: with an
        // accepted click at 1000 ms, a click at 1300 is rapid and leaves the stamp at 1000, while
        // one at 1600 is accepted and moves it.
        if ((curClickTime - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }

    public static String formatDuration(long durationMs) {
        String time;

        // Zero maps straight to "00:00"; other inputs are truncated to whole seconds, so 999 ms
        // also prints "00:00".
        if (durationMs == 0) {
            time = "00:00";
        } else {
            int duration = (int) (durationMs / 1000);
            int h = duration / 3600;
            int m = (duration % 3600) / 60;
            int s = duration % 60;

            // Hours appear only when nonzero: 3725000 ms is 3725 s, giving h=1, m=2, s=5 and
            // "01:02:05", while 65000 ms gives "01:05".
            if (h != 0) {
                time = String.format("%02d:%02d:%02d", h, m, s);
            } else {
                time = String.format("%02d:%02d", m, s);
            }
        }

        return time;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is used because setData and setType each clear the other's value.
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        // Unlike installApk, no NEW_TASK flag is set, so the context passed must be able to start
        // an activity without it, such as an Activity.
        context.startActivity(intent);
    }


    public static boolean isTestMode() {
        return false;
    }


    /*
     * 判断是否VIP
     */
    public static boolean isVipUser(Context context) {
        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(context);
        // A missing stored profile counts as not VIP; otherwise vipExpireTime is read as seconds
        // and must lie in the future.
        return (userInfo != null) ? isFutureTimestamp(userInfo.vipExpireTime) : false;
    }

    /**
     * 判断时间戳（秒）是否晚于当前时间
     */
    public static boolean isFutureTimestamp(long timestamp) {
        // Only positive values can pass, so 0 or a negative value is false; with the current time
        // at 50 s, 100 is true and 50 is false because the check is strictly greater.
        if (timestamp > 0) {
            try {
                long nowTimestamp = (new Date().getTime()) / 1000;
                if (timestamp > nowTimestamp) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean hasValidSubscription(Context context) {
        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(context);

        // Same rule as isVipUser, applied to subscriptionExpireTime.
        return (userInfo != null) ? isFutureTimestamp(userInfo.subscriptionExpireTime) : false;
    }

    public static AppInfo getAppInfoByPackage(Context context, String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // getPackageInfo throws NameNotFoundException for an uninstalled package, and the
            // outer catch turns that into null.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The launcher query is limited to this package, so an app with no launcher activity
            // gives an empty list and the method ends with null.
            intent.setPackage(packageInfo.packageName);
            // 通过getPackageManager()的queryIntentActivities方法遍历

            final List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(
                    intent, 0);

            // The body returns on its first pass, so for a package with several launcher
            // activities the icon, label and component come from whichever one the query lists
            // first.
            for (ResolveInfo resolveInfo : resolveinfoList) {
                AppInfo appInfo = new AppInfo();
                String app_pack = packageName;
                appInfo.packageName = app_pack;

                Drawable icon = resolveInfo.activityInfo.loadIcon(packageManager);
                appInfo.icon = icon;

                String label = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                appInfo.label = label;

                // Type is fixed at 0 here, the same default that loadLaunchableApps passes.
                appInfo.type = 0;
                String class_name = resolveInfo.activityInfo.name;
                appInfo.intent = new Intent().setComponent(new ComponentName(app_pack, class_name));

                try {
                    // If the version lookup fails, versionCode -1 and versionName "1.0.0" are used
                    // instead.
                    appInfo.versionCode = packageManager.getPackageInfo(app_pack, 0).versionCode;
                    String versionName = packageManager.getPackageInfo(app_pack, 0).versionName;
                    appInfo.versionName = versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    appInfo.versionCode = -1;
                    appInfo.versionName = "1.0.0";
                }

                java.lang.reflect.Method method;
                if (app_pack != null) {
                    try {
                        // getPackageSizeInfo is looked up by reflection because it is not part of
                        // the public PackageManager API; any failure is printed and appInfo is
                        // still returned.
                        method = packageManager.getClass().getMethod("getPackageSizeInfo",
                                new Class[]{String.class, android.content.pm.IPackageStatsObserver.class});
                        // The size query reports through the observer's callback, which can arrive
                        // after this method has already returned appInfo.
                        method.invoke(packageManager, new Object[]{app_pack, new CacheSizeObserver(appInfo)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                return appInfo;
            }

        } catch (Exception e) {
            return null;
        }

        return null;


    }


    /*
     * 时间戳（秒）格式化为日期
     */
    public static String formatDate(long time) {
        String date = null;
        try {
            // A new SimpleDateFormat is made on each call, so no formatter instance is shared
            // between threads; seconds are scaled to milliseconds for Date, and the output uses
            // the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = simpleDateFormat.format(new Date(time * 1000));
        } catch (Exception e) {
            Log.e(TAG, "isVip: e=" + e);
        }

        // Null is returned if formatting throws.
        return date;
    }

    /**
     * Reads the recent-app rows from RecentUseAppDao on the task queue and turns each row into an
     * AppInfo for the callback.
     */
    private static class LoadRecentAppsTask extends QueuedTask {
        private Context context;
        private PackageManager packageManager;
        private int mode;
        private AppListCallback callback;

        private LoadRecentAppsTask(Context context, PackageManager packageManager, int mode, AppListCallback callback) {
            super();
            this.context = context;
            this.packageManager = packageManager;
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        protected void onStart() {
            PackageManager pm = context.getPackageManager();
            ArrayList<RecentUseAppInfo> eList = new ArrayList<>();
            ArrayList<AppInfo> appList = new ArrayList<>();
            // Rows are copied into eList first, so the cursor is closed before any PackageManager
            // lookups; a null cursor gives an empty list.
            Cursor cursor = RecentUseAppDao.queryAll();
            if (cursor != null) {
                cursor.moveToFirst();
                // moveToFirst followed by getCount iterations visits each row once; an empty
                // cursor runs zero iterations.
                for (int i = 0; i < cursor.getCount(); i++) {
                    eList.add(RecentUseAppDao.fromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }


            for (int i = 0; i < eList.size(); i++) {
                RecentUseAppInfo recentInfo = eList.get(i);
                AppInfo appInfo = new AppInfo();
                appInfo.label = recentInfo.appName;
                appInfo.packageName = recentInfo.packageName;
                // Entries are kept even when the package is gone: the icon is then null and
                // apkInfo stays unset, while label and package name still come from the stored
                // row.
                appInfo.icon = AppUtils.loadAppIcon(pm, recentInfo.packageName);
                try {
                    appInfo.apkInfo = pm.getApplicationInfo(recentInfo.packageName, 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                appList.add(appInfo);
            }

            // The callback is invoked directly inside onStart, so it runs on whatever thread
            // TaskManager uses for the task.
            callback.onAppsLoaded(appList);
        }
    }

    public static void loadRecentApps(Context context, PackageManager packageManager, int mode,
                                      AppListCallback callback) {
        // This only queues the work and returns at once; results arrive through the callback
        // alone.
        TaskManager.submit("tvbox", new LoadRecentAppsTask(context, packageManager, mode, callback));
    }

    /**
     * Lists every launcher activity on the device except SKIP_PACKAGES and, when skipHidden is
     * set, packages for which PackageChecker.isInstalled is true, tagging each entry with the
     * caller's type.
     */
    private static class LoadLaunchableAppsTask extends QueuedTask {
        private PackageManager packageManager;
        private boolean skipHidden;
        private int type;
        private AppListCallback callback;

        private LoadLaunchableAppsTask(PackageManager packageManager, boolean skipHidden,
                                       int type, AppListCallback callback) {

            this.packageManager = packageManager;
            this.skipHidden = skipHidden;
            this.type = type;
            this.callback = callback;
        }

        private static boolean containsPackage(String needle, String[] haystack) {
            boolean contains = false;

            // A linear exact-match scan; a null needle never matches, because equals on each
            // non-null entry returns false.
            for (String pkg : haystack) {
                if (pkg.equals(needle)) {
                    contains = true;
                    break;
                }
            }

            return contains;
        }

        private boolean isSystemApp(PackageInfo packageInfo) {
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        private boolean isUpdatedSystemApp(PackageInfo packageInfo) {
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }

        /**
         * An app counts as third-party only if neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is
         * set, so an updated system app is still marked as system.
         */
        private boolean isThirdPartyApp(PackageInfo packageInfo) {
            return !isSystemApp(packageInfo) && !isUpdatedSystemApp(packageInfo);
        }

        @Override
        protected void onStart() {
            String skipPkgs[] = SKIP_PACKAGES;
            ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
            //获取所有有Intent.ACTION_MAIN和Intent.CATEGORY_LAUNCHER的app
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 通过queryIntentActivities方法遍历
            final List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(
                    intent, 0);

            // One entry is added per launcher activity, so a package with two launcher activities
            // appears twice, each with its own component intent.
            for (ResolveInfo resolveInfo : resolveinfoList) {
                String app_pack = resolveInfo.activityInfo.packageName;

                if (containsPackage(app_pack, skipPkgs)) {
                    continue;
                }

                if (skipHidden) {
                    if (PackageChecker.isInstalled(app_pack)) {
                        continue;
                    }
                }

                AppInfo appInfo = new AppInfo();
                appInfo.packageName = app_pack;

                Drawable icon = resolveInfo.activityInfo.loadIcon(packageManager);
                appInfo.icon = icon;

                String label = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                appInfo.label = label;

                appInfo.type = type;
                String class_name = resolveInfo.activityInfo.name;
                appInfo.intent = new Intent().setComponent(new ComponentName(app_pack, class_name));

                try {
                    // If this lookup throws, systemApp is left untouched and the entry is still
                    // added.
                    PackageInfo systemApp =
                            packageManager.getPackageInfo(appInfo.packageName, 0);

                    if (!isThirdPartyApp(systemApp)) {
                        appInfo.systemApp = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Same fallback pair as getAppInfoByPackage: -1 and "1.0.0".
                    appInfo.versionCode = packageManager.getPackageInfo(app_pack, 0).versionCode;
                    String versionName = packageManager.getPackageInfo(app_pack, 0).versionName;
                    appInfo.versionName = versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    appInfo.versionCode = -1;
                    appInfo.versionName = "1.0.0";
                }
                appList.add(appInfo);
            }


            // The whole list is delivered in one call after the loop; an empty query result gives
            // an empty list, not null.
            callback.onAppsLoaded(appList);


        }
    }


    public static void loadLaunchableApps(PackageManager packageManager, AppListCallback callback) {
        // Defaults: hidden packages are not skipped, and entries get type 0.
        loadLaunchableAppsWithOptions(packageManager, false, 0, callback);
    }

    public static void loadLaunchableAppsWithOptions(PackageManager packageManager,
                                                     boolean skipHidden, int type, AppListCallback callback) {
        // The task goes to the same "tvbox" queue as the recent-apps loader.
        TaskManager.submit("tvbox",
                new LoadLaunchableAppsTask(packageManager, skipHidden, type, callback));
    }

    public static void setFormattedText(TextView txtSize, float size) {
        if (txtSize != null) {
            // A null view is ignored, so callers need not check for one.
            txtSize.setText(sizeFormat.format(size));
        }
    }

    /**
     * The label string, a colon, then the people's names: "Director: A / B".
     */
    public static String formatLabel(Context context, int labelResId, VideoInfo.Person[] people) {
        // Null people gives just the label followed by ": "; two people A and B give "Label: A /
        // B", with the separator only between names.
        StringBuilder sb = new StringBuilder(context.getString(labelResId)).append(": ");
        if (people != null) {
            for (int i = 0; i < people.length; i++) {
                if (i > 0) {
                    sb.append(" / ");
                }
                sb.append(people[i].name);
            }
        }
        return sb.toString();
    }

    /** The children's detail page calls {@link #formatLabel} by this name. */
    public static String formatPersonNames(Context context, int labelResId, VideoInfo.Person[] people) {
        return formatLabel(context, labelResId, people);
    }

    /**
     * Receives the finished list from both loader tasks, in one call per load.
     */
    public interface AppListCallback {
        void onAppsLoaded(ArrayList<AppInfo> apps);
    }

    public static void reportEvent(String event, String param) {
    }


    private static String readFileToString(String filePath) throws IOException {
        // Reads the whole file in 1024-character chunks and returns its full text, including any
        // trailing newline.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;

        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }

        reader.close();

        return fileData.toString();
    }

    private static String execAndFindLine(String cmd, String filterText) {
        // Returns the first stdout line that contains filterText; if the output ends first,
        // readLine's null is returned, and any exception gives the empty string.
        String line = "";
        try {
            java.lang.Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(process.getInputStream());
            BufferedReader in = new BufferedReader(is);

            try {
                // The do-while reads at least one line and stops at the first match, leaving the
                // rest of the output unread.
                do {
                    line = in.readLine();
                    if (line == null) {
                        break;
                    }
                } while (!line.contains(filterText));
            } finally {
                // The process is destroyed and its three streams closed whether or not a match was
                // found.
                process.destroy();
                in.close();
                process.getErrorStream().close();
                process.getOutputStream().close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            line = "";
        }

        return line;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        // Asks the shell's ifconfig for the first line that mentions HWaddr; a null or empty
        // result goes to the sysfs file fallback below.
        String ethMac = execAndFindLine("busybox ifconfig", "HWaddr");

        // A line that contains '-' anywhere, which includes one starting with the all-zero dashed
        // form, also goes to the file fallback.
        if (!TextUtils.isEmpty(ethMac) && !ethMac.startsWith("00-00-00-00-00") && !ethMac.contains("-")) {
            if (ethMac.length() > 0 && ethMac.contains("HWaddr")) {
                // Takes the text after "HWaddr" up to but not including the last character; for a
                // line ending "HWaddr 12:34:56:78:9A:BC  " that gives " 12:34:56:78:9A:BC ", which
                // the steps below reduce to "123456789ABC".
                String macAddress = ethMac.substring(ethMac.indexOf("HWaddr") + 6, ethMac.length() - 1);

                if (macAddress.length() > 1) {
                    macAddress = macAddress.replaceAll(" ", "");
                    ethMac = "";

                    // Spaces are already gone, so splitting on ':' and joining the parts just
                    // drops the separators.
                    String[] arr = macAddress.split(":");

                    for (int i = 0; i < arr.length; i++) {
                        ethMac += arr[i];
                    }
                }
            }
        } else {
            ethMac = "";

            // Try reading from files
            try {
                // The file normally holds a lowercase colon-separated address plus a newline; its
                // first 17 characters are uppercased and stripped of colons to give 12 hex digits.
                // Content shorter than 17 characters makes substring throw
                // StringIndexOutOfBoundsException out of this method, while a read failure leaves
                // the empty string.
                String mac = readFileToString("/sys/class/net/eth0/address");
                ethMac = mac.toUpperCase().substring(0, 17).replace(":", "");
            } catch (IOException e) {
            }
        }

        // The result has no colons, or is empty when both sources fail; getMacAddressFromInterface
        // instead returns colon-separated uppercase pairs.
        return ethMac;
    }

    //通过本机IP对应的网络接口获取mac地址
    public static String getMacAddressFromInterface() {
        String macSerial = "";
        try {
            // A null local address, or an interface without a hardware address, throws inside this
            // try, and the method then returns the empty string.
            NetworkInterface ni = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] by = ni.getHardwareAddress();

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < by.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                // Masking with 0xFF turns a negative byte into 0–255, and a single hex digit gets
                // a leading zero through 0 + str (int zero joined to the string), so byte 0x0A
                // becomes "0a", uppercased at the end to "0A".
                String str = Integer.toHexString(by[i] & 0xFF);
                buffer.append(str.length() == 1 ? 0 + str : str);
            }

            macSerial = buffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macSerial;
    }

    //获取本机非回环的IPv4地址
    protected static InetAddress getLocalInetAddress() {
        // Interfaces are scanned in enumeration order, and the first address that is not loopback
        // and has no ':' in its text, which rules out IPv6, is returned; the result is null if
        // none is found or on SocketException.
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Resetting ip to null for each rejected address lets the outer check tell a
                    // found address apart from the last one examined.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

}
