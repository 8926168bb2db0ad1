/*
 * Reads an HLS playlist into a DownloadBatch and writes a batch back out as a local playlist.
 * parseM3u8 keeps segment URIs with their durations, the key URI and the target duration.
 * writeM3u8 writes these under a fixed header with an AES-128 key line, so a parse followed by a
 * write keeps the segments but drops titles and all other tags.
 */
package com.sysato.download.manager;

import android.text.TextUtils;

import com.sysato.download.services.video.DownloadBatch;
import com.sysato.download.services.video.DownloadEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class M3u8Parser {

    public static DownloadBatch parseM3u8(File file) throws IOException {

        // 1 << 20 is 1,048,576 bytes; a larger file is rejected before it is opened, with an
        // OutOfMemoryError rather than an IOException.
        if (file.length() > 1 << 20) {
            throw new OutOfMemoryError("hls > 1MB");
        }
        FileInputStream fin = new FileInputStream(file);
        InputStreamReader reader = new InputStreamReader(fin);
        BufferedReader buffReader = new BufferedReader(reader);

        DownloadBatch batch = new DownloadBatch();
        try {

        float period = 0;
        String line;
        while ((line = buffReader.readLine()) != null) {
            if (line.startsWith("#")) {
                // "#EXTINF:9.5," and "#EXTINF:9.5,Title" give 9.5 for the next URI line; the
                // title after the comma is not kept.
                if (line.startsWith("#EXTINF:")) {
                    line = line.substring("#EXTINF:".length());
                    if (line.contains(",")) {
                        line = line.substring(0, line.indexOf(","));
                    }
                    // A non-numeric duration throws NumberFormatException, which leaves the method
                    // after the finally block closes the reader.
                    period = Float.parseFloat(line);
                }
                if (line.startsWith("#EXT-X-KEY:")) {
                    line = line.substring("#EXT-X-KEY:".length());
                    if (line.contains("\"")) {
                        // 'METHOD=AES-128,URI="k.key"' split on quotes gives
                        // ["METHOD=AES-128,URI=", "k.key"], so index 1 is the text inside the
                        // first pair of quotes; without quotes the whole attribute text is kept.
                        line = line.split("\"")[1];
                    }
                    batch.setUrl(line);
                }
                if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    String duration = line.substring("#EXT-X-TARGETDURATION:".length());
                    batch.setTargetDuration(duration);
                }
                continue;
            }

            // a nested playlist ends the parsing
            if (line.endsWith("m3u8")) {
                batch.setName(line);
                // Segments added before this line stay in the batch and are returned.
                break;
            }

            batch.addTask(new DownloadEntry(line, period));
            // Reset so that a URI without its own #EXTINF gets duration 0, not the previous
            // segment's.
            period = 0;
        }
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and FileInputStream
            // beneath it.
            buffReader.close();
        }

        return batch;
    }

    public static void writeM3u8(File path, DownloadBatch downloadBatch) throws IOException {
        // false truncates any existing file instead of appending.
        BufferedWriter writer = new BufferedWriter(new FileWriter(path, false));
        try {
        writer.write("#EXTM3U\n");
        writer.write("#EXT-X-VERSION:3\n");
        writer.write("#EXT-X-MEDIA-SEQUENCE:0\n");
        writer.write("#EXT-X-TARGETDURATION:" + downloadBatch.getTargetDuration() + "\n");
        if (!TextUtils.isEmpty(downloadBatch.getUrl())) {
            writer.write("#EXT-X-KEY:METHOD=AES-128,URI=\"" + downloadBatch.getUrl() + "\"\n");
        }
        for (DownloadEntry entry : downloadBatch.getTasks()) {
            String period = entry.getDuration() + ",";
            writer.write("#EXTINF:" + period + "\n");
            writer.write(entry.getUrl());
            writer.newLine();
        }
        writer.write("#EXT-X-ENDLIST");

        writer.flush();
        } finally {
            writer.close();
        }
    }
}
