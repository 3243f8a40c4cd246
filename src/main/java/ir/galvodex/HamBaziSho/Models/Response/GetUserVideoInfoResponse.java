/*
 * Gson deserializes a reply that pairs one UserVideo under input_data with a paginated list under
 * other_videos; the accessors only copy these fields.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.UserVideo;

public class GetUserVideoInfoResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * This field keeps the JSON key's name, unlike the list field below, whose Java name differs
     * from its key other_videos.
     */
    @SerializedName("input_data")
    private UserVideo input_data;
    /**
     * Null when the body has no other_videos key.
     */
    @SerializedName("other_videos")
    private UserVideoListWithPagination userVideoListWithPagination;

    public int getCode() {
        return code;
    }

    public UserVideo getInput_data() {
        return input_data;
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

    public void setInput_data(UserVideo input_data) {
        this.input_data = input_data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserVideoListWithPagination(UserVideoListWithPagination userVideoListWithPagination) {
        this.userVideoListWithPagination = userVideoListWithPagination;
    }
}
