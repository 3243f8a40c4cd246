/*
 * Maps the unread-message reply: a status code in the body, a server message, and the count that
 * MainActivity shows on the drawer badge.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

/**
 * count is the number of unread messages. A missing key reads as 0.
 */
public class GetUnreadMessageCountResponse {

    /**
     * Body status, separate from the HTTP status; MainActivity uses the count only when this is
     * 200.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("count")
    private int count;

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }
}
