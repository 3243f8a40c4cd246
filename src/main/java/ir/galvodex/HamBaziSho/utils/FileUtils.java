/*
 * Helpers for the Download folder on external storage. createAppDirectories makes Download and its
 * CompressedVideo and Temp subfolders. copyUriToFile streams a content Uri into Download/Temp, and
 * getCompressedVideoPath only builds a path string inside CompressedVideo. The copy opens its
 * output inside Temp, so the folders should exist before it runs.
 */
package ir.galvodex.HamBaziSho.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Copies in 1 KB chunks and overwrites any file with the same name, because append is false.
     * An IOException is logged and not thrown. The File is returned if it was built before the
     * failure, and null is returned if opening the Uri failed.
     */
    public static File copyUriToFile(String fileName, Context context, Uri uri) {
        InputStream inputStream = null;
        FileOutputStream out = null;
        File file = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download/Temp/", fileName);
            out = new FileOutputStream(file, false);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            Log.e("FileUtils", "", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                }
            }
        }
        return file;

    }

    /**
     * Only joins strings. It neither creates the folder nor checks that the file exists.
     */
    public static String getCompressedVideoPath(String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + "/Download/CompressedVideo/" + fileName;
    }

    /**
     * mkdirs returns false for a folder that already exists and throws nothing, so calling this
     * again is harmless.
     */
    public static void createAppDirectories() {
        File directory = new File(Environment
                .getExternalStorageDirectory(), File.separator + "Download");
        directory.mkdirs();
        directory = new File(Environment
                .getExternalStorageDirectory(), File.separator + "Download/CompressedVideo/");
        directory.mkdirs();
        directory = new File(Environment
                .getExternalStorageDirectory(), File.separator + "Download/Temp/");
        directory.mkdirs();
    }

}
