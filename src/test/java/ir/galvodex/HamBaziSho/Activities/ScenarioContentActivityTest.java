/*
 * Tests the screen that shows a scenario from its scenario_pdf_url extra. The .pdf URL is handed
 * to an outside viewer with ACTION_VIEW, and the screen finishes without its loading dialog
 * showing. The .png page is shown in imgScenario behind a loading dialog. With storage permissions
 * granted, the download button writes the server's bytes for that path into a HambaziSho folder,
 * reports 100 progress and offers the file through a chooser.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScenarioContentActivityTest extends AppTestBase {

    private static ScenarioContentActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenarioContentActivity.class)
                .putExtra("scenario_pdf_url", AppHelper.scenarioBaseUrl + path);
        return Robolectric.buildActivity(ScenarioContentActivity.class, intent).setup().get();
    }

    @Test
    public void pdfGoesToAViewerAndPictureIsShownAndDownloaded() throws Exception {
        signIn();
        ScenarioContentActivity pdf = open("uploads/scenarios/11.pdf");
        assertTrue(pdf.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppHelper.scenarioBaseUrl + "uploads/scenarios/11.pdf", view.getDataString());

        String path = "uploads/scenarios/12-page.png";
        ScenarioContentActivity a = open(path);
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgScenario).getVisibility());
        // Read right after setup, the latest dialog is the one the image screen opened while
        // loading; its closing means the image request finished.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());

        // Permissions are granted before the click, and the download's progress dialog is a new
        // dialog, separate from the loading one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnDownload).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Both must hold together, the chooser started and the progress dialog closed, before
        // progress is checked at 100.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && !progress.isShowing());
        assertEquals(100, progress.getProgress());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", file.getType());
        // The shared file is typed application/pdf even though the served path is a png, and its
        // contents must equal the server's bytes for that path exactly.
        File saved = new File(file.getData().getPath());
        assertEquals("HambaziSho", saved.getParentFile().getName());
        assertArrayEquals(server.file(path).bytes, Files.readAllBytes(saved.toPath()));
        assertEquals("فیلمنامه دانلود شد", ShadowToast.getTextOfLatestToast());
    }
}
