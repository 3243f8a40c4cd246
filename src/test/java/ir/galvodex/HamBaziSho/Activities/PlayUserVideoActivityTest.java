package ir.galvodex.HamBaziSho.Activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayUserVideoActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
        assertEquals(AppHelper.adminBaseUrlQuaternary + "uploads/scenarios/19-page.png", scenario.getStringExtra("scenario_pdf_url"));

        a.findViewById(R.id.btn_iAlsoActing).performClick();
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
        assertEquals(16, shadowOf(a).getNextStartedActivity().getIntExtra("scenario_id", 0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
