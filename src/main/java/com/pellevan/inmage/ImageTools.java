/*
 * Loads images from a content Uri or a file path and transforms bitmaps already in memory by
 * scaling, cropping and rotating. Loading decodes with a power-of-two sample size picked from the
 * image bounds, then can shrink the result to fit a box. Both loaders read the bounds first and
 * decode second: the Uri loader through getInfo and a second stream, the path loader through two
 * decodeFile calls on one Options object. sampleSize keeps both sides at or above the box, and fit
 * then scales down with the aspect ratio kept, recycling the sampled bitmap it replaces.
 */
package com.pellevan.inmage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

public class ImageTools {

    /**
     * Pixel size of an encoded image, read by getInfo from its header without decoding the pixels.
     */
    public static class Info {
        public int width;
        public int height;
    }

    // Decodes the image, sampled down by a power of two (never below w x h) and then scaled to fit w x h; null if unreadable.
    public static Bitmap loadBitmap(Context context, Uri uri, int w, int h) {
        // Bounds come from their own stream, closed inside getInfo, so the decode below opens the
        // Uri again; a null Info means the Uri could not be opened or held no decodable image.
        Info info = getInfo(context, uri);
        if (info == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(info.width, info.height, w, h);
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // A failed decode gives null, which fit passes through unchanged.
            return fit(bitmap, w, h);
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeSilently(in);
        }
    }

    // w, h = -1: full size. fit: scale the sampled bitmap down to fit w x h (false: sampled only, at least w x h).
    public static Bitmap loadBitmap(String path, int w, int h, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass allocates no pixels; for an unreadable file outWidth is -1, so
        // sampleSize returns 1 and the second decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return fit ? fit(bitmap, w, h) : bitmap;
    }

    /**
     * Doubles the sample while halving both sides again, by integer division, still leaves them at
     * least w and h; w or h at or below zero means no sampling. Example: 400 x 200 into 100 x 100:
     * 200 >= 100 and 100 >= 100 give 2, then 50 < 100 stops, so a 200 x 100 decode that fit turns
     * into 100 x 50.
     */
    private static int sampleSize(int width, int height, int w, int h) {
        int sample = 1;
        if (w > 0 && h > 0) {
            while (width / (sample * 2) >= w && height / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Never enlarges: a null bitmap, no box, or a bitmap already inside the box comes back as is.
     * Otherwise the passed bitmap is recycled, so the caller must use only the returned one.
     */
    private static Bitmap fit(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0 || (bitmap.getWidth() <= w && bitmap.getHeight() <= h)) {
            return bitmap;
        }
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // Each side is kept at least one pixel, which matters for very thin images.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return result;
    }

    // Always a new w x h bitmap: CENTER_CROP covers it, any other type fits inside it.
    public static Bitmap scaleImage(Bitmap bitmap, int w, int h, ImageView.ScaleType type) {
        // The input is left untouched. Example: 200 x 100 into 100 x 100: CENTER_CROP takes scale
        // 1 and shifts x by -50, cutting the sides; otherwise scale 0.5 and a 25 pixel shift in y
        // leave transparent bands above and below.
        float sx = (float) w / bitmap.getWidth();
        float sy = (float) h / bitmap.getHeight();
        float scale = type == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // region: left/top/right/bottom as fractions (0..1) of the width and height.
    public static Bitmap cropImage(Bitmap bitmap, RectF region, boolean recycle) {
        // Edges are clamped so the rectangle always lies inside the bitmap and is at least 1 x 1,
        // even when right lies before left. Example: 8 x 4 with (0.25, 0.5, 0.75, 1) gives x 2, y
        // 2, width 6 - 2 = 4, height 4 - 2 = 2.
        int x = Math.min(Math.max(0, Math.round(region.left * bitmap.getWidth())), bitmap.getWidth() - 1);
        int y = Math.min(Math.max(0, Math.round(region.top * bitmap.getHeight())), bitmap.getHeight() - 1);
        int w = Math.min(Math.max(1, Math.round(region.right * bitmap.getWidth()) - x), bitmap.getWidth() - x);
        int h = Math.min(Math.max(1, Math.round(region.bottom * bitmap.getHeight()) - y), bitmap.getHeight() - y);
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, w, h);
        // createBitmap may hand back the source itself when the region is the whole bitmap, and
        // recycling it then would destroy the result.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    // Clockwise by degrees (90, 180, 270).
    public static Bitmap rotateImage(Bitmap bitmap, int degrees, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new size comes from the rotated bounds, so 90 or 270 swaps width and height.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Returns null when the Uri cannot be opened, the data is not an image (bounds at or below
     * zero), or any exception is thrown.
     */
    public static Info getInfo(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            Info info = new Info();
            info.width = options.outWidth;
            info.height = options.outHeight;
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
