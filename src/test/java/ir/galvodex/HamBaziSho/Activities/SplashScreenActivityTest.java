/*
 * Tests where the splash screen goes after its delay: login without a stored api_token, main with
 * one, and nowhere while offline. next() advances the main looper 2000 ms so the delayed step runs
 * before the started intent is read. Offline, the logo is hidden and a no-network panel shown, and
 * its retry button starts nothing until a network is back.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {

    private Intent next(SplashScreenActivity activity) {
        // idleFor moves the looper's clock, not real time, so posts delayed up to 2000 ms run at
        // once.
        idle(2000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLoginAndWithTokenOpensMain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());

        signIn();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void offlineShowsNoNetworkPanelAndRetryGoesOnOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back later; setting it to null makes the app
        // see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(next(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.logoContainer).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.noNetworkConnectionContainer).getVisibility());

        View retry = splash.findViewById(R.id.networkConnectionTryAgain);
        retry.performClick();
        // A retry while still offline starts nothing. After the network is restored the same
        // button goes straight to login, since this test stored no token.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
