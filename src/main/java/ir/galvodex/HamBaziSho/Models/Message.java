/*
 * Holds one message's text, numeric type, seen value and creation-date string as a plain value
 * object with getters and setters. No field carries a @SerializedName annotation, so Gson mapping
 * matches JSON keys to the exact field names.
 */
package ir.galvodex.HamBaziSho.Models;

public class Message {
    private int id;
    private String txt;
    private int type;
    private int seen;
    private String created_at_shamsi;

    /**
     * Leaves id at 0, so setId must be called to give the message an id.
     */
    public Message(String txt, int type, int seen, String created_at_shamsi) {
        this.txt = txt;
        this.type = type;
        this.seen = seen;
        this.created_at_shamsi = created_at_shamsi;
    }

    public String getCreated_at_shamsi() {
        return created_at_shamsi;
    }

    public void setCreated_at_shamsi(String created_at_shamsi) {
        this.created_at_shamsi = created_at_shamsi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
