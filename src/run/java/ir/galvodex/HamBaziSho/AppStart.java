/*
 * Drives the app in Robolectric from its launcher entry through each screen it opens by itself.
 * The main looper is paused, so device time passes only through run(). startServer runs once,
 * before the test, and sets the server system property. start then resolves the launcher activity
 * and hands its intent to follow. follow repeats start, wait, draw and read-next-intent until a
 * screen starts nothing. The counter shown numbers the pictures in the order the screens appear.
 */
package ir.galvodex.HamBaziSho;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import ir.galvodex.HamBaziSho.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app: starts the stand-in server, points the app at it, starts the
 * manifest's launcher activity with the real MyApp and follows each activity the app starts, as a
 * device would, printing each screen's name and writing a picture of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    /**
     * Relative to the working directory; start creates it before the first picture is written.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Raised before each picture, so the first screen is numbered 1.
     */
    private int shown;

    /** Runs the main looper for the given time, as the clock of a device would pass. */
    private static void run(long millis) throws InterruptedException {
        // Each slice sleeps real time as well as advancing the looper clock, so work on other
        // threads has wall time to finish. The loop goes in 50 ms steps and rounds up: run(2500)
        // is 50 slices, and run(120) would pass 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap refuses a zero width or
        // height, so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name joins the number and the activity's simple name; for example, the third
        // screen of class X is written as 3-X.png.
        File picture = new File(SCREENS, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + shown + ": " + activity.getClass().getSimpleName() + " -> " + picture.getPath());
    }

    /** Starts the activity the intent names and follows every activity it starts in turn. */
    private void follow(Intent intent) throws Exception {
        while (intent != null) {
            // The intent carries only a class name, so the class is loaded by reflection.
            // asSubclass throws at once if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so it is on its window before it is drawn.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Gives the new screen's delayed posts and background work 2.5 s of device time before
            // its picture is taken.
            run(2500);
            show(activity);
            // Only the first activity this screen started is followed. A screen that starts none
            // leaves next null, and that ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The intro screen waits for a tap, so without this branch the walk would end there.
            // The match goes by simple class name.
            if (next == null && screen.getSimpleName().equals("IntroSliderActivity")) {
                // A user who has seen the intro taps its skip button.
                activity.findViewById(R.id.btn_skip).performClick();
                // Half a second lets the click's handler start the next activity before it is
                // read.
                run(500);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Earlier activities are never destroyed; each screen gets its own controller and
            // stays alive.
            intent = next;
        }
    }

    private static StandInServer server;

    /** Runs before the application is created, so the app's URLs see the setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class, and start() stops it at the end of its run.
        server = StandInServer.start();
        System.setProperty("hambazisho.server", server.getBaseUrl());
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package filter keeps only this app's launcher entries. get(0) takes the first one
        // and throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0);
        // setClassName pins the intent to the resolved activity, so follow can read its component.
        follow(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        server.stop();
    }
}
