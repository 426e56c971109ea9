/*
 * Decodes an image file downscaled by a power-of-two sample size, so a large picture is loaded at
 * reduced size without decoding it in full first.
 */
package com.peltator.alertapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Decodes the image file, halving its size until it fits in the given size.
     */
    public static Bitmap getResizedBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 4000x3000 into 1000x1000 tries 1, then 2 (2000x1500), then 4 (1000x750) and
        // stops at 4.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
