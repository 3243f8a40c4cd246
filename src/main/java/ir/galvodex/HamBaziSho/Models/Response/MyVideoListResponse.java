/*
 * Gson maps a reply whose myVideos key holds a paginated object into this class through
 * MyVideoListWithPagination, which is a separate type from the UserVideoListWithPagination used by
 * the other video replies.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class MyVideoListResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * The key myVideos is camel-case and must match the server's spelling exactly, or the field
     * stays null.
     */
    @SerializedName("myVideos")
    private MyVideoListWithPagination myVideoListWithPagination;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MyVideoListWithPagination getMyVideoListWithPagination() {
        return myVideoListWithPagination;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMyVideoListWithPagination(MyVideoListWithPagination myVideoListWithPagination) {
        this.myVideoListWithPagination = myVideoListWithPagination;
    }
}
