/*
 * Renders text as a QR code bitmap using ZXing. A Builder holds size, colors and margin, and build
 * hands the Builder itself to the encoder. encode asks MultiFormatWriter for a BitMatrix with a
 * character-set hint and an optional margin hint. It then paints set modules in the foreground
 * color and the others in the background color into an ARGB_8888 bitmap. Empty text throws
 * IllegalArgumentException; a failure inside ZXing is logged and returns null.
 */
package com.sysato.tv.tvsdk.message;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    
    /**
     * Log lines are tagged with the simple name of ZXing's aztec Decoder class, not this class.
     */
    public static final String logTag = Decoder.class.getSimpleName();
    
    private final MultiFormatWriter writer;
    private final Builder options;
    
    private QRCodeEncoder(Builder options) {
        this.options = options;
        this.writer = new MultiFormatWriter();
    }
    
    /**
     * Uses the Builder's width and height, which stay 0 unless their setters were called.
     */
    public Bitmap encode(String text) {
        return encode(text, options.width, options.height);
    }
    
    public Bitmap encode(String text, int width, int height) {
        if (TextUtils.isEmpty(text))
            throw new IllegalArgumentException("QRCode encode content CANNOT be empty");
        long startTime = System.currentTimeMillis();
        EncodeHintType hintType = EncodeHintType.CHARACTER_SET;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(hintType, options.charset);
        // The default margin of -1 leaves the hint out, so ZXing's own quiet-zone default applies.
        if (options.margin >= 0) {
            hints.put(EncodeHintType.MARGIN, options.margin);
        }
        BitMatrix matrix = null;
        // Any exception from the writer, not only WriterException, is logged and turned into a
        // null result.
        try {
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (Exception e) {
            Log.w(logTag, e);
            return null;
        }
        // The matrix size can differ from the requested one, so the pixel buffer and bitmap are
        // sized from the matrix.
        width = matrix.getWidth();
        height = matrix.getHeight();
        int[] pixels = new int[width * height];
        int offset;
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 200, module (3, 2) lands at index 2 * 200 +
            // 3 = 403.
            offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? options.color : options.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        long endTime = System.currentTimeMillis();
        Log.d(logTag, "QRCode encode in " + (endTime - startTime) + "ms");
        return bitmap;
    }
    
    /**
     * Defaults are black on white, UTF-8 and margin -1. charset has no setter, so it always stays
     * UTF-8.
     */
    public static class Builder {
        
        private int color;
        private int backgroundColor;
        private int width;
        private int height;
        private String charset;
        private int margin;
        
        public Builder() {
            backgroundColor = Color.WHITE;
            color = Color.BLACK;
            charset = "UTF-8";
            margin = -1;
        }
        
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
        
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }
        
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }
        
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }
        
        /**
         * The encoder keeps this Builder rather than a copy, so setter calls made after build
         * still change later encode calls.
         */
        public QRCodeEncoder build() {
            return new QRCodeEncoder(this);
        }
        
    }
    
}
