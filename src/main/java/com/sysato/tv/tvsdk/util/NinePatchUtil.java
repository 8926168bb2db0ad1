package com.sysato.tv.tvsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchUtil {
	
	
	/**
	 * Little-endian read of 4 bytes starting at byteOffset, the inverse of putInt.
	 */
	private static int readInt(byte[] buffer, int byteOffset) {
	    return   ((buffer[byteOffset + 0] & 0xFF) << 0) |
	            ((buffer[byteOffset + 1] & 0xFF) << 8) |
	            ((buffer[byteOffset + 2] & 0xFF) << 16) |
	            ((buffer[byteOffset + 3] & 0xFF) << 24);
	}

	/**
	 * Expects an image with a 1px marker border and at least 3px on each side. When the chunk is
	 * valid, the border is cut off and the chunk is attached. Null if the field cannot be set.
	 */
	public static Bitmap decodeNinePatch(InputStream is) throws IOException {
	    Bitmap ret = BitmapFactory.decodeStream(is);
	    // The chunk must be built before cropping because it reads the border pixels.
	    byte[] chunk = createChunk(ret);
	    if (NinePatch.isNinePatchChunk(chunk)) {
	        try {
	            Bitmap cropped = Bitmap.createBitmap(ret, 1, 1, ret.getWidth() - 2,
	                    ret.getHeight() - 2);
	            // The uncropped bitmap is recycled before reflection, so a null result leaves no
	            // usable bitmap.
	            ret.recycle();
	            ret = cropped;
	            Field f = ret.getClass().getDeclaredField("mNinePatchChunk");
	            f.setAccessible(true);
	            f.set(ret, chunk);
	        } catch (NoSuchFieldException e) {
	            ret = null;
	        } catch (IllegalAccessException e) {
	            ret = null;
	        }
	    }
	    return ret;
	}


	/**
	 * Computes the padding along the horizontal x axis (left & right) and the
	 * vertical y axis (top & bottom).
	 * 
	 * @param bitmap
	 *            the original 'special' nine patch bitmap
	 * @param chunk
	 *            the 9 patch chunk describing the special nine patch bitmap
	 */
	private static void computePadding(Bitmap bitmap, byte[] chunk) {
	    // Reads the bottom row and right column without their corner pixels. A side with no black
	    // pixel keeps padding 0.
	    int[] pixels = new int[bitmap.getWidth() - 2];

	    // compute padding along the x axis
	    bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1,
	            pixels.length, 1);

	    int paddingLeft = 0;
	    int paddingRight = 0;

	    // detect left padding
	    for (int x = 0; x < pixels.length; ++x) {
	        if (Color.BLACK == pixels[x]) {
	            // E.g. black first appears at index 3 of the row, giving left padding 3.
	            paddingLeft = x;
	            break;
	        }
	    }
	    // detect right padding
	    for (int x = pixels.length - 1; x >= 0; --x) {
	        if (Color.BLACK == pixels[x]) {
	            paddingRight = pixels.length - x - 1;
	            break;
	        }
	    }
	    // Header offsets 12, 16, 20 and 24 hold left, right, top and bottom; getPadding reads the
	    // same offsets.
	    putInt(chunk, 12, paddingLeft);
	    putInt(chunk, 16, paddingRight);

	    // compute padding along the y axis
	    pixels = new int[bitmap.getHeight() - 2];
	    bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 1, 1,
	            pixels.length);

	    int paddingTop = 0;
	    int paddingBottom = 0;

	    // detect top padding
	    for (int y = 0; y < pixels.length; ++y) {
	        if (Color.BLACK == pixels[y]) {
	            paddingTop = y;
	            break;
	        }
	    }
	    // detect bottom padding
	    for (int y = pixels.length - 1; y >= 0; --y) {
	        if (Color.BLACK == pixels[y]) {
	            paddingBottom = pixels.length - y - 1;
	            break;
	        }
	    }
	    putInt(chunk, 20, paddingTop);
	    putInt(chunk, 24, paddingBottom);
	}

	/**
	 * Write an integer value on 4 bytes
	 * 
	 * @param os
	 *            the output stream to write to
	 * @param value
	 *            the value to write
	 */
	private static void writeInt(OutputStream os, int value)
	        throws IOException {
	    // Little-endian, the same byte order putInt and readInt use.
	    os.write((value >> 0) & 0xFF);
	    os.write((value >> 8) & 0xFF);
	    os.write((value >> 16) & 0xFF);
	    os.write((value >> 24) & 0xFF);
	}

	/**
	 * Write an integer value on 4 bytes
	 * 
	 * @param os
	 *            the byte array to write in
	 * @param byteOffset
	 *            The position of the first byte to write to
	 * @param value
	 *            the value to write
	 */
	private static void putInt(byte[] os, int byteOffset, int value) {
	    os[byteOffset + 0] = (byte) (value >> 0);
	    os[byteOffset + 1] = (byte) (value >> 8);
	    os[byteOffset + 2] = (byte) (value >> 16);
	    os[byteOffset + 3] = (byte) (value >> 24);
	}

	/**
	 * Reads the NinePatchChunk padding, i.e the 'safe' drawing area for the contents.
	 * 
	 * @param chunk
	 * 		the chunk to get padding for
	 * @param paddingOut
	 * 		the <code>Rect</code> that receives the padding
	 */
	public static void getPadding(byte[] chunk, Rect paddingOut) {
		paddingOut.left = readInt(chunk, 12);
		paddingOut.right = readInt(chunk, 16);
		paddingOut.top = readInt(chunk, 20);
		paddingOut.bottom = readInt(chunk, 24);
	}

	/**
	 * Creates the new chunk to describe the special nine patch bitmap.
	 * 
	 * @param bitmap
	 *            the original 'special' nine patch bitmap
	 * @return the chunk describing the 'special' nine patch bitmap
	 * @throws IOException
	 */
	public static byte[] createChunk(Bitmap bitmap) throws IOException {
	    // Layout is a 32-byte header, then the X divs, the Y divs, and one int per region.
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    ByteArrayOutputStream os = new ByteArrayOutputStream();

	    // 32-byte chunk header, filled in once the divs are known
	    for(int i=0;i<32;++i) {
	        os.write(0);
	    }

	    // compute border info for the x axis
	    int[] pixels = new int[width - 2];
	    // Top row without its corners.
	    bitmap.getPixels(pixels, 0, width, 1, 0, width - 2, 1);
	    boolean firstX = pixels[0] == Color.BLACK;
	    boolean lastX = pixels[pixels.length - 1] == Color.BLACK;
	    int previous = 0;
	    int numX = 0;
	    // a div starts wherever the border color changes
	    for (int x = 0; x < pixels.length; x++) {
	        // previous starts at 0, so any colour change starts a new div. E.g. a 10px row black
	        // at 3..5 gives divs 3 and 6 and three regions.
	        if (previous != pixels[x]) {
	            numX++;
	            writeInt(os, x);
	            previous = pixels[x];
	        }
	    }
	    // Black running to the end closes the last stretch at pixels.length. E.g. black from 3 to
	    // 9 gives divs 3 and 10.
	    if (lastX) {
	        numX++;
	        writeInt(os, pixels.length);
	    }
	    // Divs plus one, less one per edge where a stretch touches it, since no region lies beyond
	    // that edge.
	    int numXRegions = numX + 1;
	    if (firstX) {
	        numXRegions--;
	    }
	    if (lastX) {
	        numXRegions--;
	    }

	    // compute border info for the y axis
	    pixels = new int[height - 2];
	    // Left column without its corners.
	    bitmap.getPixels(pixels, 0, 1, 0, 1, 1, height - 2);

	    boolean firstY = pixels[0] == Color.BLACK;
	    boolean lastY = pixels[pixels.length - 1] == Color.BLACK;
	    previous = 0;
	    int numY = 0;
	    for (int y = 0; y < pixels.length; y++) {
	        if (previous != pixels[y]) {
	            numY++;
	            writeInt(os, y);
	            previous = pixels[y];
	        }
	    }
	    if (lastY) {
	        numY++;
	        writeInt(os, pixels.length);
	    }
	    int numYRegions = numY + 1;
	    if (firstY) {
	        numYRegions--;
	    }
	    if (lastY) {
	        numYRegions--;
	    }

	    for (int i = 0; i < numXRegions*numYRegions; i++) {
	        // Every region gets the same colour value, 1.
	        writeInt(os, 0x00000001);
	    }

	    byte[] buffer = os.toByteArray();
	    buffer[0] = 1;
	    // Counts are stored in single bytes, so values above 255 wrap.
	    buffer[1] = (byte) numX;
	    buffer[2] = (byte) numY;
	    buffer[3] = (byte) (numYRegions*numXRegions);

	    // Runs after the buffer exists because it writes padding into bytes 12–27 of the header.
	    computePadding(bitmap, buffer);

	    return buffer;
	}
}
