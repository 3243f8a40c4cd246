/*
 * Mirrors ExoPlayer's playback state onto a spinner and a play button, and logs each change.
 * Buffering shows the spinner and hides the button, ready hides both, and idle hides the spinner
 * and shows the button. Ended and unknown states leave both views as they were and are only
 * logged.
 */
package ir.galvodex.HamBaziSho.utils;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;

public class PlayerStateListener implements Player.EventListener {

    private ProgressBar progressBar;
    private ImageButton playButton;

    public PlayerStateListener(ProgressBar progressBar, ImageButton imageButton) {
        this.progressBar = progressBar;
        playButton = imageButton;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString;
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE      -";
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);

                break;
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING -";
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);

                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY     -";
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);

                break;
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED     -";
                break;
            default:
                stateString = "UNKNOWN_STATE             -";
                break;
        }
        // The padded state strings keep the log lines aligned in one column.
        Log.d("ExoPlayer - Listener", "changed state to " + stateString + " playWhenReady: " + playWhenReady);
    }
}
