/*
 * Maps one rules entry read from the JSON key txt.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One rules text. txt holds HTML, which the screen renders with Html.fromHtml.
 */
public class Rule {

    @SerializedName(value = "txt")
    private String txt;

    public String getTxt() {
        return txt;
    }
}
