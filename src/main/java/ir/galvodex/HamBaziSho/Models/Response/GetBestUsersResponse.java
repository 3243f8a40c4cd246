/*
 * Gson maps a reply carrying a count and a list of ranked users into this class, building each
 * list entry as a BestUser through its SerializedName keys. users_count is read as its own key and
 * is never checked against the size of the list, so the two values are independent.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBestUsersResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("users_count")
    private int users_count;
    /**
     * Null, not empty, when the body lacks users; an empty JSON array gives an empty list.
     */
    @SerializedName("users")
    private List<BestUser> bestUserList;

    public List<BestUser> getBestUserList() {
        return bestUserList;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setBestUserList(List<BestUser> bestUserList) {
        this.bestUserList = bestUserList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

    /**
     * BestUser is a non-static inner class, so code outside Gson can only construct one through an
     * enclosing GetBestUsersResponse instance, as in response.new BestUser().
     */
    public class BestUser{

        @SerializedName("first_name")
        private String first_name;
        @SerializedName("last_name")
        private String last_name;
        @SerializedName("mobile")
        private String mobile;
        /**
         * points, hambazi_count and rank are ints, so absent keys read as 0, and a JSON value
         * beyond the int range makes Gson fail the whole parse rather than clip the value.
         */
        @SerializedName("points")
        private int points;
        @SerializedName("hambazi_count")
        private int hambazi_count;
        @SerializedName("rank")
        private int rank;
        @SerializedName("pic")
        private String pic;

        public String getFirst_name() {
            return first_name;
        }

        public int getHambazi_count() {
            return hambazi_count;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPic() {
            return pic;
        }

        public int getPoints() {
            return points;
        }

        public int getRank() {
            return rank;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public void setHambazi_count(int hambazi_count) {
            this.hambazi_count = hambazi_count;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }
    }
}
