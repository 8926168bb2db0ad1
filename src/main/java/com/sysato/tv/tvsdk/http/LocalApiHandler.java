/*
 * Serves this device's local HTTP API. Icon requests under apps/icon/ return an installed
 * package's icon with no signature check. Every other GET or POST must carry a sign parameter
 * matching SecurityUtils.computeSign over the MD5-hashed Android id, the request URL rebuilt from
 * the device IP and port, and the request's other parameters. Verified requests are dispatched by
 * substring match on the URI to fixed JSON replies or error strings, and any empty result falls
 * back to the parent handler.
 */
package com.sysato.tv.tvsdk.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sysato.tv.tvsdk.util.Md5Util;
import com.sysato.tv.tvsdk.util.NetworkHelper;
import com.bravovio.AppEnvironment;
import com.bravovio.util.SecurityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class LocalApiHandler extends RequestHandler {

    private static final String TAG = LocalApiHandler.class.getSimpleName();

    private ResponseBuilder responseBuilder;
    private Context context;

    private int port;

    public LocalApiHandler(Context context, int port) {
        super(port);
        this.context = context;
        this.responseBuilder = new ResponseBuilder();
        this.port = port;
    }

    @Override
    public HttpResponse2 serve(HttpRequest2 httpRequest) {
        String result = null;
        String uri = httpRequest.getUri();
        // Both sides must sign this exact string: scheme, this device's current IP, the port given
        // to the constructor, then the decoded path without the query.
        final String url = "http://" + NetworkHelper.getIpAddress(context) + ":" + port + uri;
        // The MD5 hex of the Android id acts as the shared signing key, so a client must know this
        // device's id to produce a valid sign.
        final String key = Md5Util.hexDigest(AppEnvironment.androidId);
        if (uri.contains("apps/icon/")) {
            // Income: /apps/icon/com.sysato.xiaoai.png
            ResponseBuilder responseBuilder = new ResponseBuilder();

            // For "/apps/icon/a.b.png" the split gives "", "apps", "icon", "a.b.png", so index 3
            // is the file name; the length check keeps the four-character suffix cut below from
            // going negative.
            String splits[] = uri.split("/");
            if (splits.length < 4 || splits[3].length() < 4) {
                return new HttpResponse2(this.responseBuilder.buildError(
                        "package name nout found"));
            }
            String file = splits[3];
            // Drops the last four characters whatever the extension is, so "a.b.png" gives package
            // "a.b".
            String packageName = file.substring(0, file.length() - 4);

            Md5Util.logInfo(TAG, packageName);
            try {
                InputStream data = responseBuilder.loadAppIcon(context.getPackageManager(),
                        packageName);

                // The icon stream from the package manager is sent as the body labelled
                // image/jpeg.
                return new HttpResponse2(HttpResponse2.Status.OK, "image/jpeg", data);
            } catch (PackageManager.NameNotFoundException e) {
                return new HttpResponse2(this.responseBuilder.buildError(
                        "package name nout found"));
            }
        } else {
            // Methods other than GET and POST leave result null and so reach the parent handler.
            switch (httpRequest.getMethod()) {
                case GET:
                    result = handleGet(httpRequest, uri, key, url);
                    break;
                case POST:
                    result = handlePost(httpRequest, uri, key, url);
                    break;
                default:
                    break;
            }

            // isEmpty is true for both null and "", so branches that return "" (such as getApps)
            // are answered by super.serve rather than here.
            if (!TextUtils.isEmpty(result)) {
                Md5Util.logInfo(TAG, result);
                return new HttpResponse2(result);
            } else {
                return super.serve(httpRequest);
            }
        }

    }

    private String handlePost(HttpRequest2 httpRequest, String uri, String key, String url) {
        Map<String, String> files = new HashMap<String, String>();
        try {
            // Body parse failures are ignored and signature checking goes on with whatever
            // parameters are available.
            httpRequest.parseBody(files);
        } catch (ResponseException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        }

        Map<String, String> params = httpRequest.getParameters();
        Map<String, String> postParams = httpRequest.getParameters();
        String rawUri = ((HttpRequestImpl) httpRequest).rawUri;
        // The signed text is the raw query after the path and its '?': rawUri
        // "/openApp?a=1&sign=x" with uri "/openApp" gives "a=1&sign=x"; with no query it is "".
        String original = rawUri.length() > httpRequest.getUri().length() + 1 ? rawUri.substring(httpRequest.getUri().length() + 1) : "";
        // Each token except sign is kept still encoded, in original order, and prefixed with "&":
        // "a=1&sign=x&b=2" becomes "&a=1&b=2".
        StringTokenizer st = new StringTokenizer(original, "&");
        StringBuilder builder = new StringBuilder();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            String paramName = decode(token.indexOf('=') >= 0 ? token.substring(0, token.indexOf('=')) : token);
            if (!paramName.trim().equals("sign")) {
                builder.append("&");
                builder.append(token);
            }
        }

        // containsKey is tested first so get("sign") is never null when compared; a missing or
        // mismatched sign stops dispatch.
        if (!params.containsKey("sign")
                || !postParams.get("sign").equals(
                SecurityUtils.computeSign(key, url, builder.toString()))) {
            return this.responseBuilder.buildError("sign error");
        }

        String result = null;
        // Dispatch is by contains, so the first matching branch wins and branch order matters.
        if (uri.contains("uninstallApp")) {
            if (!TextUtils.isEmpty(params.get("package_name"))) {
                result = "{\"status\":\"success\"}";
            } else {
                result = this.responseBuilder.buildError("package name nout found");
            }
        } else if (uri.contains("openApp")) {
            if (!TextUtils.isEmpty(params.get("package_name"))) {
                result = "{\"status\":\"success\"}";
            } else {
                result = this.responseBuilder.buildError("package name nout found");
            }
        } else if (uri.contains("playQXVideo")) {
            result = "";
        } else if (uri.contains("setQXVideoPlayState")) {
            result = this.responseBuilder.buildError("no install qx tv");
        } else if (uri.contains("clearQXHistories")) {
            result = this.responseBuilder.buildError("no install qx tv");
        } else if (uri.contains("clearQXFavorites")) {
            result = "";
        } else {
            result = this.responseBuilder.buildError("qx server no this method");
        }

        return result;
    }

    private String handleGet(HttpRequest2 httpRequest, String uri, String key, String url) {
        String result = null;
        Map<String, String> params = httpRequest.getParameters();

        // GET signs the request's query parameter string, whereas POST takes the query from the
        // raw URI.
        StringTokenizer st = new StringTokenizer(httpRequest.getQueryParameterString(), "&");
        StringBuilder builder = new StringBuilder();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            String paramName = decode(token.indexOf('=') >= 0 ? token.substring(0, token.indexOf('=')) : token);
            if (!paramName.trim().equals("sign")) {
                builder.append("&");
                builder.append(token);
            }
        }

        if (!params.containsKey("sign")
                || !params.get("sign").equals(
                SecurityUtils.computeSign(key, url, builder.toString()))) {
            return this.responseBuilder.buildError("sign error");
        }

        if (uri.contains("getApps")) {
            result = "";
        } else if (uri.contains("getQXHistories")) {
            result = this.responseBuilder.buildError("no install qx tv");
        } else if (uri.contains("getQXFavorites")) {
            result = this.responseBuilder.buildError("no install qx tv");
        } else if (uri.contains("openLivesChannel")) {
            result = "";
        } else {
            result = this.responseBuilder.buildError("qx server no this method");
        }

        return result;
    }

    @Override
    protected String decode(String str) {
        String result = null;
        try {
            result = URLDecoder.decode(str, "UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }
}
