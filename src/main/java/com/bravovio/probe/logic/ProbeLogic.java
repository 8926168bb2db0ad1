/*
 * Names a media container from its leading bytes and derives a duration in seconds from them. Both
 * probes load bytes through read: a small local file whole, the head of a large one (or its moov
 * box alone for an MP4), or the first PROBE_BYTES of an http or https url sent with the given
 * headers. containerOf picks the name, and probeDuration hands the bytes to that container's
 * parser. A duration that is not positive, including the -1 of failure, becomes null info. The
 * enabled flag is set only by init and read by isEnabled; the probes do not consult it.
 */
package com.bravovio.probe.logic;

import android.content.Context;

import com.bravovio.probe.VideoDuration;
import com.bravovio.probe.VideoFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Reads the container and the duration of a media file or url from its bytes: HLS playlists
 * (sum of #EXTINF), MP4 (the mvhd box) and FLV (onMetaData "duration"); MPEG-TS is recognised
 * by its sync bytes but has no duration here. A url is read up to its first PROBE_BYTES.
 */
public class ProbeLogic {
	/**
	 * 1 << 20 = 1048576 bytes. It caps what a url yields and is the size above which a local file
	 * goes through readMp4Head.
	 */
	private static final int PROBE_BYTES = 1 << 20;
	private static boolean enabled = false;

	public static void init(Context context) {
		enabled = true;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static VideoFormat probeFormat(String url, Map<String, String> headers) {
		byte[] head = read(url, headers);
		String name = head == null ? null : containerOf(head);
		return new VideoFormat(name == null ? null : new VideoFormat.Container(name));
	}

	/** The duration of a local file. */
	public static VideoDuration probeDuration(String path) {
		return probeDuration(path, null);
	}

	public static VideoDuration probeDuration(String url, Map<String, String> headers) {
		byte[] data = read(url, headers);
		// Stays -1 for an unreadable source, for mpegts and for an unknown container, so these all
		// give null info.
		double seconds = -1;
		if (data != null) {
			String container = containerOf(data);
			if ("hls".equals(container)) {
				seconds = hlsDuration(data);
			} else if ("mp4".equals(container)) {
				seconds = mp4Duration(data);
			} else if ("flv".equals(container)) {
				seconds = flvDuration(data);
			}
		}
		return new VideoDuration(seconds > 0 ? new VideoDuration.Info(seconds) : null);
	}

	static String containerOf(byte[] d) {
		if (startsWith(d, 0, "#EXTM3U")) {
			return "hls";
		}
		// A box starts with a 4-byte size followed by its 4-byte type, so an MP4 shows a known
		// top-level type at offset 4.
		if (d.length >= 8 && (startsWith(d, 4, "ftyp") || startsWith(d, 4, "moov") || startsWith(d, 4, "mdat"))) {
			return "mp4";
		}
		if (startsWith(d, 0, "FLV")) {
			return "flv";
		}
		// A transport stream is a run of 188-byte packets, each opening with 0x47. Bytes 0 and 188
		// are checked, so more than 188 bytes are needed.
		if (d.length > 188 && d[0] == 0x47 && d[188] == 0x47) {
			return "mpegts";
		}
		return null;
	}

	private static double hlsDuration(byte[] data) {
		double total = 0;
		// Decodes with the platform default charset and splits on newlines; trim also removes the
		// carriage return of CRLF lines.
		for (String line : new String(data).split("\n")) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				// Drops the 8 characters of "#EXTINF:" and parses up to the first comma. For
				// example, "#EXTINF:9.976,title" adds 9.976; a value that doesn't parse adds
				// nothing.
				String value = line.substring(8);
				int comma = value.indexOf(',');
				try {
					total += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
				} catch (NumberFormatException ignored) {
				}
			}
		}
		return total;
	}

	/** Walks the top-level boxes to moov, then reads mvhd's timescale and duration. */
	private static double mp4Duration(byte[] d) {
		int pos = 0;
		// Each size is big-endian and counts the box's own 8-byte header, so adding it moves to
		// the next sibling box.
		while (pos + 8 <= d.length) {
			long size = u32(d, pos);
			if (startsWith(d, pos + 4, "moov")) {
				// The child scan ends at moov's end, or at the data's end when moov is cut off.
				int end = (int) Math.min(d.length, pos + size);
				for (int p = pos + 8; p + 8 <= end; ) {
					long boxSize = u32(d, p);
					// After the size and type, mvhd has a version byte at p+8 and three flag
					// bytes. Version 0 keeps 32-bit times, which puts the timescale at p+20 and
					// the duration at p+24.
					if (startsWith(d, p + 4, "mvhd") && p + 32 <= d.length) {
						int version = d[p + 8];
						// Version 1 widens the times and the duration to 64 bits, which moves the
						// timescale to p+28. For example, timescale 1000 and duration 90500 give
						// 90.5 seconds.
						if (version == 1 && p + 44 <= d.length) {
							long timescale = u32(d, p + 28);
							long duration = (u32(d, p + 32) << 32) | u32(d, p + 36);
							return timescale > 0 ? (double) duration / timescale : -1;
						}
						long timescale = u32(d, p + 20);
						long duration = u32(d, p + 24);
						return timescale > 0 ? (double) duration / timescale : -1;
					}
					// A child size below 8 would not step past its own header, so the scan stops
					// instead of looping.
					if (boxSize < 8) {
						break;
					}
					p += boxSize;
				}
				return -1;
			}
			// Size 1 means a 64-bit size follows the type field.
			if (size == 1 && pos + 16 <= d.length) {
				size = (u32(d, pos + 8) << 32) | u32(d, pos + 12);
			}
			// Size 0 and other sizes under 8 end the walk, as does a size that would push pos past
			// the int range.
			if (size < 8 || pos + size > Integer.MAX_VALUE) {
				return -1;
			}
			pos += size;
		}
		return -1;
	}

	/** The AMF number after the string "duration" in the onMetaData tag. */
	private static double flvDuration(byte[] d) {
		byte[] key = "duration".getBytes();
		// Only the first 4096 offsets are searched. The bound also keeps the key's type marker and
		// its 8 value bytes inside the array.
		for (int i = 0; i + key.length + 9 <= d.length && i < 4096; i++) {
			// Marker 0 means an AMF number: an 8-byte big-endian IEEE double.
			if (startsWith(d, i, "duration") && d[i + key.length] == 0) {
				long bits = 0;
				for (int k = 1; k <= 8; k++) {
					bits = (bits << 8) | (d[i + key.length + k] & 0xff);
				}
				return Double.longBitsToDouble(bits);
			}
		}
		return -1;
	}

	private static long u32(byte[] d, int p) {
		// The top byte is widened to long before the shift, so values above 0x7fffffff stay
		// positive.
		return ((long) (d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
	}

	private static boolean startsWith(byte[] d, int offset, String text) {
		// Compares each byte to a char, so the text must be ASCII. An offset out of range gives
		// false instead of throwing.
		if (offset < 0 || offset + text.length() > d.length) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (d[offset + i] != text.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/** A whole local file, or the first PROBE_BYTES of a url; null when unreadable. */
	private static byte[] read(String url, Map<String, String> headers) {
		if (url == null) {
			return null;
		}
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (headers != null) {
					for (Map.Entry<String, String> e : headers.entrySet()) {
						conn.setRequestProperty(e.getKey(), e.getValue().trim());
					}
				}
				// Any status outside 200..299 counts as unreadable.
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				File file = new File(url.startsWith("file://") ? url.substring(7) : url);
				if (!file.isFile()) {
					return null;
				}
				if (file.length() > PROBE_BYTES) {
					return readMp4Head(file);
				}
				in = new FileInputStream(file);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Stops once at least PROBE_BYTES are buffered, so the result can pass it by up to one
			// 8192-byte read.
			while (out.size() < PROBE_BYTES && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The head of a large local file; for an MP4 whose moov box lies after the media data, the
	 * moov box is read from where it lies and returned alone.
	 */
	private static byte[] readMp4Head(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			byte[] head = new byte[PROBE_BYTES];
			// read only calls this for files longer than PROBE_BYTES, so readFully fills the head
			// without reaching the end.
			raf.readFully(head);
			if (!"mp4".equals(containerOf(head))) {
				return head;
			}
			// Walks the top-level box headers on disk by seeking, reading 8 bytes per box (16 for
			// a 64-bit size) and skipping the media data.
			long pos = 0;
			byte[] boxHeader = new byte[16];
			while (pos + 8 <= raf.length()) {
				raf.seek(pos);
				raf.readFully(boxHeader, 0, 8);
				long size = u32(boxHeader, 0);
				if (size == 1) {
					raf.readFully(boxHeader, 8, 8);
					size = (u32(boxHeader, 8) << 32) | u32(boxHeader, 12);
				}
				if (startsWith(boxHeader, 4, "moov")) {
					// Read from the box's own start so that containerOf and mp4Duration find
					// "moov" at offset 4. A larger box is cut to PROBE_BYTES.
					byte[] moov = new byte[(int) Math.min(size, PROBE_BYTES)];
					raf.seek(pos);
					raf.readFully(moov);
					return moov;
				}
				// Sizes under 8, including 0, stop the walk, and the plain head is returned.
				if (size < 8) {
					break;
				}
				pos += size;
			}
			return head;
		} finally {
			raf.close();
		}
	}
}
