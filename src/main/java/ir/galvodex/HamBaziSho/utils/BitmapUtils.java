/*
 * Turns raw image bytes into a bitmap scaled down for display, and rotates a bitmap by a given
 * angle; the two helpers are independent and keep no state.
 */
package ir.galvodex.HamBaziSho.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * Decodes at the largest power-of-two reduction that still leaves the bitmap at least
     * reqWidth x reqHeight. Returns null if the bytes are not an image.
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int inSampleSize = 1;
        // Doubles while the next halving still meets both minimums. A 4000x3000 image with
        // 1000x750 requested stops at 4, giving 1000x750. If the bytes are not an image, the sizes
        // stay unset and the loop never runs.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        // The second pass decodes the pixels at the chosen factor.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns the bitmap itself when degrees is 0, otherwise a rotated copy.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels; angles other than right angles produce a larger
        // bitmap to hold the turned corners.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
