/*
 * Checks PlayerStateListener, which shows or hides a loading ProgressBar and a play ImageButton as
 * a player reports its state. It uses the two views from PlayTeaserVideoActivity's layout and
 * calls onPlayerStateChanged directly, with no player.
 */
package ir.galvodex.HamBaziSho.utils;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.galvodex.HamBaziSho.Activities.PlayTeaserVideoActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;

public class PlayerStateListenerTest extends AppTestBase {

    @Test
    public void loadingShownWhileBufferingAndHiddenWhenReady() {
        // Only create runs, which inflates the layout so that findViewById finds both views.
        PlayTeaserVideoActivity a = Robolectric.buildActivity(PlayTeaserVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayTeaserVideoActivity.class)).create().get();
        ProgressBar loading = a.findViewById(R.id.prgbr_VideoLoading);
        ImageButton play = a.findViewById(R.id.imgBtn_videoLoadingInterrupt);
        PlayerStateListener listener = new PlayerStateListener(loading, play);

        listener.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // STATE_ENDED leaves the loading bar as buffering left it; only STATE_READY hides it.
        listener.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(View.VISIBLE, loading.getVisibility());
        listener.onPlayerStateChanged(true, Player.STATE_READY);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // Idle with playWhenReady false shows the play button and keeps the loading bar hidden.
        listener.onPlayerStateChanged(false, Player.STATE_IDLE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
