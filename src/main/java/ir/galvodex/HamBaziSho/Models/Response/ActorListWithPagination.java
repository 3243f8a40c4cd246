/*
 * Maps one page of a paginated actor reply, so its items and the link to the following page can be
 * read together.
 */
package ir.galvodex.HamBaziSho.Models.Response;

import com.google.gson.annotations.SerializedName;

import ir.galvodex.HamBaziSho.Models.Actor;

import java.util.List;

/**
 * One page of a paginated list: the items under the key data and the next page's address under
 * next_page_url, which is null on the last page.
 */
public class ActorListWithPagination {

    /**
     * Null, not an empty list, when the reply has no data key.
     */
    @SerializedName("data")
    private List<Actor> actorList;
    @SerializedName("next_page_url")
    private String next_page_url;

    public List<Actor> getActorList() {
        return actorList;
    }

    public String getNext_page_url() {
        return next_page_url;
    }
}
