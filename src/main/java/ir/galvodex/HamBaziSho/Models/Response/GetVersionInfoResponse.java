/*
 * Gson turns a reply with a code, a message and a version_info object into this class, building
 * the nested VersionInfo from that object's keys. Nothing here compares the version string with
 * anything; the class only stores what the server sent.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class GetVersionInfoResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the body has no version_info object, so callers reading its fields must check it
     * first.
     */
    @SerializedName("version_info")
    private VersionInfo version_info;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public VersionInfo getVersion_info() {
        return version_info;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersion_info(VersionInfo version_info) {
        this.version_info = version_info;
    }

    /**
     * Non-static inner class: outside Gson it needs an enclosing GetVersionInfoResponse to be
     * constructed, written as response.new VersionInfo().
     */
    public class VersionInfo{

        @SerializedName("id")
        private int id;
        /**
         * version is a String, so Gson's string adapter stores a JSON number such as 12 as the
         * text "12".
         */
        @SerializedName("version")
        private String version;
        @SerializedName("info")
        private String info;
        /**
         * is_force is an int: a JSON number binds directly and an absent key gives 0, but a JSON
         * true or false makes Gson throw instead of converting it.
         */
        @SerializedName("is_force")
        private int is_force;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("updated_at")
        private String updated_at;
        @SerializedName("created_at_shamsi")
        private String created_at_shamsi;

        public String getCreated_at() {
            return created_at;
        }

        public String getCreated_at_shamsi() {
            return created_at_shamsi;
        }

        public int getId() {
            return id;
        }

        public String getInfo() {
            return info;
        }

        public int getIs_force() {
            return is_force;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getVersion() {
            return version;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setCreated_at_shamsi(String created_at_shamsi) {
            this.created_at_shamsi = created_at_shamsi;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
