/*
 * Gson fills this from one JSON body: a top-level code, scenario_id and price, plus three checks
 * that each arrive as a flag with its own code and message, under keys ending in
 * already_in_scenario, complete_info and scenario_exsist. Gson writes the fields directly rather
 * than through the setters, and the accessors only read and write fields. A key the body lacks
 * keeps its Java default: false for the flags, 0 for the ints and null for the strings, so a
 * missing flag reads the same as a false one.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class CheckStateRegisterInScenarioResponse {

    @SerializedName("code")
    private int code;
    /**
     * This flag is paired with code_already_in_scenario and message_already_in_scenario, but the
     * three keys are read independently, so nothing here keeps them consistent with each other.
     */
    @SerializedName("already_in_scenario")
    private boolean already_in_scenario;
    /**
     * Left at 0 when the body has no scenario_id key.
     */
    @SerializedName("scenario_id")
    private int scenario_id;
    @SerializedName("code_already_in_scenario")
    private int code_already_in_scenario;
    @SerializedName("message_already_in_scenario")
    private String message_already_in_scenario;
    @SerializedName("complete_info")
    private boolean complete_info;
    @SerializedName("code_complete_info")
    private int code_complete_info;
    @SerializedName("message_complete_info")
    private String message_complete_info;
    /**
     * price is a String, and Gson's string adapter also accepts a JSON number or boolean and
     * stores its text, so a body with price 15000 yields "15000"; callers must parse it themselves
     * if they need a number.
     */
    @SerializedName("price")
    private String price;
    /**
     * The key spelling scenario_exsist must match the server's exactly; changing it here would
     * stop the flag from binding and leave it false.
     */
    @SerializedName("scenario_exsist")
    private boolean scenario_exsist;
    @SerializedName("code_scenario_exsist")
    private int code_scenario_exsist;
    @SerializedName("message_scenario_exsist")
    private String message_scenario_exsist;

    public int getCode() {
        return code;
    }

    public int getCode_already_in_scenario() {
        return code_already_in_scenario;
    }

    public int getCode_complete_info() {
        return code_complete_info;
    }

    public int getCode_scenario_exsist() {
        return code_scenario_exsist;
    }

    public String getMessage_already_in_scenario() {
        return message_already_in_scenario;
    }

    public String getMessage_complete_info() {
        return message_complete_info;
    }

    public String getMessage_scenario_exsist() {
        return message_scenario_exsist;
    }

    public String getPrice() {
        return price;
    }

    public int getScenario_id() {
        return scenario_id;
    }

    public boolean isAlready_in_scenario() {
        return already_in_scenario;
    }

    public boolean isComplete_info() {
        return complete_info;
    }

    public boolean isScenario_exsist() {
        return scenario_exsist;
    }

    public void setAlready_in_scenario(boolean already_in_scenario) {
        this.already_in_scenario = already_in_scenario;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCode_already_in_scenario(int code_already_in_scenario) {
        this.code_already_in_scenario = code_already_in_scenario;
    }

    public void setCode_complete_info(int code_complete_info) {
        this.code_complete_info = code_complete_info;
    }

    public void setCode_scenario_exsist(int code_scenario_exsist) {
        this.code_scenario_exsist = code_scenario_exsist;
    }

    public void setComplete_info(boolean complete_info) {
        this.complete_info = complete_info;
    }

    public void setMessage_already_in_scenario(String message_already_in_scenario) {
        this.message_already_in_scenario = message_already_in_scenario;
    }

    public void setMessage_complete_info(String message_complete_info) {
        this.message_complete_info = message_complete_info;
    }

    public void setMessage_scenario_exsist(String message_scenario_exsist) {
        this.message_scenario_exsist = message_scenario_exsist;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setScenario_exsist(boolean scenario_exsist) {
        this.scenario_exsist = scenario_exsist;
    }

    public void setScenario_id(int scenario_id) {
        this.scenario_id = scenario_id;
    }
}
