package com.vc.utils.graphics.bitmap;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The largest power of two that, as inSampleSize, still leaves the decoded image at least
     * width x height. The options must hold the bounds (outWidth, outHeight) of the image.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / sampleSize >= width && halfHeight / sampleSize >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
