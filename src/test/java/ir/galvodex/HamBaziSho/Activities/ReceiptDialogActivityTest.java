package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zarinpal.ewallets.purchase.ZarinPal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiptDialogActivityTest extends AppTestBase {

    /**
     * Status=OK is in the URI for every test, yet without setAnswerForTest the dialog shows the
     * unpaid texts, so the shown result follows ZarinPal's answer rather than the URI's status.
     */
    private static ReceiptDialogActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptDialogActivity.class)
                .setData(Uri.parse("return://zarinpalpayment?Authority=000000000000000000000000000000012345&Status=OK"));
        return Robolectric.buildActivity(ReceiptDialogActivity.class, intent).setup().get();
    }

    private static String text(ReceiptDialogActivity r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidAnswerIsShownAndAcceptReportsIt() {
        List<String> results = new ArrayList<>();
        // The listener is installed through a static setter, so each test puts in its own fresh
        // list and only sees its own reports.
        PaymentActivity.setPaymentListener(results::add);
        ReceiptDialogActivity receipt = open();
        assertEquals("خطا در پرداخت", text(receipt, R.id.t1));
        assertEquals("پرداختی انجام نشده است", text(receipt, R.id.txtRefID));
        receipt.findViewById(R.id.btnAccept).performClick();
        assertEquals(Collections.singletonList("notok"), results);
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void anOutsideTouchLeavesTheDialogAndBackReportsTheResult() {
        List<String> results = new ArrayList<>();
        PaymentActivity.setPaymentListener(results::add);
        ReceiptDialogActivity receipt = open();
        // A touch outside the dialog must not finish it. Only back, like accept in the first test,
        // finishes it and reports "notok" exactly once.
        receipt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(receipt.isFinishing());
        receipt.onBackPressed();
        assertEquals(Collections.singletonList("notok"), results);
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void paidAnswerShowsTheTrackingCodeOnTheActingScreen() {
        signIn();
        // The acting screen is built at step 2 for scenario 16 with a price. Its next-step button
        // starts disabled and is only enabled once a payment result is accepted.
        Intent step4 = new Intent(RuntimeEnvironment.getApplication(), IAlsoActingActivity.class)
                .putExtra("step", 2).putExtra("scenario_id", 16).putExtra("scenario_price", "15000");
        IAlsoActingActivity acting = Robolectric.buildActivity(IAlsoActingActivity.class, step4).setup().get();
        assertFalse(acting.findViewById(R.id.btn_nextStep4).isEnabled());
        // Makes ZarinPal's answer paid, with reference 4821, for the receipt opened next.
        ZarinPal.setAnswerForTest(true, "4821");
        ReceiptDialogActivity receipt = open();
        assertEquals("کد رهگیری شما:\n4821", text(receipt, R.id.txtRefID));
        receipt.findViewById(R.id.btnAccept).performClick();
        // Accepting hands the reference to the acting screen. It shows the reference with a
        // trailing newline, reveals the tracking-code container, enables the next step and
        // disables the payment button.
        assertEquals("4821\n", ((TextView) acting.findViewById(R.id.txtRefId)).getText().toString());
        assertEquals(View.VISIBLE, acting.findViewById(R.id.payment_trackingCode_container).getVisibility());
        assertTrue(acting.findViewById(R.id.btn_nextStep4).isEnabled());
        assertFalse(acting.findViewById(R.id.btn_payment).isEnabled());
        // The click is repeated on every poll until a started intent carries the scenario URL
        // ending in the 16.pdf path for scenario 16.
        waitFor(() -> {
            acting.findViewById(R.id.btn_viewScenario).performClick();
            Intent next = shadowOf(acting).getNextStartedActivity();
            return next != null && next.getStringExtra("scenario_pdf_url").endsWith("/uploads/scenarios/16.pdf");
        });
    }
}
