/*
 * Gson deserializes a reply holding a code, a message and a rules array into this class, turning
 * each array element into a Rule; the accessors pass the fields through unchanged.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.Rule;

import java.util.List;

public class GetRulesResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null if the body has no rules key.
     */
    @SerializedName("rules")
    private List<Rule> ruleList;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Rule> getRuleList() {
        return ruleList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRuleList(List<Rule> ruleList) {
        this.ruleList = ruleList;
    }
}
