/*
 * Gson fills this from a reply carrying code, message and scenario_id; the accessors read and
 * write those three fields without checks.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class RegisterInScenariResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * An int that is left at 0 when the body has no scenario_id key.
     */
    @SerializedName("scenario_id")
    private int scenario_id;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getScenario_id() {
        return scenario_id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setScenario_id(int scenario_id) {
        this.scenario_id = scenario_id;
    }
}
