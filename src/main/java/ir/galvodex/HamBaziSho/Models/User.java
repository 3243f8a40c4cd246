/*
 * Holds a user's profile, account tokens and score figures as decoded by Gson, with each field
 * taking the value of the key in its @SerializedName annotation, and gives a getter and setter for
 * every field. The getters come first and the setters after, each group in alphabetical order, so
 * a new field needs an entry in both groups. A key missing from the JSON leaves an int field at 0
 * and a String or Integer field at null. The six-argument constructor fills only the names, the
 * picture and the three score figures.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * The key "id" is stored as a String in user_id, while invitor_id is an int, so comparing the
     * two needs a conversion.
     */
    @SerializedName(value = "id")
    private String user_id;

    @SerializedName(value = "active")
    private int active;

    @SerializedName(value = "fb_token")
    private String fb_token;

    /**
     * api_token and fb_token are stored exactly as received, and nothing in this class checks or
     * formats them.
     */
    @SerializedName(value = "api_token")
    private String api_token;

    @SerializedName(value = "mobile")
    private String mobile;

    @SerializedName(value = "email")
    private String email;

    @SerializedName(value = "first_name")
    private String first_name;

    @SerializedName(value = "last_name")
    private String last_name;

    @SerializedName(value = "national_code")
    private String national_code;

    /**
     * gender, province and education are boxed Integer values, so they can be null. Assigning a
     * null one to an int unboxes it and throws NullPointerException.
     */
    @SerializedName(value = "gender")
    private Integer gender;

    @SerializedName(value = "province")
    private Integer province;

    @SerializedName(value = "city")
    private String city;

    @SerializedName(value = "address")
    private String address;

    /**
     * lon and lat are Strings, so they need parsing before any numeric use, and a missing key
     * gives null.
     */
    @SerializedName(value = "lon")
    private String lon;

    @SerializedName(value = "lat")
    private String lat;

    @SerializedName(value = "job")
    private String job;

    @SerializedName(value = "education")
    private Integer education;

    @SerializedName(value = "invitor_id")
    private int invitor_id;

    @SerializedName(value = "birth")
    private String birth;

    @SerializedName(value = "pic")
    private String pic;

    /**
     * hambaziCount, point and rank are the three ints that the constructor sets. When read from
     * JSON, a missing key gives 0.
     */
    @SerializedName(value = "hambaziCount")
    private int hambaziCount;

    @SerializedName(value = "point")
    private int point;

    @SerializedName(value = "rank")
    private int rank;

    /**
     * created_at and updated_at are kept as the raw Strings from JSON, with no date parsing.
     */
    @SerializedName(value = "created_at")
    private String created_at;

    @SerializedName(value = "updated_at")
    private String updated_at;

    /**
     * Sets only first_name, last_name, pic, hambaziCount, point and rank. user_id, the tokens and
     * the rest of the profile stay null or 0, so an object built here can't stand in for one read
     * from JSON wherever those fields are needed.
     */
    public User(String first_name, String last_name, String pic, int hambaziCount, int point, int rank) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.pic = pic;
        this.hambaziCount = hambaziCount;
        this.point = point;
        this.rank = rank;
    }

    public int getActive() {
        return active;
    }

    public String getAddress() {
        return address;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getBirth() {
        return birth;
    }

    public String getCity() {
        return city;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Integer getEducation() {
        return education;
    }

    public String getEmail() {
        return email;
    }

    public String getFb_token() {
        return fb_token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public Integer getGender() {
        return gender;
    }

    public int getHambaziCount() {
        return hambaziCount;
    }

    public int getInvitor_id() {
        return invitor_id;
    }

    public String getJob() {
        return job;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNational_code() {
        return national_code;
    }

    public String getPic() {
        return pic;
    }

    public int getPoint() {
        return point;
    }

    public Integer getProvince() {
        return province;
    }

    public int getRank() {
        return rank;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEducation(Integer education) {
        this.education = education;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFb_token(String fb_token) {
        this.fb_token = fb_token;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setHambaziCount(int hambaziCount) {
        this.hambaziCount = hambaziCount;
    }

    public void setInvitor_id(int invitor_id) {
        this.invitor_id = invitor_id;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNational_code(String national_code) {
        this.national_code = national_code;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setProvince(Integer province) {
        this.province = province;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
