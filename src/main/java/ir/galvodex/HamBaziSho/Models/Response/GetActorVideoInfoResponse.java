/*
 * Gson fills this from a reply whose videos key holds a paginated list and whose scenario key
 * holds one ActorVideo, and the accessors only read and write those fields.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.ActorVideo;

public class GetActorVideoInfoResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * The Java field names differ from the JSON keys, so renaming a field is harmless, but
     * changing a SerializedName value breaks the binding.
     */
    @SerializedName("videos")
    private UserVideoListWithPagination userVideoListWithPagination;
    /**
     * Null when the body has no scenario key.
     */
    @SerializedName("scenario")
    private ActorVideo actorVideo;

    public ActorVideo getActorVideo() {
        return actorVideo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserVideoListWithPagination getUserVideoListWithPagination() {
        return userVideoListWithPagination;
    }

    public void setActorVideo(ActorVideo actorVideo) {
        this.actorVideo = actorVideo;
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
