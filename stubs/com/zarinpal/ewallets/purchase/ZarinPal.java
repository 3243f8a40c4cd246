/*
 * Stand-in for the ZarinPal purchase SDK's ZarinPal class (com.zarinpal.ewallets.purchase),
 * written from its caller in ReceiptDialogActivity. It reaches no payment service: every
 * verification answers unpaid (false, no ref id) unless a test's own call to setAnswerForTest
 * has set a paid answer for the next verification.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.net.Uri;

/**
 * Ignores context and uri, calling the listener before verificationPayment returns; the SDK
 * verifies over the network first.
 */
public class ZarinPal {

    private static boolean answerPaid = false;
    private static String answerRefId = null;

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    /**
     * For tests only: the next verificationPayment answers with these values, after which the
     * answer is unpaid again.
     */
    public static void setAnswerForTest(boolean paid, String refId) {
        answerPaid = paid;
        answerRefId = refId;
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        boolean paid = answerPaid;
        String refId = answerRefId;
        answerPaid = false;
        answerRefId = null;
        listener.onCallbackResultVerificationPayment(paid, paid ? refId : null, new PaymentRequest());
    }
}
