/*
 * Gson fills this from a reply with code, message and two string fields, video and pdf; the class
 * only holds them and does no parsing or checking.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class GetScenarioInfoResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * video and pdf are stored as raw strings and are null when their keys are absent from the
     * body.
     */
    @SerializedName("video")
    private String video;
    @SerializedName("pdf")
    private String pdf;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPdf() {
        return pdf;
    }

    public String getVideo() {
        return video;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
