/*
 * Robolectric tests of the my-videos list in MainActivity, opened with the fromIAlsoActivity extra
 * and filled from the server's data for the signed-in user. The first test clicks each of the four
 * items and checks where its review state leads: a dialog only, the player, or step 5 of
 * IAlsoActingActivity with that item's scenario id. The second test checks paging: with one item
 * per page, one fling must load exactly one more page, and a later scroll must still load the
 * next.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.galvodex.HamBaziSho.Activities.IAlsoActingActivity;
import ir.galvodex.HamBaziSho.Activities.MainActivity;
import ir.galvodex.HamBaziSho.Activities.PlayUserVideoActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyVideosFragmentTest extends AppTestBase {

    @Test
    public void eachReviewStateLeadsWhereItShould() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
        // The list fills asynchronously, so the loop keeps calling idle(20) until rv_myVideo
        // exists and holds all four items.
        waitFor(() -> {
            idle(20);
            RecyclerView list = main.findViewById(R.id.rv_myVideo);
            return list != null && list.getAdapter().getItemCount() == 4;
        });
        RecyclerView list = main.findViewById(R.id.rv_myVideo);
        // RecyclerView binds view holders only during layout, so without this pass
        // findViewHolderForAdapterPosition would return null; the 4000-pixel height leaves room
        // for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);

        // newest first: not sent, rejected, pending, approved
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2, the pending video, only shows a dialog with the pending title and starts
        // nothing, and its OK button just closes it.
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals("در انتظار تایید", ((TextView) pending.findViewById(R.id.dialog_title)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        pending.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(pending.isShowing());

        // Position 3, the approved video, opens PlayUserVideoActivity with its id 1 as
        // userVideo_id.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayUserVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("userVideo_id", 0));

        // Position 1, the rejected video, first shows the review message, and only pressing OK
        // goes on to step 5 for scenario 13.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog rejected = ShadowDialog.getLatestDialog();
        assertEquals("صدای ویدئو واضح نیست", ((TextView) rejected.findViewById(R.id.dialog_message)).getText().toString());
        rejected.findViewById(R.id.dialog_btn_ok).performClick();
        assertStep5(shadowOf(main).getNextStartedActivity(), 13);

        // Position 0, the video not yet sent, goes straight to step 5 for scenario 14 without a
        // dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertStep5(shadowOf(main).getNextStartedActivity(), 14);
    }

    @Test
    public void oneFlingAsksForTheNextPageOnce() {
        // One item per page, so the item count equals the number of pages loaded.
        server.pageSize = 1;
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
        waitFor(() -> {
            idle(20);
            RecyclerView list = main.findViewById(R.id.rv_myVideo);
            return list != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = main.findViewById(R.id.rv_myVideo);
        // the fling starts and settles while page 2 is loading
        synchronized (server) {
            list.smoothScrollBy(0, 300);
            idle(1000);
        }
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        settle(1000);
        assertEquals(2, list.getAdapter().getItemCount());

        // A fresh scroll after page 2 has landed must still fetch page 3.
        list.smoothScrollBy(0, 300);
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
    }

    /**
     * An extra that is missing reads as 0, so it fails the step and scenario checks.
     */
    private static void assertStep5(Intent intent, int scenarioId) {
        assertEquals(IAlsoActingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("step", 0));
        assertEquals(scenarioId, intent.getIntExtra("scenario_id", 0));
    }
}
