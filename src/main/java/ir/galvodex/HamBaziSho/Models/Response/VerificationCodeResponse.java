/*
 * Maps the reply to a request for an SMS code; LoginActivity moves to the code step only when code
 * is 200 and otherwise shows message.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Only code and message. A missing key leaves code at 0 and message null.
 */
public class VerificationCodeResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
