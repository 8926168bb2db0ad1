/*
 * Reads this device's eth0 hardware address as colon-separated hex, fetches a URL on a background
 * task and logs up to about 64 KB of the response, and writes debug logs behind one shared static
 * flag. P2pController sets that flag, and P2pPlayer uses the address and the fetch to drive a
 * local proxy.
 */
package cn.braletor.truecolor;

import android.os.AsyncTask;
import android.util.Log;

import com.bravovio.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

class NetUtils {

	/**
	 * Returns null if no interface has the display name "eth0", if that interface has no hardware
	 * address, or if listing the interfaces throws.
	 */
	public static String getMacAddress() {
		String macSerial = null;
		try {
			Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaceEnumeration.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaceEnumeration
						.nextElement();
				String interfaceName = networkInterface.getDisplayName();
				if (interfaceName == null) {
					continue;
				}

				if (interfaceName.equals("eth0")) {
					macSerial = formatMac(networkInterface.getHardwareAddress());
					if (macSerial != null && macSerial.startsWith("0:")) {
						macSerial = "0" + macSerial;
					}
					break;
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * Each byte becomes two lowercase hex digits, and ":" goes only between bytes. For example
	 * {0x0a, -1} gives "0a:ff", and an empty array gives "".
	 */
	private static String formatMac(byte[] macBytes) {
		if (macBytes == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < macBytes.length; i++) {
			int x = macBytes[i];
			if (x >= 0 && x < 16) {
				buf.append("0" + Integer.toHexString(x));
			} else if (x >= 16) {
				buf.append(Integer.toHexString(x));
			} else {
				// Bytes are signed, so -1 is shifted to 256 - 1 = 255 before formatting.
				x = 256 + x;
				buf.append(Integer.toHexString(x));
			}

			if (i != macBytes.length - 1)
				buf.append(":");

		}

		return buf.toString();
	}

	/**
	 * Sends one GET to params[0] on a worker thread, and its only result is the logged response
	 * body.
	 */
	private static class FetchTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String urlstr = params[0];
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url
						.openConnection();
				in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int read = 0;
				int fullRead = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The cap is checked only after each read of up to 8192 bytes. If fullRead is
				// 65535 and the next read returns 8192, the body kept is 73727 bytes.
				do {
					read = in.read(buffer);
					if (read > 0) {
						fullRead += read;
						bos.write(buffer, 0, read);
					}
					// 为了防止服务器不断的输出数据到客户端，这里做一个防御；
				} while (read != -1 && fullRead < 65536);
				// toString() decodes with the platform default charset.
				log(bos.toString());
				conn.disconnect();
				bos.close();
				in.close();
			} catch (Exception e) {
				// 退出循环
			} finally {
				// The stream is closed and the connection dropped even if opening or reading
				// threw, since the catch above drops every exception silently.
				FileUtils.closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

	}
	/**
	 * Starts true, so log lines written before P2pController.init sets this flag are still
	 * printed.
	 */
	static boolean enabled=true;

	static void log(String msg) {
		if (enabled) {
			Log.d("p2p_log", msg);
		}
		
	}

	static void fetchUrl(String connectUrl) {
		// A new task is needed on each call because an AsyncTask instance can be executed only
		// once.
		new FetchTask().execute(connectUrl);
	}

}
