/*
 * Stand-in for the ZarinPal purchase SDK's PaymentRequest (com.zarinpal.ewallets.purchase),
 * written from its caller in ReceiptDialogActivity, which only passes it along.
 */
package com.zarinpal.ewallets.purchase;

/**
 * Empty here, whereas the SDK's PaymentRequest carries the payment's settings.
 */
public class PaymentRequest {
}
