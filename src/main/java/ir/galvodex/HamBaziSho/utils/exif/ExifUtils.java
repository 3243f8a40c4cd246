/*
 * Turns the EXIF orientation tag of a picture file into a clockwise angle in degrees.
 * ExifInterface reads the header from the file's absolute path, and a failed read surfaces as the
 * IOException the method declares.
 */
package ir.galvodex.HamBaziSho.utils.exif;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {
    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the picture's EXIF orientation
     * asks for. A picture without the tag gives 0.
     */
    public static int getOrientation(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the three pure rotations are mapped. Flipped and transposed orientations,
        // ORIENTATION_NORMAL and the missing-tag default all fall through to 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
