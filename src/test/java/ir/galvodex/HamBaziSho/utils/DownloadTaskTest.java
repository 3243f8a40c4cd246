/*
 * Tests of DownloadTask, which saves a URL's body into the HambaziSho folder of external storage.
 * It reports through the static listener from setListeners: onProgress gets the percent as text,
 * and onComplete gets the saved name. The first test uploads a 180000-byte picture and downloads
 * it back, expecting rising percents that end at 100. The second uses a chunked answer with no
 * Content-Length, then a missing file, which still completes but must leave no file.
 */
package ir.galvodex.HamBaziSho.utils;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.server.StandInData;
import ir.galvodex.HamBaziSho.server.StandInServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadTaskTest extends AppTestBase {

    /** Registers listeners that gather the told percents and completed file names. */
    private static void listen(List<Integer> percents, List<String> completed) {
        DownloadTask.setListeners(new DownloadListener() {
            @Override
            public void onProgress(String str) {
                percents.add(Integer.valueOf(str));
            }

            @Override
            public void onComplete(String str) {
                completed.add(str);
            }
        });
    }

    @Test
    public void reportsRisingPercentAndCompletesWithTheSavedFile() throws Exception {
        byte[] big = new byte[180000];
        // Uploading through the app's own ApiService makes the demo user's picture a 180000-byte
        // file on the server, large enough for several progress reports.
        ApiClient.getRetrofit().create(ApiService.class).updateProfilePic(
                MultipartBody.Part.createFormData("pic", "big.png", RequestBody.create(MediaType.parse("image/png"), big)),
                Collections.singletonMap("api_token", StandInData.DEMO_TOKEN),
                Collections.singletonMap("APP_KEY", StandInServer.APP_KEY)).execute();
        // The test thread polls these lists in waitFor while the listener adds to them.
        List<Integer> percents = new CopyOnWriteArrayList<>();
        List<String> completed = new CopyOnWriteArrayList<>();
        listen(percents, completed);
        new DownloadTask(RuntimeEnvironment.getApplication())
                .execute(AppHelper.adminBaseUrl + server.userByToken(StandInData.DEMO_TOKEN).pic);
        waitFor(() -> !completed.isEmpty());

        // At least four reports that never fall: the first at most 27, the second-to-last from 72
        // to 99 and the last exactly 100. Progress must therefore be told along the way, not only
        // at the end.
        int n = percents.size();
        assertTrue(n >= 4);
        for (int i = 1; i < n; i++) {
            assertTrue(percents.get(i) >= percents.get(i - 1));
        }
        assertTrue(percents.get(0) <= 27);
        assertTrue(percents.get(n - 2) >= 72 && percents.get(n - 2) < 100);
        assertEquals(100, (int) percents.get(n - 1));
        // onComplete names the file under HambaziSho, and the saved file must be as long as the
        // upload.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "HambaziSho"), completed.get(0));
        assertEquals(big.length, saved.length());
    }

    @Test
    public void completesWithoutAContentLengthAndReportsAFailureWithNoFileLeft() throws Exception {
        List<Integer> percents = new CopyOnWriteArrayList<>();
        List<String> completed = new CopyOnWriteArrayList<>();
        listen(percents, completed);
        File folder = new File(Environment.getExternalStorageDirectory(), "HambaziSho");
        byte[] body = new byte[120000];
        // Length 0 makes the answer chunked, with no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chunked.start();
        try {
            new DownloadTask(RuntimeEnvironment.getApplication())
                    .execute("http://127.0.0.1:" + chunked.getAddress().getPort() + "/scenario.png");
            waitFor(() -> !completed.isEmpty());
        } finally {
            chunked.stop(0);
        }
        // Without a length the percents must still stay within 0 to 100 and end at 100.
        for (int percent : percents) {
            assertTrue(percent >= 0 && percent <= 100);
        }
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertEquals(body.length, new File(folder, completed.get(0)).length());

        // Cleared so that the next waitFor sees only the failing download's completion.
        completed.clear();
        new DownloadTask(RuntimeEnvironment.getApplication())
                .execute(AppHelper.adminBaseUrl + "uploads/scenarios/missing.png");
        waitFor(() -> !completed.isEmpty());
        // The missing file still ends in onComplete, but no file of that name may remain.
        assertFalse(new File(folder, completed.get(0)).exists());
    }
}
