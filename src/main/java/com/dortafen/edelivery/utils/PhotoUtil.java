/*
 * Bitmap helpers for the app's photos and codes: round-trips through Base64 strings, QR code
 * rendering, choosing a decode sample size from the screen size, and shrinking large images. Every
 * method is static with no shared state. getSampleSizeForScreenDisplay reads only the file's
 * dimensions and returns a power of two, the kind of value BitmapFactory.Options.inSampleSize
 * takes.
 */
package com.dortafen.edelivery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

public class PhotoUtil {

    /**
     * The limit in pixels for the longer side in imageCompress.
     */
    private static final int MAX_COMPRESS_SIZE = 1024;

    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. NO_WRAP keeps the string on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap convertStringToBitmap(String string) {
        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image give
        // null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap genQRCodeFromString(int width, int height, String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Each module of the matrix becomes one black or white pixel.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The power of two that brings the photo down to about the screen's size
    public static int getSampleSizeForScreenDisplay(String path, Point screenSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are read into options. No pixels are decoded, and the call
        // itself returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (screenSize != null) {
            // Doubles the sample size while halving the image again would still cover the screen
            // on both sides. For example, a 4000x3000 photo on a 1000x700 screen goes 1, 2, 4 and
            // stops there, because 4000/8 = 500 is below 1000; it decodes to 1000x750. A null
            // screen size keeps 1.
            while (options.outWidth / (sampleSize * 2) >= screenSize.x && options.outHeight / (sampleSize * 2) >= screenSize.y) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    // Scales the bitmap down so that its longer side is at most MAX_COMPRESS_SIZE
    public static Bitmap imageCompress(Bitmap bitmap) {
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= MAX_COMPRESS_SIZE) {
            return bitmap;
        }
        // For example, 4000x3000 gives a scale of 0.256 and a 1024x768 result. An image already
        // within the limit is returned as the same object.
        float scale = (float) MAX_COMPRESS_SIZE / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
