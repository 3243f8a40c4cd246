/*
 * Holds one teaser entry decoded by Gson, with each field read from the JSON key named in its
 * annotation and a getter and setter per field. There is no explicit constructor, so Java supplies
 * a no-argument one, and every field starts at 0 or null until JSON or a setter fills it.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

public class Teasers {
    @SerializedName("id")
    private int id;

    @SerializedName("data")
    private String data;

    @SerializedName("link")
    private String link;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * type and section are ints, so a missing key reads back as 0, which callers can't tell apart
     * from a real 0.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("section")
    private int section;

    @SerializedName("create_at")
    private String create_at;

    @SerializedName("update_at")
    private String update_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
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
}
