// Part of the backend stand-in (see BackendServer): images, HLS playlists and segments, APKs and web pages.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSONObject;

final class Media {
    private final Catalogue c;

    Media(Catalogue c) {
        this.c = c;
    }

    void register(Router r) {
        r.on(null, "/.*\\.(?:png|jpg|jpeg|webp|gif)", this::image);
        r.on(null, "/hls/(.+)/index\\.m3u8", this::playlist);
        r.on(null, "/hls/(.+)/seg(\\d+)\\.ts", this::segment);
        r.on(null, "/hls/(.+)/key", this::key);
        r.on(null, "/media/(\\d+)/(\\d+)/(\\d+)\\.mp4", this::mp4);
        r.on(null, "/apk/(.+)\\.apk", this::apk);
        r.on(null, "/apps/(\\d+)\\.apk", this::appApk);
        r.on(null, "/web/.*", this::page);
    }

    // ---- images: one solid colour per path, so different pictures tell apart

    private Reply image(Req r) throws IOException {
        int w = 160, h = 90;
        if (r.path.contains("/poster/")) {
            w = 90;
            h = 128;
        }
        int hash = r.path.hashCode();
        // Each picture is generated rather than stored: one colour taken from bits of the path's
        // hash, inside a light frame three pixels wide, sized 160×90, or 90×128 for posters.
        return Reply.bytes("image/png", png(w, h, 0x40 + (hash & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + ((hash >> 16) & 0x7f)));
    }

    static byte[] png(int w, int h, int red, int green, int blue) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int row = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                // a lighter frame marks the picture's edge
                boolean edge = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                raw[row + 1 + x * 3] = (byte) (edge ? 0xee : red);
                raw[row + 2 + x * 3] = (byte) (edge ? 0xee : green);
                raw[row + 3 + x * 3] = (byte) (edge ? 0xee : blue);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    // ---- HLS: /hls/<video>/<episode>/index.m3u8 lists "hls.segments" segments of "hls.segment_seconds"

    static String playlistUrl(int video, int episode) {
        return "http://media.media-hub.example/hls/" + video + "/" + episode + "/index.m3u8";
    }

    private static final String[] PART_NAMES = {"one", "two", "three", "four", "five", "six", "seven", "eight"};

    private Reply playlist(Req r) {
        JSONObject hls = c.object("hls");
        int count = hls.getIntValue("segments");
        double seconds = hls.getDoubleValue("segment_seconds");
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((int) Math.ceil(seconds)).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        if (r.str("encrypted") != null) m.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key\"\n");
        for (int i = 0; i < count; i++) {
            m.append("#EXTINF:").append(seconds).append(",Part ").append(i < PART_NAMES.length ? PART_NAMES[i] : String.valueOf(i + 1))
                    .append("\nseg").append(i).append(".ts\n");
        }
        m.append("#EXT-X-ENDLIST\n");
        return Reply.text("application/vnd.apple.mpegurl", m.toString());
    }

    /** A few MPEG-TS null packets, marked with the segment's name so each segment differs. */
    private Reply segment(Req r) {
        byte[] ts = new byte[188 * 4];
        byte[] name = (r.groups[0] + "/" + r.groups[1]).getBytes(StandardCharsets.US_ASCII);
        for (int p = 0; p < 4; p++) {
            int at = p * 188;
            // Every packet has PID 0x1fff, the MPEG-TS null PID that demultiplexers discard, so a
            // segment carries no audio or video for a player to show, unlike a real HLS segment.
            ts[at] = 0x47;
            ts[at + 1] = 0x1f;
            ts[at + 2] = (byte) 0xff;
            ts[at + 3] = (byte) (0x10 | p);
            for (int i = 4; i < 188; i++) ts[at + i] = i - 4 < name.length ? name[i - 4] : (byte) 0xff;
        }
        return Reply.bytes("video/mp2t", ts);
    }

