/*
 * Tests PlayActorVideoActivity opened the way AppHelper.openActorVideo opens it. Actor 1 checks
 * the text fields, the message rows, the player, the scenario PDF link, the refusal to act twice,
 * and fullscreen toggling. Actor 5 checks the start of the acting flow and opening a user video.
 * Further tests cover an unknown token, a server error, not reloading media when the screen
 * returns, and loading one page per fling. Helpers lay out the RecyclerView so rows exist, and
 * they count playlist changes on the player.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayActorVideoActivityTest extends AppTestBase {

    /**
     * A plain host Activity captures the intent that AppHelper.openActorVideo starts, and that
     * intent builds the activity, so the test receives exactly the extras the app sends.
     */
    private ActivityController<PlayActorVideoActivity> controller(int actorId) {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        AppHelper.openActorVideo(host, actorId);
        return Robolectric.buildActivity(PlayActorVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private PlayActorVideoActivity open(int actorId) {
        return controller(actorId).get();
    }

    /** Counts the media handed to the player from now on. */
    static int[] mediaSet(Player player) {
        int[] count = {0};
        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) count[0]++;
            }
        });
        return count;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out at 1000x5000 so the rows get views, then returns the number of child
     * views. That equals the item count only while every item fits in the height.
     */
    static int rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv.getChildCount();
    }

    @Test
    public void showsActorVideoAndActsOnItsButtons() {
        signIn();
        PlayActorVideoActivity a = open(1);
        waitFor(() -> text(a, R.id.tv_videoTitle).length() > 0);
        assertEquals("گفتگوی پدر و پسر", text(a, R.id.tv_videoTitle));
        assertEquals("بهرام نادری", text(a, R.id.tv_actorName));
        assertEquals("بازیگر سینما و تلویزیون", text(a, R.id.tv_actorBio));
        RecyclerView list = a.findViewById(R.id.rv_message);
        // Actor 1's scenario must show three message rows, and the player must already be attached
        // to the view.
        assertEquals(3, rows(list));
        assertNotNull(((com.google.android.exoplayer2.ui.PlayerView) a.findViewById(R.id.playerView)).getPlayer());

        a.findViewById(R.id.btn_viewScenario).performClick();
        Intent scenario = shadowOf(a).getNextStartedActivity();
        assertEquals(ScenarioContentActivity.class.getName(), scenario.getComponent().getClassName());
        assertEquals(AppHelper.scenarioBaseUrl + "uploads/scenarios/11.pdf", scenario.getStringExtra("scenario_pdf_url"));

        // Actor 1 has already acted in this scenario, so the button shows a toast and starts
        // nothing.
        a.findViewById(R.id.btn_iAlsoActing).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("شما قبلا"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        View fullScreen = a.findViewById(R.id.exo_fullScreen);
        View player = a.findViewById(R.id.playerView);
        // Fullscreen requests landscape and sets the height to MATCH_PARENT (-1). The first back
        // press restores portrait and a positive height without finishing. Only the second back
        // press finishes.
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(-1, player.getLayoutParams().height);
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertTrue(player.getLayoutParams().height > 0);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        PlayActorVideoActivity other = open(5);
        waitFor(() -> text(other, R.id.tv_videoTitle).length() > 0);
        other.findViewById(R.id.btn_iAlsoActing).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it after the wait. Actor 5 leads to scenario 15 at step 2.
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent acting = shadowOf(other).getNextStartedActivity();
        assertEquals(IAlsoActingActivity.class.getName(), acting.getComponent().getClassName());
        assertEquals(15, acting.getIntExtra("scenario_id", 0));
        assertEquals(2, acting.getIntExtra("step", 0));

        RecyclerView otherList = other.findViewById(R.id.rv_message);
        rows(otherList);
        // Clicking the first row opens the user video with id 10 and closes this screen.
        otherList.getChildAt(0).performClick();
        assertEquals(10, shadowOf(other).getNextStartedActivity().getIntExtra("userVideo_id", 0));
        assertTrue(other.isFinishing());
    }

    @Test
    public void unknownTokenGoesToLoginAndServerErrorShowsItsMessage() {
        // Without signing in, the token is unknown, so the activity shows the other-person
        // message, starts LoginActivity and finishes.
        PlayActorVideoActivity a = open(1);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.message_other_person), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // A 500 from getScenario must finish the screen with the server-error toast and start
        // nothing.
        server.failWith500("getScenario");
        PlayActorVideoActivity failed = open(1);
        waitFor(failed::isFinishing);
        assertEquals(a.getString(R.string.serverRequestResponse500Message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void returningToTheScreenStartsTheVideoOnce() {
        signIn();
        ActivityController<PlayActorVideoActivity> c = controller(1);
        PlayerView view = c.get().findViewById(R.id.playerView);
        waitFor(() -> view.getPlayer() != null);
        c.pause().stop().start();
        // The counter is attached after the restart and before resume, so any playlist change made
        // by resume is counted. The expected 0 means the existing media is kept.
        int[] media = mediaSet(view.getPlayer());
        c.resume();
        assertEquals(0, media[0]);
    }

    @Test
    public void aFlingAsksForOneNextPageAtATime() {
        // A page size of 1 makes each request add exactly one item, so the item count equals the
        // number of pages loaded.
        server.pageSize = 1;
        signIn();
        RecyclerView list = open(1).findViewById(R.id.rv_message);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Two scroll-state changes (settling, idle) before page 2 answers, then time for any other answer.
        list.smoothScrollBy(0, 300);
        // Stopping the scroll ends the fling so the list reaches idle, and the next page is
        // requested during that scroll.
        list.stopScroll();
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // After page 2 arrives, extra time lets any duplicate request answer. The count must stay
        // at 2, and only the next scroll may load page 3.
        settle(500);
        assertEquals(2, list.getAdapter().getItemCount());
        list.smoothScrollBy(0, 300);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
