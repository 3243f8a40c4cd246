/*
 * Tests MainActivity for a signed-in user. It checks the home fragment, the navigation header
 * filled from the server and cached in preferences, and the inbox badge. It checks that each menu
 * or navigation item starts its activity or the share chooser. It also covers opening on the
 * profile when launched from the acting flow, a forced-update dialog when the server reports a
 * newer version, and redirection to login for an unknown token. open waits until the shared HTTP
 * client is idle, so the assertions that follow see the screen after all startup requests have
 * answered.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.fragments.HomeFragment;
import ir.galvodex.HamBaziSho.fragments.ProfileFragment;
import ir.galvodex.HamBaziSho.server.StandInData;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private MainActivity main;

    /**
     * Waits until the OkHttp dispatcher behind the shared Retrofit client has no running or queued
     * calls, then idles the looper so the posted callbacks run. The cast assumes the call factory
     * is an OkHttpClient.
     */
    private MainActivity open(boolean fromIAlsoActivity) {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fromIAlsoActivity", fromIAlsoActivity)).setup().get();
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        idle(10);
        return main;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks the view and reports what it started: the component class name, or the action for
     * intents without a component, such as the share chooser. It throws if nothing was started.
     */
    private String opened(int id) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void showsHomeHeaderInboxCountAndOpensEachItem() {
        signIn();
        // The name is changed on the server's user record before opening, so the header must come
        // from the server response and not from cached data.
        StandInData.User user = server.userByToken(StandInData.DEMO_TOKEN);
        user.first_name = "Sara";
        user.last_name = "Ahmadi";
        open(false);

        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Sara Ahmadi", ((TextView) main.findViewById(R.id.navigation_userName)).getText().toString());
        assertTrue(prefs().getString("User", "").contains("Sara"));
        // The badge must show 2 for the demo user's server data. No dialog being shown means the
        // version check offered no update.
        assertEquals("2", ((TextView) main.findViewById(R.id.navigation_inboxCount)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        main.findViewById(R.id.action_profile).performClick();
        idle(10);
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(IAlsoActingActivity.class.getName(), opened(R.id.action_iAlsoActing));
        assertEquals(InboxActivity.class.getName(), opened(R.id.navigation_inbox));
        assertEquals(BestUsersActivity.class.getName(), opened(R.id.navigation_bestUsers));
        assertEquals(FeedBackActivity.class.getName(), opened(R.id.navigation_feedBack));
        assertEquals(AboutUsActivity.class.getName(), opened(R.id.navigation_aboutUs));
        assertEquals(Intent.ACTION_CHOOSER, opened(R.id.navigation_share));
    }

    @Test
    public void fromIAlsoActingShowsProfile() {
        signIn();
        assertTrue(open(true).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
    }

    @Test
    public void newerVersionOffersForcedUpdate() {
        signIn();
        // The server reports version 1.10 with the flag set to 1. The resulting dialog cannot be
        // cancelled, so the user can only leave it through OK, which opens AppHelper.latestApkUrl.
        server.setVersion("1.10", 1);
        open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(main.getString(R.string.dialog_newVersionTitle, "1.10"),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals(Uri.parse(AppHelper.latestApkUrl), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void unknownTokenOpensLoginAndServerErrorShowsItsMessage() {
        // The server does not recognise this token, so MainActivity must finish and start
        // LoginActivity rather than stay open.
        prefs().edit().putString("api_token", "unknown").commit();
        open(false);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // Once signed in, a 500 from getUserInfo must keep the activity open and show the generic
        // server-error toast.
        server.failWith500("getUserInfo");
        open(false);
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.serverRequestResponse500Message)));
    }
}
