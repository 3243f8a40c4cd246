/*
 * Holds one actor read from JSON, with its numeric id, first and last name and a picture path
 * under actor_pic, exposed only through getters.
 */
package ir.galvodex.HamBaziSho.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model with no no-argument constructor. Deserialized instances skip the constructor below,
 * and absent keys leave fields at null or 0.
 */
public class Actor {

    /**
     * Stays 0 when the id key is missing from the reply.
     */
    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "first_name")
    private String first_name;

    @SerializedName(value = "last_name")
    private String last_name;

    @SerializedName(value = "actor_pic")
    private String actor_pic;

    /**
     * Sets only the id. The names and the picture stay null.
     */
    public Actor(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getActor_pic() {
        return actor_pic;
    }
}
