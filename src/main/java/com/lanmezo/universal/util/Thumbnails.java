package com.lanmezo.universal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;

/**
 * Small bitmaps of image files.
 */
public final class Thumbnails {

    private Thumbnails() {
    }

    /**
     * The image scaled and centre-cropped to width x height, or null when the file is not a
     * readable image. The image is decoded at the smallest power-of-two reduction that still covers
     * the size, so a large photo is never decoded in full.
     */
    public static Bitmap create(File file, int width, int height) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * For example a 4000x3000 image for 128x128 gives 16 (250x187).
     */
    static int sampleSize(int imageWidth, int imageHeight, int width, int height) {
        int sampleSize = 1;
        while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
