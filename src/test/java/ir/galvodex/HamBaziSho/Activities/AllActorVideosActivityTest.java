/*
 * Exercises the actor video grid against the server: the first page, paging by scroll, search from
 * the keyboard's search key, the clear icon, opening an actor, and how paging ends. open signs in,
 * builds the screen and stores activity and grid. nextPage, search and row all use those fields,
 * so open, or the same steps done by hand, must run first. Changes to server.pageSize or to
 * failures are made before the request they should affect.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AllActorVideosActivityTest extends AppTestBase {

    private AllActorVideosActivity activity;
    private RecyclerView grid;

    /**
     * Waits for the 6 rows that the first page of the default data holds.
     */
    private void open() {
        signIn();
        activity = Robolectric.buildActivity(AllActorVideosActivity.class).setup().get();
        grid = activity.findViewById(R.id.rv_actorVideos);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
    }

    private void nextPage(int expected) {
        // A 300 px scroll is what makes the screen ask for another page. expected is the total
        // after the page is appended, not the page size.
        grid.smoothScrollBy(0, 300);
        waitFor(() -> grid.getAdapter().getItemCount() == expected);
    }

    private void search(String name, int expected) {
        EditText text = activity.findViewById(R.id.et_searchText);
        text.setText(name);
        // Calling onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search
        // key.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> grid.getAdapter().getItemCount() == expected);
    }

    private View row(int position) {
        // No layout happens by itself here, so the grid is measured and laid out at 900 by 3000
        // pixels to create view holders. A position that does not fit has no holder, and reading
        // itemView then throws a NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 3000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridPagesSearchesClearsAndOpensAnActor() {
        open();
        assertEquals("بهرام نادری", ((TextView) row(0).findViewById(R.id.textView_bestUserName)).getText().toString());
        // The second page adds one actor, so 6 + 1 = 7 and the new row is at position 6.
        nextPage(7);
        assertEquals("فرهاد امینی", ((TextView) row(6).findViewById(R.id.textView_bestUserName)).getText().toString());

        search("کاوه", 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchClearTextIcon).getVisibility());
        row(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActorVideoActivity.class.getName(), video.getComponent().getClassName());
        // The search leaves one actor, and its id travels in the intent as actor_id.
        assertEquals(2, video.getIntExtra("actor_id", 0));

        activity.findViewById(R.id.searchClearTextIcon).performClick();
        // Clearing gives back all 7 rows loaded before the search, not just the first page, and
        // hides the clear icon.
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, activity.findViewById(R.id.searchClearTextIcon).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_searchText)).getText().toString());
    }

    @Test
    public void aNewSearchLooksThroughTheWholeGrid() {
        open();
        // The second search must look through the whole grid, not just the single row left by the
        // first. An empty search then gives back the 6 rows of page one.
        search("کاوه", 1);
        search("نادری", 1);
        assertEquals("بهرام نادری", ((TextView) row(0).findViewById(R.id.textView_bestUserName)).getText().toString());
        search("", 6);
    }

    @Test
    public void oneSwipeLoadsOnePageAndAFailedPageIsToldAndEnds() {
        // With 2 per page, each page adds two rows, so one swipe must end at exactly 4.
        server.pageSize = 2;
        signIn();
        activity = Robolectric.buildActivity(AllActorVideosActivity.class).setup().get();
        grid = activity.findViewById(R.id.rv_actorVideos);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // One swipe: the settling and idle state changes come before any answer.
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // settle leaves time for any second request set off by the same swipe; the count must
        // still be 4.
        settle(1500);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("مینا سپهری", ((TextView) row(3).findViewById(R.id.textView_bestUserName)).getText().toString());

        // A 404 on the list call makes the next page fail. The screen must show the general
        // failure toast and hide its progress bar.
        server.failWith("actorsList", 404);
        grid.smoothScrollBy(0, 300);
        waitFor(() -> activity.getString(R.string.msg_general_api_failure_response).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        open();
        nextPage(7);
        // After 7 rows the last page has been reached, so a further swipe must send no request.
        // The 500 set here would show a toast if one were sent.
        server.failWith500("actorsList");
        grid.smoothScrollBy(0, 300);
        settle(1500);
        idle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(7, grid.getAdapter().getItemCount());
    }
}
