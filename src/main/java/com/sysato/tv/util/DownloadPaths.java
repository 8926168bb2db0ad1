/*
 * Keeps the chosen download folder in LocalStore and builds the list of folders to choose from.
 * listDownloadOptions gathers volume roots, collapses duplicates, swaps in app-specific external
 * cache dirs on KitKat and later, and appends /sysato/download to each, with the app's own
 * downloads dir always last. It marks the option equal to the stored path. If none matches, it
 * stores and selects that last option, so getDownloadPath returns the reset value afterwards.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sysato.tvboy.R;
import com.bravovio.AppContext;
import com.bravovio.util.DeviceUtils;
import com.bravovio.util.LocalStore;

import java.io.File;
import java.util.ArrayList;

public class DownloadPaths {
    /**
     * Resolved once when the class loads and used as the fallback in getDownloadPath and as the
     * last option's path.
     */
    private static final File DOWNLOAD_DIR = AppContext.getContext()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    public static String getDownloadPath() {
        return LocalStore.getString("download_path", DOWNLOAD_DIR.getAbsolutePath());
    }

    public static void saveDownloadPath(DownloadOption option) {
        LocalStore.putString("download_path", option.path);
     }

    public static boolean ensureDirectory(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            // mkdirs returns false when the folder already exists, so exists() turns that case
            // into success; an empty or null path gives false.
            result = dir.mkdirs() || dir.exists();
        }
        return result;
    }

    /**
     * Returns one option per volume pointing at root + "/sysato/download", with the app's
     * download dir last. A stored path that matches no volume option is reset to that default.
     */
    public static DownloadOption[] listDownloadOptions(Context ctx) {
        String path = getDownloadPath();
        String[] external = DeviceUtils.getStoragePaths();
        int len = external.length;
        int midx = 0;

        String devices = "";
        ArrayList<String> paths = new ArrayList<String>();
        String[] pathPiece = null;
        String tmpDevice = null;
        // Volumes are de-duplicated by their last path segment; the check is a substring test on
        // the concatenated names, so a segment contained in an earlier one counts as already
        // listed.
        for (int i = 0; i < len; i++) {
            pathPiece = external[i].split("/");
            tmpDevice = pathPiece[pathPiece.length-1];
            if (!devices.contains(tmpDevice)) {
                devices += tmpDevice;
                paths.add(external[i]);
            } else {
                // prefer the /storage path for a device that is already listed
                if (external[i].contains("/storage")) {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is not used after the list changes.
                    for (String tmp : paths) {
                        if (tmp.contains(tmpDevice)) {
                            paths.remove(tmp);
                            paths.add(external[i]);
                            break;
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] cacheDirs = ctx.getApplicationContext().getExternalCacheDirs();
            for (File f : cacheDirs) {
                if (f != null) {
                    String absPath = f.getAbsolutePath();
                    // Cache dirs on the emulated volume are skipped. Any other one replaces the
                    // root it lies under, so a cache dir under /mnt/extsd replaces /mnt/extsd, and
                    // it is added even when no root matches.
                    if (absPath.contains("/emulated")) {
                        continue;
                    }
                    for (String tmp : paths) {
                        if (absPath.contains(tmp)) {
                            paths.remove(tmp);
                            break;
                        }
                    }
                    paths.add(absPath);
                }
            }
        }

        len = paths.size();
        external = paths.toArray(new String[len]);

        DownloadOption[] options = new DownloadOption[len + 1];
        String srcPath = "";
        boolean isPathExists = false;
        for (int j = 0; j < len; j++) {
        	srcPath = external[j].toLowerCase();
            String fullpath = external[j] + "/sysato/download";
            // Only a lower-cased path containing sdcard or extsd that also lies under Android/data
            // gets the TF label; every other entry gets the USB label, numbered from 1 in list
            // order.
            if (((srcPath.contains("sdcard") || srcPath.contains("extsd")) 
                    && fullpath.contains("Android/data"))) {
                options[j] = new DownloadOption(fullpath,
                        ctx.getString(R.string.download_tf));
            } else {
                options[j] = new DownloadOption(fullpath,
                        ctx.getString(R.string.download_usb, ++midx));
            }
            options[j].selected = fullpath.equals(path);
            if (!isPathExists && options[j].selected) {
                isPathExists = true;
            }
        }
        options[len] = new DownloadOption(DOWNLOAD_DIR.getAbsolutePath(),
                ctx.getString(R.string.download_sd));
        if (!isPathExists) {
            saveDownloadPath(options[len]);
        }
        options[len].selected = options[len].path.equals(getDownloadPath());
        return options;
    }

    public static boolean checkDownloadPath() {
        return ensureDirectory(getDownloadPath());
    }

    public static class DownloadOption {
        public String path;
        public String name;
        public boolean selected;

        public DownloadOption(String path, String name) {
            this.path = path;
            this.name = name;
        }
    };
}
