/*
 * Checks that the teaser player opens the clip named by its teaser_data extra and starts it. The
 * activity is built only through start, its player is taken from playerView, and the
 * PlayActorVideoActivityTest.mediaSet array is obtained before the remaining lifecycle steps run.
 * After postCreate, resume and visible, the current item's URI must be teaserBaseUrl plus the
 * data, and play-when-ready must be set.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;

public class PlayTeaserVideoActivityTest extends AppTestBase {

    @Test
    public void playsTheTeaserHomeHandsOver() {
        signIn();
        String data = server.data.teasers.get(0).data;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayTeaserVideoActivity.class)
                .putExtra("teaser_data", data);
        ActivityController<PlayTeaserVideoActivity> c = Robolectric.buildActivity(PlayTeaserVideoActivity.class, intent).create().start();
        Player player = ((PlayerView) c.get().findViewById(R.id.playerView)).getPlayer();
        int[] media = PlayActorVideoActivityTest.mediaSet(player);
        // The media array was taken before these steps, so its first slot still being 0 afterwards
        // is what the first assertion requires of postCreate, resume and visible.
        c.postCreate(null).resume().visible();
        assertEquals(0, media[0]);
        assertEquals(AppHelper.teaserBaseUrl + data,
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(true, player.getPlayWhenReady());
    }
}
