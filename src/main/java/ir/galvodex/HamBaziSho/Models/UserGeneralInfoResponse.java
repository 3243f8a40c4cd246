/*
 * Holds a server reply as decoded by Gson: a status code and message plus three counts, each read
 * from the JSON key in its annotation. With no explicit constructor, Java supplies a no-argument
 * one. Any key missing from the reply leaves its int at 0 and message at null.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

public class UserGeneralInfoResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    /**
     * The key "count_MyVideos" mixes case, and Gson matches keys case-sensitively, so the
     * annotation must match it exactly.
     */
    @SerializedName("count_MyVideos")
    private int count_MyVideos;

    @SerializedName("video_likes_count")
    private int video_likes_count;

    @SerializedName("sum_points")
    private int sum_points;

    public int getCode() {
        return code;
    }

    public int getCount_MyVideos() {
        return count_MyVideos;
    }

    public String getMessage() {
        return message;
    }

    public int getSum_points() {
        return sum_points;
    }

    public int getVideo_likes_count() {
        return video_likes_count;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCount_MyVideos(int count_MyVideos) {
        this.count_MyVideos = count_MyVideos;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSum_points(int sum_points) {
        this.sum_points = sum_points;
    }

    public void setVideo_likes_count(int video_likes_count) {
        this.video_likes_count = video_likes_count;
    }
}
