/*
 * Maps one page of inbox messages; unlike the other page wrappers, it does not read next_page_url.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.Message;

import java.util.List;

/**
 * One page of messages under the key data. A missing key leaves messageList null.
 */
public class MessageListWithPagination {

    @SerializedName("data")
    private List<Message> messageList;

    public List<Message> getMessageList() {
        return messageList;
    }
}
