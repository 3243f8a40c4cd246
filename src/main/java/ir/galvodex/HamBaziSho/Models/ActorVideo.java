/*
 * Holds one video record that Gson decodes from JSON, filling each field from the key named in its
 * @SerializedName annotation, and exposes every field through a plain getter and setter pair.
 * Several fields have a Java name that differs from their JSON key, so go by the key in the
 * annotation, not the field name. A key missing from the JSON leaves its field at the Java
 * default: 0 for the int fields and null for the String ones. The four-argument constructor fills
 * only actor_name, actor_family, thumbnail and video, and leaves every other field at its default.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

public class ActorVideo {
    /**
     * The JSON key "id" lands in scenarioId, so getScenarioId returns the record's own id value.
     */
    @SerializedName(value = "id")
    private int scenarioId;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "data_type")
    private String type;

    @SerializedName(value = "short_text")
    private String description;

    /**
     * The key "tarikh" fills send_date, which stays an unparsed String like the other date fields.
     */
    @SerializedName(value = "tarikh")
    private String send_date;

    @SerializedName(value = "end_date")
    private String end_date;

    /**
     * price is kept as a String, so a caller must parse it before doing any arithmetic.
     */
    @SerializedName(value = "price")
    private String price;

    @SerializedName(value = "state")
    private String state;

    @SerializedName(value = "actor_id")
    private int actor_id;

    /**
     * name_actor/family_actor and actor_name/actor_family are separate fields read from different
     * keys. A JSON object that carries only one of the pairs leaves the other pair null.
     */
    @SerializedName(value = "name_actor")
    private String name_actor;

    @SerializedName(value = "family_actor")
    private String family_actor;

    @SerializedName(value = "actor_info")
    private String actor_info;

    @SerializedName(value = "actor_name")
    private String actor_name;

    @SerializedName(value = "actor_family")
    private String actor_family;

    @SerializedName(value = "create_at")
    private String create_at;

    @SerializedName(value = "update_at")
    private String update_at;

    @SerializedName(value = "pdf")
    private String pdf;

    @SerializedName(value = "thumbnail")
    private String thumbnail;

    /**
     * The key "vid" fills video, the same field that the constructor's last argument sets.
     */
    @SerializedName(value = "vid")
    private String video;

    /**
     * Sets actor_name and actor_family, not name_actor and family_actor, so getName_actor and
     * getFamily_actor return null on an object built here until their setters are called.
     */
    public ActorVideo(String actor_name, String actor_family, String thumbnail, String video) {
        this.actor_name = actor_name;
        this.actor_family = actor_family;
        this.thumbnail = thumbnail;
        this.video = video;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public int getActor_id() {
        return actor_id;
    }

    public void setActor_id(int actor_id) {
        this.actor_id = actor_id;
    }

    public String getName_actor() {
        return name_actor;
    }

    public void setName_actor(String name_actor) {
        this.name_actor = name_actor;
    }

    public String getFamily_actor() {
        return family_actor;
    }

    public void setFamily_actor(String family_actor) {
        this.family_actor = family_actor;
    }

    public String getActor_info() {
        return actor_info;
    }

    public void setActor_info(String actor_info) {
        this.actor_info = actor_info;
    }

    public String getActor_name() {
        return actor_name;
    }

    public void setActor_name(String actor_name) {
        this.actor_name = actor_name;
    }

    public String getActor_family() {
        return actor_family;
    }

    public void setActor_family(String actor_family) {
        this.actor_family = actor_family;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
