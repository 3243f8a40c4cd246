/*
 * Holds one user video record as decoded by Gson, with each field taken from the JSON key in its
 * @SerializedName annotation and a getter and setter for every field, getters first and then
 * setters, each in alphabetical order. The record carries ids for itself, its user, scenario and
 * actor, along with the names and pictures of user and actor, media links, an int state, comments
 * and like data. A key missing from the JSON leaves an int field at 0, the boolean at false and a
 * String field at null. The six-argument constructor fills only the names and pictures of actor
 * and user.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

public class UserVideo {

    /**
     * id and video_id come from different keys and are separate fields, so a JSON object carrying
     * only one of them leaves the other at 0.
     */
    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "user_id")
    private int user_id;

    /**
     * scenario_id and scenarios_id also read different keys, so code that reads the scenario id
     * must use the one the JSON actually carries.
     */
    @SerializedName(value = "scenario_id")
    private int scenario_id;

    @SerializedName(value = "actor_id")
    private int actor_id;

    @SerializedName(value = "name_actor")
    private String name_actor;

    @SerializedName(value = "family_actor")
    private String family_actor;

    @SerializedName(value = "scenario_title")
    private String scenario_title;

    @SerializedName(value = "about_actor")
    private String about_actor;

    /**
     * scenario and scenario_title are independent Strings, and this class does not link them to
     * scenario_id.
     */
    @SerializedName(value = "scenario")
    private String scenario;

    @SerializedName(value = "video")
    private String video;

    /**
     * video_send_date, create_at and update_at stay as raw Strings, with no date parsing.
     */
    @SerializedName(value = "video_send_date")
    private String video_send_date;

    @SerializedName(value = "thumbnail")
    private String thumbnail;

    /**
     * state is an int here, so a missing key reads as 0, which can't be told apart from a real
     * state of 0.
     */
    @SerializedName(value = "state")
    private int state;

    @SerializedName(value = "admin_comment")
    private String admin_comment;

    /**
     * The JSON key "user_comment" fills description, so getDescription returns the value sent
     * under that key.
     */
    @SerializedName(value = "user_comment")
    private String description;

    @SerializedName(value = "create_at")
    private String create_at;

    @SerializedName(value = "update_at")
    private String update_at;

    @SerializedName(value = "scenarios_id")
    private int scenarios_id;

    @SerializedName(value = "video_id")
    private int video_id;

    /**
     * scenarios_video and scenarios_pdf are separate from video: they come from their own keys and
     * hold their own values.
     */
    @SerializedName(value = "scenarios_video")
    private String scenarios_video;

    @SerializedName(value = "scenarios_pdf")
    private String scenarios_pdf;

    /**
     * liked is a boolean that defaults to false when the key is absent. like_count is a String, so
     * it needs parsing before any counting.
     */
    @SerializedName(value = "liked")
    private boolean liked;

    @SerializedName(value = "like_count")
    private String like_count;

    @SerializedName(value = "name_user")
    private String name_user;

    @SerializedName(value = "family_user")
    private String family_user;

    @SerializedName(value = "user_pic")
    private String user_pic;

    @SerializedName(value = "actor_pic")
    private String actor_pic;

    /**
     * Sets only the actor and user names and pictures. The ids, media links, state and like data
     * stay at 0, false or null until their setters run.
     */
    public UserVideo(String name_actor, String family_actor, String name_user, String family_user, String user_pic, String actor_pic) {
        this.name_actor = name_actor;
        this.family_actor = family_actor;
        this.name_user = name_user;
        this.family_user = family_user;
        this.user_pic = user_pic;
        this.actor_pic = actor_pic;
    }

    public String getAbout_actor() {
        return about_actor;
    }

    public int getActor_id() {
        return actor_id;
    }

    public String getActor_pic() {
        return actor_pic;
    }

    public String getAdmin_comment() {
        return admin_comment;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getDescription() {
        return description;
    }

    public String getFamily_actor() {
        return family_actor;
    }

    public String getFamily_user() {
        return family_user;
    }

    public int getId() {
        return id;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getName_actor() {
        return name_actor;
    }

    public String getName_user() {
        return name_user;
    }

    public String getScenario() {
        return scenario;
    }

    public int getScenario_id() {
        return scenario_id;
    }

    public String getScenario_title() {
        return scenario_title;
    }

    public int getScenarios_id() {
        return scenarios_id;
    }

    public String getScenarios_pdf() {
        return scenarios_pdf;
    }

    public String getScenarios_video() {
        return scenarios_video;
    }

    public int getState() {
        return state;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getVideo() {
        return video;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_send_date() {
        return video_send_date;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setAbout_actor(String about_actor) {
        this.about_actor = about_actor;
    }

    public void setActor_id(int actor_id) {
        this.actor_id = actor_id;
    }

    public void setActor_pic(String actor_pic) {
        this.actor_pic = actor_pic;
    }

    public void setAdmin_comment(String admin_comment) {
        this.admin_comment = admin_comment;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFamily_actor(String family_actor) {
        this.family_actor = family_actor;
    }

    public void setFamily_user(String family_user) {
        this.family_user = family_user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setName_actor(String name_actor) {
        this.name_actor = name_actor;
    }

    public void setName_user(String name_user) {
        this.name_user = name_user;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setScenario_id(int scenario_id) {
        this.scenario_id = scenario_id;
    }

    public void setScenario_title(String scenario_title) {
        this.scenario_title = scenario_title;
    }

    public void setScenarios_id(int scenarios_id) {
        this.scenarios_id = scenarios_id;
    }

    public void setScenarios_pdf(String scenarios_pdf) {
        this.scenarios_pdf = scenarios_pdf;
    }

    public void setScenarios_video(String scenarios_video) {
        this.scenarios_video = scenarios_video;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_send_date(String video_send_date) {
        this.video_send_date = video_send_date;
    }
}
