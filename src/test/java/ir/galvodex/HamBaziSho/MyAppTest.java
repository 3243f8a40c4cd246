/*
 * Checks that starting the application alone creates the Download/CompressedVideo and
 * Download/Temp folders in external storage, since the test builds no activity.
 */
package ir.galvodex.HamBaziSho;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertTrue;

public class MyAppTest extends AppTestBase {

    @Test
    public void startCreatesAppFolders() {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Download/CompressedVideo").isDirectory());
        assertTrue(new File(root, "Download/Temp").isDirectory());
    }
}