    private Reply key(Req r) {
        byte[] k = new byte[16];
        byte[] seed = r.groups[0].getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 16; i++) k[i] = seed[i % seed.length];
        return Reply.bytes("application/octet-stream", k);
    }

    static String mp4Url(int video, int episode, int part) {
        return "http://mirror.media-hub.example/media/" + video + "/" + episode + "/" + part + ".mp4";
    }

    /** A minimal MP4 of a few KB: ftyp, moov with an mvhd giving the part's duration, and an mdat of filler. */
    private Reply mp4(Req r) throws IOException {
        int millis = (int) Math.round(c.object("hls").getDoubleValue("segment_seconds") * 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 24);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
        int32(out, 0x200);
        out.write("isommp41".getBytes(StandardCharsets.US_ASCII));
        // The moov box holds only the 108-byte mvhd and no trak, so a player can read the duration
        // but finds no track to play, unlike a real MP4.
        int32(out, 8 + 108);
        out.write("moov".getBytes(StandardCharsets.US_ASCII));
        int32(out, 108);
        out.write("mvhd".getBytes(StandardCharsets.US_ASCII));
        int32(out, 0);             // version 0, flags
        int32(out, 0);             // creation time
        int32(out, 0);             // modification time
        int32(out, 1000);          // time scale: milliseconds
        int32(out, millis);        // duration
        int32(out, 0x00010000);    // rate 1.0
        out.write(new byte[]{1, 0});                 // volume 1.0
        out.write(new byte[10]);                     // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) int32(out, v);
        out.write(new byte[24]);                     // pre-defined
        int32(out, 2);             // next track id
        byte[] filler = new byte[3000];
        String mark = r.path;
        for (int i = 0; i < filler.length; i++) filler[i] = (byte) mark.charAt(i % mark.length());
        int32(out, 8 + filler.length);
        out.write("mdat".getBytes(StandardCharsets.US_ASCII));
        out.write(filler);
        return Reply.bytes("video/mp4", out.toByteArray());
    }

    // ---- APKs: /apk/<package>.apk, a small zip named for the app

    static String apkUrl(String packageName) {
        return "http://download.media-hub.example/apk/" + packageName + ".apk";
    }

    static byte[] apk(String packageName, int versionCode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        ZipEntry e = new ZipEntry("AndroidManifest.xml");
        e.setTime(0);
        zip.putNextEntry(e);
        // The manifest is written as plain-text XML and the archive has no code and no signature.
        // Android installs an APK only with a compiled binary manifest and a signature, so this
        // file is good for download, size and md5 checks but cannot be installed.
        zip.write(("<manifest package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\"/>\n")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // a stored filler entry, so the file is a few KB as a download test needs
        byte[] filler = new byte[4096];
        for (int i = 0; i < filler.length; i++) filler[i] = (byte) (packageName.charAt(i % packageName.length()) + i);
        ZipEntry f = new ZipEntry("assets/filler.bin");
        f.setTime(0);
        f.setMethod(ZipEntry.STORED);
        f.setSize(filler.length);
        CRC32 crc = new CRC32();
        crc.update(filler);
        f.setCrc(crc.getValue());
        zip.putNextEntry(f);
        zip.write(filler);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    int versionOf(String packageName) {
        for (Object o : c.array("apps")) {
            JSONObject a = (JSONObject) o;
            if (packageName.equals(a.getString("package_name"))) return a.getIntValue("version_code");
        }
        JSONObject v = c.object("version");
        return packageName.equals(v.getString("package_name")) ? v.getIntValue("version_code") : -1;
    }

    private Reply apk(Req r) throws IOException {
        int version = versionOf(r.groups[0]);
        if (version < 0) return Reply.notFound(r.path);
        return Reply.bytes("application/vnd.android.package-archive", apk(r.groups[0], version));
    }

    /** GET /apps/<id>.apk: the APK of the app with that id. */
    private Reply appApk(Req r) throws IOException {
        for (Object o : c.array("apps")) {
            JSONObject a = (JSONObject) o;
            if (String.valueOf(a.getIntValue("id")).equals(r.groups[0])) {
                return Reply.bytes("application/vnd.android.package-archive", apk(a.getString("package_name"), a.getIntValue("version_code")));
            }
        }
        return Reply.notFound(r.path);
    }

    // ---- web pages (feedback, pay): a plain page naming what it is

    private Reply page(Req r) {
        c.remember("page " + r.path + " " + r.params);
        String title = r.path.contains("feedback") ? "Feedback" : r.path.contains("pay") ? "Payment" : "Page";
        String body = r.path.contains("pay") ? "<p>Payment is not available here; the order stays unpaid.</p>"
                : "<form method=\"post\"><textarea name=\"content\"></textarea><button>Send</button></form>";
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }
}
