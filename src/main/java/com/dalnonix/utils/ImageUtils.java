/*
 * Static bitmap helpers used by the views. colorDrawable rasterizes a drawable through
 * getBitmapFromDrawable and tints a copy, while getSquare, getCorrection and resize each cut or
 * scale a Bitmap into a new one through Bitmap.createBitmap; none of them keeps state.
 */
package com.dalnonix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 *
 * Image Utils
 */
public class ImageUtils {

    /**
     * Colorize drawable
     *
     * @param color
     * @return drawable
     */
    public static Drawable colorDrawable(Resources resources, Drawable drawable, int color){

        if(drawable == null) {
            return null;
        }

        // The copy is mutable and the tint is a MULTIPLY filter on the new drawable, so white
        // pixels take the color and black stays black; an earlier result passed back in is tinted
        // afresh, because getBitmap returns pixels without the filter.
        Bitmap original = ImageUtils.getBitmapFromDrawable(drawable);
        Bitmap mutable  = original.copy(original.getConfig(), true);

        Drawable colored = new BitmapDrawable(resources, mutable);
        colored.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        return colored;
    }

    /**
     * Get bitmap from drawable
     *
     * @param drawable
     * @return bitmap
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {

        if(drawable == null) {
            return null;
        }
        else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Other drawables are rendered at their intrinsic size; one reporting a width or height of
        // 0 or -1, such as a plain color, makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * From bitmap to drawable
     *
     * @param context
     * @param bitmap
     * @return drawable
     */
    public static Drawable getDrawableFromBitmap (Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Get square bitmap
     *
     * @param image
     * @return drawable
     */
    public static Bitmap getSquare(Bitmap image) {

        int width  = image.getWidth();
        int height = image.getHeight();
        // Keeps the centered square of the shorter side: 300x200 gives cut 100 and keeps x 50..249
        // at full height, 200x300 keeps y 50..249, and a square image is kept whole.
        int cut    = (width > height) ? (width - height) : (height - width);

        Bitmap bitmapSquare = (width > height) ? Bitmap.createBitmap(image,
                cut / 2, 0, height, height) : Bitmap.createBitmap(image, 0, cut / 2, width, width);

        return bitmapSquare;
    }

    /**
     * Crops a border of 1% of the width from the left and top edges.
     */
    public static Bitmap getCorrection (Bitmap image) {

        int width  = image.getWidth();
        int height = image.getHeight();
        // One percent of the width is cut from the left and top only: a 200x200 image gives corr 2
        // and a 198x198 result from (2,2); under 100 pixels wide, corr is 0.
        int corr   = (int) (0.01 * width);

        return Bitmap.createBitmap(image, corr, corr, width - corr, height - corr);
    }

    /**
     * Resize bitmap
     *
     * @param image
     * @param newWidth
     * @param newHeight
     *
     * @return resized
     */
    public static Bitmap resize(Bitmap image, int newWidth, int newHeight) {

        int width    = image.getWidth();
        int height   = image.getHeight();
        // The axes scale separately, so the aspect ratio is not kept: 400x200 to 100x100 gives
        // scaleW 0.25 and scaleH 0.5.
        float scaleW = (float) newWidth  / width;
        float scaleH = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }
}
