/*
 * Checks the user video grid. The et_searchText box narrows the rows already loaded, while
 * input_search with imgbSearch asks the server and replaces the list. imgbClear drops a server
 * search and starts again at page one. The later tests shrink pageSize so one swipe maps to one
 * page. They check that paging inside a server search stays in that search and that a 500 hides
 * the progress bar.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.UserVideoAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AllUserVideosActivityTest extends AppTestBase {

    @Test
    public void gridPagesFiltersSearchesTheServerAndOpensAVideo() {
        signIn();
        AllUserVideosActivity activity = Robolectric.buildActivity(AllUserVideosActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_userVideos);
        // The default first page gives 6 rows, and one swipe brings the total to 9.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        grid.smoothScrollBy(0, 300);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);

        EditText filter = activity.findViewById(R.id.et_searchText);
        // The keyboard search here leaves 2 of the 9 loaded rows, with no new page.
        filter.setText("رضایی");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Lays the grid out at 900 by 3000 so the two remaining rows exist as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 3000);
        assertEquals("علی رضایی", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_userVideo_userName)).getText().toString());
        // The first matching row opens the user video player with that video's id as userVideo_id.
        grid.getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayUserVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(6, video.getIntExtra("userVideo_id", 0));
        activity.findViewById(R.id.searchClearTextIcon).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 9);

        // With input_search empty, the button only toasts and the 9 rows stay.
        activity.findViewById(R.id.imgbSearch).performClick();
        assertEquals("عبارتی برای جستجو ننوشته اید", ShadowToast.getTextOfLatestToast());
        assertEquals(9, grid.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.input_search)).setText("کریمی");
        // Here the server is searched; waiting for the latest dialog to close lets the answer
        // arrive, after which the grid holds the server's 2 matches.
        activity.findViewById(R.id.imgbSearch).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clearing the server search reloads page one, 6 rows, and the clear button is no longer
        // shown.
        activity.findViewById(R.id.imgbClear).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertFalse(activity.findViewById(R.id.imgbClear).isShown());
    }

    @Test
    public void oneSwipeLoadsOnePage() {
        // With 3 per page, one swipe must end at exactly 6.
        server.pageSize = 3;
        signIn();
        AllUserVideosActivity activity = Robolectric.buildActivity(AllUserVideosActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_userVideos);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // One swipe: the settling and idle state changes come before any answer.
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        settle(1500);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchPagesStayInTheSearchAndClearingStartsAtPageOneAndA500HidesTheProgress() {
        server.pageSize = 1;
        signIn();
        AllUserVideosActivity activity = Robolectric.buildActivity(AllUserVideosActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_userVideos);
        UserVideoAdapter adapter = (UserVideoAdapter) grid.getAdapter();
        waitFor(() -> adapter.getItemCount() == 1);
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> adapter.getItemCount() == 2);
        // Remembers the id at position 1 of the unsearched list, so clearing can later be shown to
        // start over at page one of the whole list.
        int secondOfAll = adapter.getVideo(1).getId();

        ((EditText) activity.findViewById(R.id.input_search)).setText("کریمی");
        // With one row per page, the server search's first page is a single row.
        activity.findViewById(R.id.imgbSearch).performClick();
        waitFor(() -> adapter.getItemCount() == 1);
        // A swipe inside the search must fetch the search's own second page, so the added row also
        // carries the searched family name.
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        settle(1500);
        assertEquals(2, adapter.getItemCount());
        assertEquals("کریمی", adapter.getVideo(1).getFamily_user());

        activity.findViewById(R.id.imgbClear).performClick();
        // Clearing starts again at one row, and its next page gives back secondOfAll.
        waitFor(() -> adapter.getItemCount() == 1);
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(secondOfAll, adapter.getVideo(1).getId());

        // A 500 on the list call must show the 500 message and leave the progress bar hidden.
        server.failWith500("usersVideos");
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> activity.getString(R.string.serverRequestResponse500Message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
