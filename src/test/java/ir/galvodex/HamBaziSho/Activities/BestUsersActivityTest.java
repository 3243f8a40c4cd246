/*
 * Checks the best users screen. It shows the top five rows and, when the signed-in user is not
 * among them, a separate card with that user's points, rank and video count. open waits for the
 * progress bar to hide; rows lays the list out at 800 by 2000 so the five children exist. Tests
 * change server.data before signIn and open, so the first load sees the change.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BestUsersActivityTest extends AppTestBase {

    private BestUsersActivity open() {
        BestUsersActivity activity = Robolectric.buildActivity(BestUsersActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.prgbr_bestUsersContainer).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(BestUsersActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_bestUsers);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    @Test
    public void showsTheFiveBestAndTheCurrentUsersCard() {
        // With only 10 points the first stored user falls outside the top five, so the card shows
        // that user with rank 7.
        server.data.users.get(0).point = 10;
        signIn();
        BestUsersActivity activity = open();

        RecyclerView list = rows(activity);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("علی رضایی", text(list.getChildAt(0), R.id.userName));
        assertEquals("300", text(list.getChildAt(0), R.id.userPoint));
        assertEquals("رضا موسوی", text(list.getChildAt(4), R.id.userName));
        View card = activity.findViewById(R.id.currentUserCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreIcon).getVisibility());
        assertEquals("سارا احمدی", text(card, R.id.userName));
        assertEquals("10", text(card, R.id.userPoint));
        assertEquals("7", text(card, R.id.userRank));
        assertEquals("1", text(card, R.id.videoCount));
    }

    @Test
    public void fiveEntriesShowNoCurrentUserCard() {
        // Removing index 6 before index 5 keeps the second index pointing at the intended entry.
        // The five users left put the signed-in one in the list at position 3, so neither the card
        // nor the more icon shows.
        server.data.users.remove(6);
        server.data.users.remove(5);
        signIn();
        BestUsersActivity activity = open();

        assertEquals(5, rows(activity).getAdapter().getItemCount());
        assertEquals("سارا احمدی", text(rows(activity).getChildAt(3), R.id.userName));
        assertEquals(View.GONE, activity.findViewById(R.id.currentUserCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moreIcon).getVisibility());
    }

    @Test
    public void onlyTheUsersOwnRowKeepsItsHighlightWhenRowsAreReused() {
        // 1000 points puts the user's own row at the top of the list.
        server.data.users.get(0).point = 1000;
        signIn();
        RecyclerView list = open().findViewById(R.id.rv_bestUsers);
        // A window 70 pixels high holds about one row, so scrolling reuses row views. A reused
        // view that kept the highlight from the user's row would fail the check below.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 70);
        int mine = ContextCompat.getColor(list.getContext(), R.color.cardSideBestUserMine);
        // a window of about one row, scrolled from the user's row at the top to the last row
        for (int step = 0; step < 12; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int color = ((GradientDrawable) row.findViewById(R.id.userRank).getBackground()).getColor().getDefaultColor();
                // The row's name is the assertion message. The highlight color must appear exactly
                // when the row is the user's own.
                assertEquals(text(row, R.id.userName), "سارا احمدی".equals(text(row, R.id.userName)), color == mine);
            }
        }
    }

    @Test
    public void rowsShowWithNoStoredUser() {
        // Only a token is stored, with no user object, and the five rows must still show.
        prefs().edit().putString("api_token", StandInData.DEMO_TOKEN).commit();
        assertEquals(5, rows(open()).getChildCount());
    }

    @Test
    public void code401OpensLoginAndHttp500ShowsItsMessageWithRetry() {
        // A token the server does not know brings code 401: a toast, the screen finishing and
        // LoginActivity started.
        prefs().edit().putString("api_token", "expired").commit();
        BestUsersActivity activity = open();
        assertEquals(activity.getString(R.string.message_other_person), ShadowToast.getTextOfLatestToast());
        assertEquals(true, activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // A 500 on the top-users call shows its message and the no-network container.
        server.failWith500("top5UsersByPoint");
        activity = open();
        assertEquals(activity.getString(R.string.serverRequestResponse500Message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetworkConnectionContainer).getVisibility());

        // After clearFailures the retry button loads again. retried is an effectively final copy
        // for the lambda, because activity was reassigned.
        server.clearFailures();
        activity.findViewById(R.id.networkConnectionTryAgain).performClick();
        BestUsersActivity retried = activity;
        waitFor(() -> retried.findViewById(R.id.bestUsersContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.noNetworkConnectionContainer).getVisibility());
    }
}
