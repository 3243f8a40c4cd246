/*
 * Robolectric tests of InboxActivity, whose two tabs send "myMessages" and "globalMessages"
 * requests to the server set up by AppTestBase. A token the server rejects must finish the screen,
 * start LoginActivity once per request and toast message_other_person. A 500 on both requests must
 * toast the server-error text and hide the progress view. A failure answered after recreation must
 * pass without an exception.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.Activities.InboxActivity;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxFragmentTest extends AppTestBase {

    /**
     * Only open sets this, and close uses it after every test, so each test must call open.
     */
    private ActivityController<InboxActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private InboxActivity open() {
        controller = Robolectric.buildActivity(InboxActivity.class).setup();
        return controller.get();
    }

    @Test
    public void rejectedTokenInEitherTabLeadsToLogin() {
        prefs().edit().putString("api_token", "token-of-another-device").commit();
        Activity inbox = open();
        // Two toasts mean both tab requests were answered, which is why the loop below expects
        // exactly two LoginActivity starts.
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        assertTrue(inbox.isFinishing());
        for (int i = 0; i < 2; i++) {
            Intent next = shadowOf(inbox).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        assertEquals(inbox.getString(R.string.message_other_person), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorAnsweredAfterTheScreenIsRecreatedIsDropped() {
        signIn();
        server.failWith500("globalMessages");
        // the server answers only once the screen has been recreated, as on a rotation
        synchronized (server) {
            // Opening and recreating inside one locked block means the first instance's request is
            // answered only after recreate has destroyed that instance.
            open();
            controller.recreate();
        }
        // No assertion: the test passes as long as the late 500 reaching the destroyed instance
        // throws nothing.
        settle(1000);
    }

    @Test
    public void serverErrorInEitherTabShowsItsMessage() {
        signIn();
        server.failWith500("myMessages");
        server.failWith500("globalMessages");
        Activity inbox = open();
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        assertEquals(inbox.getString(R.string.serverRequestResponse500Message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, inbox.findViewById(R.id.prgbr_myMessageContainer).getVisibility());
    }
}
