package ir.galvodex.HamBaziSho.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads strings[0] into a timestamped file under HambaziSho on external storage. It reports
 * through the static listeners from the background thread. When the download fails, the partial
 * file is deleted and onComplete still gets its name, so a listener finds no file there.
 */
public class DownloadTask extends AsyncTask<String, Integer, Void> {
    File outputFile;
    Context context;
    public static DownloadListener completeListener;
    public static DownloadListener progressListener;

    public DownloadTask(Context context) {
        this.context = context;
    }

    private void showDownloadedToast() {
        Toast.makeText(context, "فیلمنامه دانلود شد", Toast.LENGTH_LONG).show();
    }

    /**
     * One object fills both roles. The fields are static, so they are shared by every task and
     * must be set before execute.
     */
    public static void setListeners(DownloadListener listener) {
        completeListener = listener;
        progressListener = listener;
    }

    // percent = bytes read / file length * 100, or 0 while the length is unknown (-1)
    protected int calculatePercent(long bytesRead, long fileLength) {
        if (fileLength < 0) return 0;
        return (int) (((float) bytesRead / (float) fileLength) * 100);
    }

    @Override
    protected Void doInBackground(String... strings) {
        String directory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(directory, "HambaziSho");
        // mkdir makes only the last level; an existing folder is fine.
        folder.mkdir();

        // The name changes once per second. A second download in the same second reuses the file,
        // and FileOutputStream truncates it.
        String fileName = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf";

        outputFile = new File(folder, fileName);
        try {
            outputFile.createNewFile();
            URL url = new URL(strings[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.connect();
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(outputFile);

            // -1 when the server sends no length, as with chunked transfer.
            int filelength = c.getContentLength();
            long total = 0;
            byte[] buffer = new byte[50000];
            int len;
            while ((len = in.read(buffer)) > 0) {
                total += len;
                // writing buffer to file
                out.write(buffer, 0, len);
                // Fires once per read, and each read is at most 50000 bytes.
                progressListener.onProgress(String.valueOf(calculatePercent(total, filelength)));
            }
            // Without a length the end of the stream is the end of the file, so 100 is told here.
            if (filelength < 0) {
                filelength = (int) total;
                progressListener.onProgress("100");
            }

            // Reaches exactly 100 only when total equals the content length.
            if (calculatePercent(total, filelength) == 100) {
                completeListener.onComplete(outputFile.getName());
            }
            // Toast must run on the main thread. It is posted even when completion did not fire.
            new Handler(context.getMainLooper()).post(this::showDownloadedToast);
            out.close();
            in.close();
            c.disconnect();

        } catch (IOException e) {
            Log.d("jordan", "doInBackground: " + e.getMessage());
            outputFile.delete();
            completeListener.onComplete(outputFile.getName());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
