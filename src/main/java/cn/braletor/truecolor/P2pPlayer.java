package cn.braletor.truecolor;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P2pPlayer {

	static void stopPlayer() {
		NetUtils
				.log("stopP2pPlayer");
		// Asks the local proxy to stop every channel, without waiting for its reply.
		String stopUrl = "http://127.0.0.1:9901/api?func=stop_all_chan";
		NetUtils.fetchUrl(stopUrl);
	}

	private static String playUrl;
	private static CibnUrlCallback callback;
	private static String mac;
	private static Context context;
	private static String realUrl;
	private static RequestQueue requestQueue;

	static void init(Context context) {
		P2pPlayer.context = context;
		// The address is read again on every play, so this value is replaced before any request
		// uses it.
		mac = NetUtils.getMacAddress();
	}

	static void play(String chanId, String chanName, String userId,
			long startTime, int refAlg, CibnUrlCallback call) {
		P2pPlayer.callback = call;
		mac = NetUtils.getMacAddress();
		// The parameters are URL-encoded into the query, and startTime is appended as a raw
		// number.
		String tiemUrl = "http://play-api.example/2604/play-url?p=" + Uri.encode(chanId)
				+ "&u=" + Uri.encode(chanName) + "&isTry=" + Uri.encode(userId) + "&mac=" + Uri.encode(mac)
				+ "&v=2604&tryTime=" + startTime;
		// Volley delivers onResponse and onErrorResponse on the main thread.
		JsonObjectRequest request = new JsonObjectRequest(
				Method.GET,
				tiemUrl,
				null,
				new Response.Listener<JSONObject>() {
					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							try {
								realUrl = response.getString("u");
								// the seventh character is padding and is dropped before decoding
								String trimmedUrl = realUrl.substring(0, 6)
										+ realUrl.substring(7);
								String originUrl = new String(Base64.decode(
										trimmedUrl.getBytes(), Base64.DEFAULT));
								// The decoded text must be a JSON array, and its first element is
								// taken as the play URL.
								JSONArray jsonArray = new JSONArray(originUrl);
								playUrl = jsonArray.get(0).toString();
								resolve(playUrl,callback);
							} catch (JSONException | IndexOutOfBoundsException | IllegalArgumentException e) {
								// On any decode failure, the callback is never called.
								e.printStackTrace();
							}

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors are only printed, and the caller's callback gets
						// no result.
						error.printStackTrace();
						
				
						
					}
				});
		if (requestQueue == null) {
			// The queue is created once, on the first play, from the Context stored by init.
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(request);

	}

	private static void resolve(String url,CibnUrlCallback callback) {
		if (null==callback) {
			return;
		}
		if (!TextUtils.isEmpty(url) && url.startsWith("p2p://")) {

			url = url.replace("p2p://", "");

			String[] arr = url.split("/");
			if (arr.length < 2) {
				callback.onUrlResolved(null);
				return;
			}
			String server = arr[0];
			String id = arr[1];
			int dot = id.indexOf('.');
			if (dot >= 0) {
				id = id.substring(0, dot);
			}

			url = "http://127.0.0.1:9901/" + id + ".ts";
			// The caller gets the local URL before the switch_chan command is sent, and that
			// command runs asynchronously.
			callback.onUrlResolved(url);
			String connectUrl = "http://127.0.0.1:9901/cmd.xml?cmd=switch_chan&id="
					+ id
					+ "&server="
					+ server
					+ "&link="
					+ "&userid=guest$mac="
					+ mac
					+ "$playkey=";

			NetUtils.fetchUrl(connectUrl);

		}else {
			callback.onUrlResolved(url);
		}
	}

}
