/*
 * Gson deserializes a reply whose videos key holds a paginated object into this class, using the
 * same UserVideoListWithPagination type and the same videos key as GetActorVideoInfoResponse.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class UserVideoListResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the body has no videos key, just as an absent code key leaves code at 0.
     */
    @SerializedName("videos")
    private UserVideoListWithPagination userVideoListWithPagination;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserVideoListWithPagination getUserVideoListWithPagination() {
        return userVideoListWithPagination;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserVideoListWithPagination(UserVideoListWithPagination userVideoListWithPagination) {
        this.userVideoListWithPagination = userVideoListWithPagination;
    }
}
