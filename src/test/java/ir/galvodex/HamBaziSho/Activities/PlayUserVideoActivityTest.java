/*
 * Exercises the user-video player screen against the test server. It covers the shown details and
 * like toggling, the buttons that open the scenario and acting screens, paging of the list of
 * other videos, the player across focus loss and pause, and an unknown id. Each test signs in and
 * opens the screen with the intent AppHelper.openUserVideo builds on a throwaway host activity. It
 * then clicks views and polls with waitFor until server answers arrive. Server data such as a
 * video's like set is read directly to confirm that clicks changed it.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.UserVideoHorizontalAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayUserVideoActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The host is only built, never created; it exists to capture the intent openUserVideo starts,
     * which then drives setup through create, start and resume.
     */
    private static ActivityController<PlayUserVideoActivity> open(int id) {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        AppHelper.openUserVideo(host, id);
        return Robolectric.buildActivity(PlayUserVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static Player player(Activity a) {
        return ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    /** The ids of the listed videos, in order. */
    private static String ids(RecyclerView list) {
        // Example: a list holding videos 11 and 10 gives "11,10,", always with a trailing comma.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.append(((UserVideoHorizontalAdapter) list.getAdapter()).getVideo(i).getId()).append(',');
        }
        return ids.toString();
    }

    /** One short fling of the list (two scroll-state changes), then time for every page it asked for to arrive. */
    private static void scrollAndSettle(RecyclerView list) throws InterruptedException {
        // The count is taken first so waitFor can tell when a further page has been appended.
        // waitFor fails after its 10-second cap if none arrives, so callers use this only when
        // more pages exist. The loop then alternates real sleeps with looper time so any extra
        // page request would also show up before the caller asserts.
        int before = list.getAdapter().getItemCount();
        list.smoothScrollBy(0, 300);
        list.stopScroll();
        waitFor(() -> list.getAdapter().getItemCount() > before);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    @Test
    public void showsVideoLikesAndOpensOthersScenarioAndActing() {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).get();
        AppHelper.openUserVideo(host, 12);
        PlayUserVideoActivity a = Robolectric.buildActivity(PlayUserVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> text(a, R.id.tv_videoTitle).length() > 0);
        assertEquals("جشن تولد", text(a, R.id.tv_videoTitle));
        assertTrue(a.findViewById(R.id.tv_videoTitle).isShown());
        assertTrue(text(a, R.id.tv_actorName).startsWith("مریم کریمی با آرین مهر"));
        assertEquals("1", text(a, R.id.tv_likeCounter));
        assertNotNull(((PlayerView) a.findViewById(R.id.playerView)).getPlayer());

        // This is the server's live like set for the video opened as id 12. Entry 1 must appear
        // after the first click and disappear after the second, while the counter goes 1, 2, 1.
        Set<Integer> likes = server.data.videos.get(11).likes;
        a.findViewById(R.id.likeContainer).performClick();
        waitFor(() -> text(a, R.id.tv_likeCounter).equals("2"));
        assertTrue(likes.contains(1));
        a.findViewById(R.id.likeContainer).performClick();
        waitFor(() -> text(a, R.id.tv_likeCounter).equals("1"));
        assertFalse(likes.contains(1));

        a.findViewById(R.id.btn_viewScenario).performClick();
        Intent scenario = shadowOf(a).getNextStartedActivity();
        assertEquals(ScenarioContentActivity.class.getName(), scenario.getComponent().getClassName());
        assertEquals(AppHelper.scenarioBaseUrl + "uploads/scenarios/19-page.png", scenario.getStringExtra("scenario_pdf_url"));

        a.findViewById(R.id.btn_iAlsoActing).performClick();
        // Unlike the scenario button, the acting screen is started later, so it is polled with
        // peek, which leaves the intent for the getNextStartedActivity that follows.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent acting = shadowOf(a).getNextStartedActivity();
        assertEquals(IAlsoActingActivity.class.getName(), acting.getComponent().getClassName());
        assertEquals(19, acting.getIntExtra("scenario_id", 0));
        assertEquals(2, acting.getIntExtra("step", 0));

        RecyclerView list = a.findViewById(R.id.rv_message);
        PlayActorVideoActivityTest.rows(list);
        list.getChildAt(0).performClick();
        waitFor(() -> text(a, R.id.tv_videoTitle).equals("کافه"));
        assertEquals("0", text(a, R.id.tv_likeCounter));
        a.findViewById(R.id.btn_iAlsoActing).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // After switching rows, acting carries the new video's scenario 16 instead of 19, and no
        // toast may have appeared anywhere in the flow.
        assertEquals(16, shadowOf(a).getNextStartedActivity().getIntExtra("scenario_id", 0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listPagesOneAtATimeWithoutRestartingTheVideoAndAfreshForAnother() throws InterruptedException {
        signIn();
        // With two items per page the first load shows two rows and each fling must add exactly
        // two more: "11,10," then "11,10,9,8,".
        server.pageSize = 2;
        PlayUserVideoActivity a = open(12).get();
        RecyclerView list = a.findViewById(R.id.rv_message);
        // The timeline is also awaited at two windows so the seek to window 1 at 3000 ms lands on
        // loaded media.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && player(a).getCurrentTimeline().getWindowCount() == 2);
        player(a).seekTo(1, 3000);

        scrollAndSettle(list);
        // Four ids while the player is still at window 1, 3000 ms show that paging extends the
        // list without resetting playback.
        assertEquals("11,10,9,8,", ids(list));
        assertEquals(1, player(a).getCurrentWindowIndex());
        assertEquals(3000, player(a).getCurrentPosition());

        PlayActorVideoActivityTest.rows(list);
        list.getChildAt(0).performClick();
        // The clicked row was id 11, so the list restarts from page one for the new video. The
        // count drops back to 2, and after one fling the list reads "12,10,9,8,": the video just
        // left, 12, now appears where 11 was.
        waitFor(() -> text(a, R.id.tv_videoTitle).equals("کافه") && list.getAdapter().getItemCount() == 2);
        scrollAndSettle(list);
        assertEquals("12,10,9,8,", ids(list));
    }

    @Test
    public void playerComesBackAfterFocusLossAndPauseAndStartsAnotherVideoFromItsStart() {
        signIn();
        ActivityController<PlayUserVideoActivity> c = open(12);
        PlayUserVideoActivity a = c.get();
        waitFor(() -> player(a) != null && player(a).getCurrentTimeline().getWindowCount() == 2);
        AudioManager audio = (AudioManager) a.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Fires a transient audio-focus loss through the listener the activity last registered,
        // then presses btn_actorVideo and waits until the player is no longer buffering.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        a.findViewById(R.id.btn_actorVideo).performClick();
        waitFor(() -> player(a).getPlaybackState() != Player.STATE_BUFFERING);

        player(a).seekTo(1, 3000);
        // The player sits at window 1, 3000 ms before pause, stop and start. The media array is
        // taken before resume, and its first slot is still 0 after it. The expected state
        // afterwards is window 0 at 3000 ms.
        c.pause().stop().start();
        int[] media = PlayActorVideoActivityTest.mediaSet(player(a));
        c.resume();
        assertEquals(0, media[0]);
        assertEquals(0, player(a).getCurrentWindowIndex());
        assertEquals(3000, player(a).getCurrentPosition());

        RecyclerView list = a.findViewById(R.id.rv_message);
        PlayActorVideoActivityTest.rows(list);
        list.getChildAt(0).performClick();
        waitFor(() -> text(a, R.id.tv_videoTitle).equals("کافه"));
        // Opening another video from the list must start it at position 0, not carry over the
        // earlier 3000 ms.
        assertEquals(0, player(a).getCurrentPosition());
    }

    @Test
    public void unknownVideoLeavesActingAndReplayIdle() {
        signIn();
        PlayUserVideoActivity a = open(999).get();
        // Id 999 is not in the server data, so the screen ends with the not-found toast. Both
        // buttons are then pressed and 500 ms idled to show that neither starts an activity nor
        // finishes this one.
        waitFor(() -> "ویدئو پیدا نشد".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btn_iAlsoActing).performClick();
        a.findViewById(R.id.btn_actorVideo).performClick();
        idle(500);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
