/*
 * Wraps the system WifiManager to build, save and connect Wi-Fi network configurations and to read
 * scan results. getSecurityType turns a string into the 1 to 3 code that buildConfiguration reads.
 * buildConfiguration also deletes any saved network with the same SSID. connect then adds and
 * enables the configuration. The connection info is captured once in the constructor.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sysato.tv.OsApplication;

import java.util.Iterator;
import java.util.List;

public class WifiHelper {
    private List<ScanResult> scanResults;
    private List<WifiConfiguration> configuredNetworks;
    private WifiInfo connectionInfo;
    private WifiManager wifiManager;

    public WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A snapshot taken at construction and never refreshed.
        this.connectionInfo = this.wifiManager.getConnectionInfo();
    }

    /**
     * A case-insensitive substring test, with "wpa" checked before "wep". Example: "WPA2-PSK"
     * gives 3, "[WEP]" gives 2, and anything else gives 1. A null argument throws
     * NullPointerException.
     */
    public static int getSecurityType(String password) {
        return password.toLowerCase().indexOf("wpa") != -1 ? 3 : password.toLowerCase().indexOf("wep") != -1 ? 2 : 1;
    }

    private WifiConfiguration findConfiguration(String ssid) {
        Iterator it = this.wifiManager.getConfiguredNetworks().iterator();
        while (it.hasNext()) {
            WifiConfiguration wifiConfiguration = (WifiConfiguration) it.next();
            // Saved SSIDs are held in double quotes, so the plain name is wrapped before
            // comparing.
            if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration;
            }
        }
        return null;
    }

    public WifiConfiguration buildConfiguration(String ssid, String password, int i) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        // Deletes the saved network with this SSID right away, before the new configuration is
        // added anywhere.
        WifiConfiguration existing = findConfiguration(ssid);
        if (existing != null) {
            this.wifiManager.removeNetwork(existing.networkId);
        }
        // A code outside 1 to 3 returns a configuration with only the SSID set.
        if (i == 1) {
            wifiConfiguration.wepKeys[0] = "";
            wifiConfiguration.allowedKeyManagement.set(0);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        if (i == 2) {
            wifiConfiguration.hiddenSSID = true;
            // The WEP key is wrapped in double quotes.
            wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
            wifiConfiguration.allowedAuthAlgorithms.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedGroupCiphers.set(2);
            wifiConfiguration.allowedGroupCiphers.set(0);
            wifiConfiguration.allowedGroupCiphers.set(1);
            wifiConfiguration.allowedKeyManagement.set(0);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        if (i == 3) {
            // The passphrase is wrapped in double quotes.
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedGroupCiphers.set(2);
            wifiConfiguration.allowedKeyManagement.set(1);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.status = 2;
        }
        return wifiConfiguration;
    }

    public void enableWifi() {
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
    }

    public void connect(WifiConfiguration config) {
        // The id returned by addNetwork goes straight to enableNetwork, where true asks the system
        // to disable other networks. isReady is set whether or not the add succeeded.
        this.wifiManager.enableNetwork(this.wifiManager.addNetwork(config), true);
        OsApplication.isReady = true;
    }

    public void startScan() {
        // The scan runs asynchronously, so the results read right after it come from the last
        // finished scan.
        this.wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
    }

    public List<ScanResult> getScanResults() {
        // Null until startScan has been called.
        return this.scanResults;
    }

    public boolean saveConfig() {
        // Asks the system to persist the saved configurations and returns its result.
        return this.wifiManager.saveConfiguration();
    }
}
