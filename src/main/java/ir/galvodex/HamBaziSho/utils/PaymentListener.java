/*
 * Single callback, PaymentEnd, that receives a response string.
 */
package ir.galvodex.HamBaziSho.utils;

public interface PaymentListener
{
    void PaymentEnd(String response);
}
