/*
 * Gson maps a reply whose global_messages key holds a paginated message object into this class.
 * The MessageListWithPagination type is shared with MyMessageesResponse, which binds it under the
 * messages key, so a change to that type affects both replies.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

public class GlobalMessagesResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the body has no global_messages key.
     */
    @SerializedName("global_messages")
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
