/*
 * Stand-in for the app's video compressor (a MediaCodec transcoder), written from its caller in
 * IAlsoActingActivity. Transcoding needs the device's codecs, so this stand-in writes the picked
 * video unchanged to the compressed-video path.
 */
package ir.galvodex.HamBaziSho.utils.video;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.utils.FileUtils;

public class MediaController {

    private static volatile MediaController instance;

    public static MediaController getInstance() {
        MediaController localInstance = instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    /**
     * Copies the file at path to FileUtils.getCompressedVideoPath(AppHelper.videoFileName).
     * Returns false when the copy fails.
     */
    public boolean compressVideo(String path) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(FileUtils.getCompressedVideoPath(AppHelper.videoFileName), false)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e("MediaController", "", e);
            return false;
        }
    }
}
