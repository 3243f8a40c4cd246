/*
 * Gson fills this from one JSON reply by writing the fields named by each SerializedName key
 * directly, so the getters and setters only copy the three fields; keys the body lacks leave code
 * at 0 and the other two fields null.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class ActorListResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("actors")
    private ActorListWithPagination actorListWithPagination;

    public ActorListWithPagination getActorListWithPagination() {
        return actorListWithPagination;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setActorListWithPagination(ActorListWithPagination actorListWithPagination) {
        this.actorListWithPagination = actorListWithPagination;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
