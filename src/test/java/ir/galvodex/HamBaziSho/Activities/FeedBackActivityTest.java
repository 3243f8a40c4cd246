/*
 * Checks the feedback form. The spinner position and text are sent to the server for the signed-in
 * user, and a success toast closes the screen. An answer arriving after the screen is destroyed
 * shows nothing. A prompt left selected or empty text is refused before any request.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FeedBackActivityTest extends AppTestBase {

    private FeedBackActivity open() {
        signIn();
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void sendsTypeAndText() {
        // Spinner position 3 is what the server receives as the type "3".
        FeedBackActivity feedback = open();
        ((Spinner) feedback.findViewById(R.id.spnType)).setSelection(3);
        ((TextView) feedback.findViewById(R.id.input_feedback)).setText("پخش ویدئو قطع می شود");
        feedback.findViewById(R.id.btn_send).performClick();
        // The screen finishes only after the server has answered, so the sent entry can then be
        // read.
        waitFor(feedback::isFinishing);

        StandInData.Feedback sent = server.feedbacks().get(0);
        assertEquals("3", sent.type);
        assertEquals("پخش ویدئو قطع می شود", sent.txt);
        // The sender is the user that the demo token maps to, the one signIn set up.
        assertEquals(server.userByToken(StandInData.DEMO_TOKEN).id, sent.userId);
        assertEquals("پیام شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerArrivingAfterTheScreenIsGoneIsDropped() {
        signIn();
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = controller.get();
        ((Spinner) feedback.findViewById(R.id.spnType)).setSelection(1);
        ((TextView) feedback.findViewById(R.id.input_feedback)).setText("متن");
        feedback.findViewById(R.id.btn_send).performClick();
        // The screen is destroyed before the answer comes; after settle, no toast may appear.
        controller.pause().stop().destroy();
        settle(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesThePromptAndEmptyText() {
        FeedBackActivity feedback = open();
        ((TextView) feedback.findViewById(R.id.input_feedback)).setText("متن");
        // Position 0 of the spinner is the prompt, so leaving it is refused before the text is
        // looked at.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("لطفا نوع پیام را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        ((Spinner) feedback.findViewById(R.id.spnType)).setSelection(1);
        ((TextView) feedback.findViewById(R.id.input_feedback)).setText("");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("پیامی برای ارسال ننوشته اید", ShadowToast.getTextOfLatestToast());

        // Neither refusal may open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
