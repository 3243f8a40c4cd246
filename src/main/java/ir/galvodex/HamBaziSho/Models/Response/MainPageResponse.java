/*
 * Gson fills this from one reply carrying four arrays, teasers, actors, childActors and videos,
 * each bound to a list of its model type, beside the usual code and message. The lists are
 * independent: an absent key leaves that list null, while a present empty array gives an empty
 * list.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.Actor;
import ir.galvodex.HamBaziSho.Models.Teasers;
import ir.galvodex.HamBaziSho.Models.UserVideo;

import java.util.List;

public class MainPageResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("teasers")
    private List<Teasers> teasers;
    @SerializedName("actors")
    private List<Actor> actors;
    /**
     * The key childActors is camel-case, unlike most keys in these replies, and must match the
     * server's spelling exactly.
     */
    @SerializedName("childActors")
    private List<Actor> childActors;
    /**
     * Items bind straight to UserVideo here, while the other video replies wrap them in
     * UserVideoListWithPagination.
     */
    @SerializedName("videos")
    private List<UserVideo> videos;

    public List<Actor> getActors() {
        return actors;
    }

    public List<Actor> getChildActors() {
        return childActors;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Teasers> getTeasers() {
        return teasers;
    }

    public List<UserVideo> getVideos() {
        return videos;
    }

    public void setActors(List<Actor> actors) {
        this.actors = actors;
    }

    public void setChildActors(List<Actor> childActors) {
        this.childActors = childActors;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTeasers(List<Teasers> teasers) {
        this.teasers = teasers;
    }

    public void setVideos(List<UserVideo> videos) {
        this.videos = videos;
    }
}
