package ir.galvodex.HamBaziSho.utils;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
import static org.junit.Assert.assertTrue;

public class DownloadTaskTest extends AppTestBase {

    @Test
    public void reportsRisingPercentAndCompletesWithTheSavedFile() throws Exception {
        byte[] big = new byte[180000];
        ApiClient.getRetrofit().create(ApiService.class).updateProfilePic(
                MultipartBody.Part.createFormData("pic", "big.png", RequestBody.create(MediaType.parse("image/png"), big)),
                Collections.singletonMap("api_token", StandInData.DEMO_TOKEN),
                Collections.singletonMap("APP_KEY", StandInServer.APP_KEY)).execute();
        List<Integer> percents = new CopyOnWriteArrayList<>();
        List<String> completed = new CopyOnWriteArrayList<>();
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
        new DownloadTask(RuntimeEnvironment.getApplication())
                .execute(AppHelper.adminBaseUrl + server.userByToken(StandInData.DEMO_TOKEN).pic);
        waitFor(() -> !completed.isEmpty());

        int n = percents.size();
        assertTrue(n >= 4);
        for (int i = 1; i < n; i++) {
            assertTrue(percents.get(i) >= percents.get(i - 1));
        }
        assertTrue(percents.get(0) <= 27);
        assertTrue(percents.get(n - 2) >= 72 && percents.get(n - 2) < 100);
        assertEquals(100, (int) percents.get(n - 1));
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "HambaziSho"), completed.get(0));
        assertEquals(big.length, saved.length());
    }
}
