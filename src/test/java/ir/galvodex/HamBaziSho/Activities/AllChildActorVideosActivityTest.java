/*
 * Checks the child actor grid with one actor per page, so the row count tracks the pages loaded:
 * 1, 2, 3. It also covers search by the keyboard key, opening the found actor and clearing back to
 * every loaded row.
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

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AllChildActorVideosActivityTest extends AppTestBase {

    @Test
    public void gridPagesSearchesClearsAndOpensAChildActor() {
        // Must be set before the screen is built, so the first request already asks for one actor.
        server.pageSize = 1;
        signIn();
        AllChildActorVideosActivity activity = Robolectric.buildActivity(AllChildActorVideosActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_actorVideos);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // One swipe: the settling and idle state changes come before any answer.
        grid.smoothScrollBy(0, 300);
        grid.stopScroll();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // A second request set off by the single swipe would raise the count past 2.
        settle(1500);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.smoothScrollBy(0, 300);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        EditText text = activity.findViewById(R.id.et_searchText);
        text.setText("مهر");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 3000);
        // After the search only one row exists, so child 0 is that row.
        View row = grid.getChildAt(0);
        assertEquals("آرین مهر", ((TextView) row.findViewById(R.id.textView_bestUserName)).getText().toString());
        row.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActorVideoActivity.class.getName(), video.getComponent().getClassName());
        // The found child actor's id travels in the intent as actor_id.
        assertEquals(9, video.getIntExtra("actor_id", 0));

        activity.findViewById(R.id.searchClearTextIcon).performClick();
        // Clearing gives back the three rows loaded before the search.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }
}
