/*
 * Formats the Wi-Fi DHCP address as dotted text. It also holds a RemoteController for the
 * PayAndLoginService given at construction; startMonitor creates it lazily and stopMonitor stops
 * its threads.
 */
package com.sysato.tv.tvsdk.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.services.PayAndLoginService;

public class NetworkHelper {
	private RemoteController monitor = null;
	private PayAndLoginService payService = null;
	
	public NetworkHelper(PayAndLoginService payAndLoginService) {
		payService = payAndLoginService;
	}
	
	private static final String intToIp(int i) {
        byte[] bytes = intToBytes(i);
        String ip = "";
        for (int idx = bytes.length - 1; idx >= 0; idx--) {
            ip = ip + (bytes[idx] & 0xFF);
            if (idx > 0) {
                ip = ip + ".";
            }
        }
        return ip;
}


public static String getIpAddress(Context context) {
	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	DhcpInfo info = wifiManager.getDhcpInfo();
	return intToIp(info.ipAddress);
}
    private static final byte[] intToBytes(int value) {
        byte[] ret = new byte[4];
        for (int i = 0; i < ret.length; i++) {
            // Byte 0 takes the top 8 bits (a shift of 24), and byte 3 takes the lowest (a shift of
            // 0).
            int off = (ret.length - 1 - i) * 8;
            ret[i] = (byte) ((value >>> off) & 0xFF);
        }
        return ret;
    }
    

    public void startMonitor() {
    	// Only the first call creates a controller; later calls keep the existing one.
    	if (monitor == null) {
    		monitor = new RemoteController(payService);
    	}
    }
    
    public void stopMonitor() {
    	if (monitor != null) {
    		monitor.stopThreads();
    	}
    }
}
