/*
 * Keeps WebLineManager supplied with named lists of network lines. initWebLines prefers the cached
 * ApiWebLinesConf from HttpClient, falls back to the bundled lines.conf asset, and applies
 * whichever it gets. fetchWebLines requests the remote configuration and applies it when the
 * response carries that type. applyWebLines turns each entry's space-separated strings into a flat
 * pair array before handing names and pairs to WebLineManager.
 */
package com.sysato.tv.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sysato.tv.models.api.ApiWebLinesConf;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebLineManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 加载 web 网络线路工具
 */
public class WebLinesUtils {
    public static void fetchWebLines() {
        HttpRequest apiRequest = HttpRequest
                .get("http://config.app.example/api/configurations/web_lines_conf.json")
                .setSupportHttps(true);
        HttpClient.send(apiRequest, ApiWebLinesConf.class, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || !(response.data instanceof ApiWebLinesConf)) {
                    return;
                }
                ApiWebLinesConf conf = (ApiWebLinesConf) response.data;
                applyWebLines(conf);
            }
        });
    }

    public static void initWebLines(Context c) {
        ApiWebLinesConf conf = getCachedConf();
        if (conf == null) {
            conf = readAssetConf(c);
        }
        applyWebLines(conf);
    }

    private static ApiWebLinesConf getCachedConf() {
        ApiWebLinesConf conf = (ApiWebLinesConf) HttpClient.getCached(ApiWebLinesConf.class);
        // A cached config without webLines counts as absent, so the asset is read instead.
        if (conf == null
                || conf.webLines == null) {
            return null;
        }
        return conf;
    }

    private static ApiWebLinesConf readAssetConf(Context c) {
        try {
            InputStream is = c.getAssets().open("lines.conf");

            byte[] buffer = new byte[8192];
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int readSize;
            // Reads 8 KB chunks until read returns -1; a zero-byte read just loops again.
            do {
                readSize = is.read(buffer);

                if (readSize > 0) {
                    content.write(buffer, 0, readSize);
                }

            } while (readSize != -1);

            // Parsed with fastjson; any IO or parse failure ends in the null return below, which
            // applyWebLines ignores.
            ApiWebLinesConf conf = JSON.parseObject(content.toString(), ApiWebLinesConf.class);

            content.close();
            is.close();

            return conf;

        } catch (IOException e) {

        } catch (Exception e) {

        }

        return null;
    }

    private static void applyWebLines(ApiWebLinesConf conf) {
        if (conf == null || conf.webLines == null) {
            return;
        }
        // names and lines stay index-aligned; an entry with no usable pairs gets a null slot
        // rather than being dropped.
        String[] names = new String[conf.webLines.length];
        String[][] lines = new String[conf.webLines.length][];
        for (int i = 0; i < names.length; i++) {
            ApiWebLinesConf.WebLine webLine = conf.webLines[i];
            names[i] = webLine.name;
            lines[i] = splitLinePairs(webLine.lines);
        }
        WebLineManager.setWebLines(names, lines);
    }

    private static String[] splitLinePairs(String[] origins) {
        if (origins == null || origins.length <= 0) {
            return null;
        }
        ArrayList<String> match = new ArrayList<String>();
        for (String line : origins) {
            // Only the first two space-separated tokens of a line are kept. "h1 h2 h3" adds h1 and
            // h2, and "h1" adds nothing, so {"a b", "c"} yields [a, b].
            String[] splits = line.split(" ");
            if (splits.length >= 2) {
                match.add(splits[0]);
                match.add(splits[1]);
            }
        }
        if (!match.isEmpty()) {
            String[] pair = new String[match.size()];
            match.toArray(pair);
            return pair;
        }
        return null;
    }
}
