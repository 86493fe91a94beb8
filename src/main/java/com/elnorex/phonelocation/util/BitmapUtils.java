package com.elnorex.phonelocation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** Decodes an image file; with compress, scaled down by powers of two until its longer side is at most 1024 px. */
    public static Bitmap getBitmap(String path, boolean compress) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (compress) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longer / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
