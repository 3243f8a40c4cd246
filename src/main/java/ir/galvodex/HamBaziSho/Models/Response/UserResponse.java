/*
 * Maps replies that return a user, used by both the sign-in code check and the user refresh;
 * MainActivity treats a body code of 401 as a rejected token.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.User;

/**
 * The user arrives under the key user, with its api_token. A missing key leaves user null.
 */
public class UserResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("user")
    private User user;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
