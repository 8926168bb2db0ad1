/*
 * Starts the app process. onCreate starts crash reporting and registers a receiver for the exit
 * action. It then initialises databases, preferences, download managers and SDKs, and fills the
 * static fields other classes read. It also sends a MAC-derived header on HTTP requests, rewrites
 * the referrer marker file and locks the children lock again. onTerminate unregisters the
 * receiver.
 */
package com.sysato.tv;

import crashreport.sdk.android.core.CrashReporter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.crashreport.kit.CrashReportKit;
import com.sysato.db.RecentUseAppDb.RecentUseAppDao;
import com.sysato.db.VideoDb.VideoDatabase;
import com.sysato.db.announcement.AnnouncementDb;
import com.sysato.download.manager.ApkDownloadManager;
import com.sysato.tv.helper.ChildrenLock;
import com.sysato.tv.helper.FirstRunSetup;
import com.sysato.tv.helper.RemoteItemListener;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.truecolor.TrueColorSdk;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.DomainConfig;
import com.sysato.tv.util.WebLinesUtils;
import com.sysato.tv.util.WifiHelper;
import com.bravovio.ad.AdLoader2;
import com.bravovio.probe.logic.ProbeLogic;
import com.bravovio.script.ScriptUtils;
import com.bravovio.util.DeviceUtils;
import com.bravovio.web.HttpConnectUtils;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * A helper class for global variables.
 */
public class OsApplication extends com.bravovio.AppContext
{
  
    
    /**
     * Concatenated directly to AppConfig.getSourceDir() with no separator added.
     */
    private static String referrerFileName = "referrer.txt";

    /**
     * Registered in onCreate for the exit action and unregistered in onTerminate.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.sysato.tv.intent.action.exit_app".equals(action))
            {
            }
        }
    };

    public static boolean isReady;
    /**
     * Set in onCreate from getApplicationContext so static helpers can reach a Context.
     */
    public static Context appContext;
    /**
     * Static, so it is created only once per process even if onCreate runs again.
     */
    public static WifiHelper appConfig;
    public static String macAddress;


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after the base context is attached so secondary dex classes load
        // before onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
   
    private boolean deleteFile(File fileName)
    {
        if(fileName.delete()){
            return true;
        }
        else
        {
            return false;
        }
    }
     
    /**
     * 写入渠道号到文件
     */
    private void writeReferrerMarker(){
        
          try
          {
              File markerFile = new File(AppConfig.getSourceDir() + referrerFileName);
              RandomAccessFile raf = new RandomAccessFile(markerFile, "rw");
              // Seeking to the current length makes the write append; since onCreate deletes the
              // file first, the file usually holds just this marker.
              raf.seek(markerFile.length());
              String ref_src = "tvbox";
              raf.write(ref_src.getBytes());
              raf.close();
          }
          catch (Exception e)
          {
              e.printStackTrace();
          } 
    }
            
    
    
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate()
    {
        super.initialize("t", null);
        
        CrashReportKit crashlyticsKit = new CrashReportKit();
        CrashReporter.start(this, crashlyticsKit);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sysato.tv.intent.action.exit_app");
        registerReceiver(exitReceiver, filter);

        appContext = getApplicationContext();
        if (appConfig == null)
        {
            appConfig = new WifiHelper(appContext);
        }

        VideoDatabase.initialize(this);
        AnnouncementDb.init(this);
        AppPrefs.init(this);

        AdLoader2.init(this);

        ProbeLogic.init(this);

        ApkDownloadManager.load(this);
        com.sysato.download.manager.VideoDownloadManager.load(this);
        RecentUseAppDao.initialize(this);
        ScriptUtils.setOptions(true, true);

        FirstRunSetup.resetFirstRunPrefs();
        DomainConfig.loadDomain();
        WebLinesUtils.initWebLines(this);
        TrueColorSdk.init(this);
        RemoteController.setCodeListener(new RemoteItemListener(this));

        // set global MAC address header
        macAddress = AppUtils.getMacAddress();
        if (TextUtils.isEmpty(macAddress))
        {
            macAddress = AppUtils.getMacAddressFromInterface();
            if (TextUtils.isEmpty(macAddress))
            {
                macAddress = DeviceUtils.getMacAddress(this);
            }
        }
        String headerKey = "Client-Mac-Address";
        HttpConnectUtils.addDefaultHeader(headerKey, macAddress);
        
        // Deleting before writeReferrerMarker keeps the file from growing on each launch.
        File  refFile =  new File(AppConfig.getSourceDir()+ referrerFileName);
        if(refFile.exists()){
            deleteFile(refFile);
        }
        writeReferrerMarker();
        
        // lock the children lock again on startup
        if (ChildrenLock.isUnlocked(appContext))
        {
            ChildrenLock.setUnlocked(appContext, false);
        }

        initExtras();
    }

    @Override
    public void onTerminate()
    {
        TrueColorSdk.prepare(this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets termination reach super.onTerminate.
        try
        {
            unregisterReceiver(exitReceiver);
        }
        catch (IllegalArgumentException exception)
        {
        }
        super.onTerminate();
    }

    private void initExtras()
    {
    }

}
