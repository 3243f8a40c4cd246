/*
 * Gson deserializes a reply whose messages key holds a paginated message object into this class,
 * using the same MessageListWithPagination type as GlobalMessagesResponse; the accessors only copy
 * fields.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class MyMessageesResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the body has no messages key, which callers must check before reading from it.
     */
    @SerializedName("messages")
    private MessageListWithPagination messageListWithPagination;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MessageListWithPagination getMessageListWithPagination() {
        return messageListWithPagination;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageListWithPagination(MessageListWithPagination messageListWithPagination) {
        this.messageListWithPagination = messageListWithPagination;
    }
}
