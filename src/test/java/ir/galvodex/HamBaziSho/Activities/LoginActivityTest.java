/*
 * Covers the two-step sign-in. Sending a mobile number reveals the code step, and the code the
 * server issued for that number completes sign-in. After sign-in the activity stores the
 * api_token, opens MainActivity, sends the earlier push token and links the referrer as invitor.
 * The failing paths are also covered: an empty number, a wrong code, and an HTTP 500 on either
 * request. sendMobile builds a new activity each time, so the login field always points at the
 * latest instance and the helpers act on it.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.MyFirebaseMessagingService;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private static final String MOBILE = "09351234567";

    private LoginActivity login;

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * The code-step container becoming visible is the only signal used that the mobile request
     * succeeded.
     */
    private boolean codeStep() {
        return login.findViewById(R.id.codeStepContainer).getVisibility() == View.VISIBLE;
    }

    /**
     * Creates a new LoginActivity on every call, so a second attempt never reuses the error or
     * visibility state left by an earlier one.
     */
    private void sendMobile(String mobile) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.input_mobile, mobile);
        login.findViewById(R.id.btn_sendMobile).performClick();
    }

    private void sendCode(String code) {
        type(R.id.input_code, code);
        login.findViewById(R.id.btn_checkCode).performClick();
    }

    @Test
    public void codeSignsInStoresTokenSendsPushTokenAndSetsInvitor() {
        // The push token is delivered before sign-in, so the later check on fb_token shows that
        // sign-in forwards a token received earlier.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        sendMobile(MOBILE);
        waitFor(this::codeStep);
        type(R.id.input_referrer, StandInData.DEMO_MOBILE);
        // codeFor returns the code the server issued for that number, so this is the correct code.
        sendCode(server.codeFor(MOBILE));
        waitFor(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        StandInData.User user = server.userByMobile(MOBILE);
        assertEquals(user.api_token, prefs().getString("api_token", null));
        assertEquals("push-token-1", user.fb_token);
        // The invitor link is set by a separate asynchronous request, so it is polled until the
        // user's invitor_id equals the demo user's id.
        waitFor(() -> user.invitor_id == server.userByMobile(StandInData.DEMO_MOBILE).id);
    }

    @Test
    public void emptyNumberAndWrongCodeAreRefusedAndNumberCanBeChanged() {
        sendMobile("");
        assertEquals(login.getString(R.string.err_msg_mobile), ((TextInputLayout) login.findViewById(R.id.input_layout_mobile)).getError());
        assertFalse(codeStep());

        sendMobile(MOBILE);
        waitFor(this::codeStep);
        // Putting "0" in front keeps the input numeric but makes it differ from the issued code,
        // so the server rejects it.
        sendCode("0" + server.codeFor(MOBILE));
        waitFor(() -> ((TextInputLayout) login.findViewById(R.id.input_layout_code)).getError() != null);
        assertEquals("کد تایید اشتباه است", ShadowToast.getTextOfLatestToast());
        assertTrue(codeStep());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A rejected code must leave no token behind and no next activity, and the change-number
        // button must return to the mobile step.
        assertNull(prefs().getString("api_token", null));
        login.findViewById(R.id.btn_changeMobile).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.mobileStepContainer).getVisibility());
    }

    @Test
    public void serverErrorOnEitherStepShowsItsMessage() {
        // failWith500 makes only the named endpoint answer 500. clearFailures resets this before
        // the second step, so only checkAuthCode fails there.
        server.failWith500("registerWithMobile");
        sendMobile(MOBILE);
        String message = login.getString(R.string.serverRequestResponse500Message);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codeStep());

        server.clearFailures();
        sendMobile(MOBILE);
        waitFor(this::codeStep);
        server.failWith500("checkAuthCode");
        sendCode(server.codeFor(MOBILE));
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
