/*
 * Stand-in for the ZarinPal purchase SDK's verification callback
 * (com.zarinpal.ewallets.purchase), written from its caller in ReceiptDialogActivity.
 */
package com.zarinpal.ewallets.purchase;

/**
 * ZarinPal.verificationPayment here calls it exactly once per verification.
 */
public interface OnCallbackVerificationPaymentListener {

    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
