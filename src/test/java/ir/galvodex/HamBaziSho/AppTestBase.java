/*
 * Shared base for the app's Robolectric tests. One test HTTP server runs for the whole JVM run and
 * is reset to its seed before every test. It adds helpers for signing in, advancing the main
 * looper and polling. Network answers need real time, so waitFor and settle alternate running the
 * looper with short real sleeps, while idle only advances the looper's clock. signIn writes the
 * preferences the app reads, so activities built afterwards start signed in.
 */
package ir.galvodex.HamBaziSho;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.galvodex.HamBaziSho.server.StandInData;
import ir.galvodex.HamBaziSho.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once, points the app at it through the hambazisho.server setting
 * before the app's classes load, and puts it back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so every test class reuses it; it is null only before the first class starts.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Later test classes find the server running and leave both it and the system property as
        // they are.
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("hambazisho.server", server.getBaseUrl());
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    protected static SharedPreferences prefs() {
        // The file name and private mode must match the app's own preferences so tests and app
        // share one store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
    }

    /** Stores the seed's signed-in user as the app does after a sign-in. */
    protected static void signIn() {
        // commit writes synchronously, so an activity built on the next line already sees the
        // token and the serialized user.
        prefs().edit()
                .putString("api_token", StandInData.DEMO_TOKEN)
                .putString("User", new Gson().toJson(server.userByToken(StandInData.DEMO_TOKEN)))
                .commit();
    }

    /** Lets time pass on the main looper, as on a device. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The number pickers under view, in layout order (the date picker's year, month, day). */
    protected static List<NumberPicker> pickers(View view, List<NumberPicker> found) {
        // The search is depth-first, so pickers come out in layout order. The caller passes a
        // list, usually empty, and gets that same list back filled.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Runs the main looper for that much real time, so that any further answers arrive. */
    protected static void settle(long millis) {
        // The condition stays false until the deadline, so waitFor keeps running the looper for
        // the whole period. waitFor's own 10-second cap means a period much over 10000 ms fails
        // instead.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper while network answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time. Each pass runs the looper first and then checks, so a
        // condition already true returns without sleeping, and the timeout only fails after one
        // more check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep gives network threads time to post their answers to the main
                // looper before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
