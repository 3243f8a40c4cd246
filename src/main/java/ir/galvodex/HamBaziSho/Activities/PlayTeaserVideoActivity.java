/*
 * Plays a teaser video streamed over HTTP. The video's path comes from the "teaser_data" intent
 * extra and is appended to AppHelper.teaserBaseUrl. initPlayer builds the player from onStart and
 * onResume. releasePlayer tears it down from onPause, onStop and any loss of audio focus, first
 * saving position, window index and play-when-ready so the next initPlayer resumes at the same
 * spot. Playback is prepared only after transient audio focus is granted. The PlayerStateListener
 * drives the loading spinner and interrupt button while it is attached to a player.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.utils.PlayerStateListener;

public class PlayTeaserVideoActivity extends BaseActivity {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private String teaserUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    /**
     * Resume state, written by releasePlayer and read by startPlayback; a fresh activity starts at
     * position 0 of window 0 with autoplay on.
     */
    private long playbackPosition = 0L;
    private int windowIndex = 0;
    private boolean playWhenReady = true;
    /**
     * Static, so every instance of this activity hands the same meter to each player it builds.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private ProgressBar loadingProgress;
    private ImageButton interruptButton;
    private ImageButton fullScreenButton;
    /**
     * Created in onCreate and added to and removed from each player in step with that player's
     * lifetime.
     */
    private PlayerStateListener loadingIndicator;
    private AudioManager audioManager;

    /**
     * Builds a single-file progressive source read over HTTP; the string given to the data source
     * factory is sent as its user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("my_app_name"))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    private void onBackButtonClick(View view) {

        onBackPressed();
    }

    private void initViews() {

        playerView = findViewById(R.id.playerView);
        loadingProgress = findViewById(R.id.prgbr_VideoLoading);
        interruptButton = findViewById(R.id.imgBtn_videoLoadingInterrupt);
        fullScreenButton = findViewById(R.id.exo_fullScreen);
    }

    /**
     * The null check makes repeated calls harmless: onStart builds the player, and the call from
     * onResume that follows does nothing while that player still exists.
     */
    private void initPlayer() {

        if (player == null) {

            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();

            player = new SimpleExoPlayer.Builder(this,
                    new DefaultRenderersFactory(this))
                    .setTrackSelector(new DefaultTrackSelector(trackSelectionFactory))
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            // Added before startPlayback prepares the source, so the loading indicator sees state
            // changes from the first buffering onward.
            player.addListener(loadingIndicator);

            playerView.setPlayer(player);


            startPlayback();
        }
    }

    /**
     * With no extras the screen leaves through onBackPressed. With extras but no "teaser_data" key
     * nothing is prepared and the player stays idle.
     */
    private void startPlayback() {

        Bundle extras = getIntent().getExtras();

        if (extras == null) {

            onBackPressed();

        } else if (extras.containsKey("teaser_data")) {

            // Applied before prepare so the saved state carries over to the new player; for
            // example, a release at 12000 ms gives a seek to window 0, position 12000, on the next
            // start.
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(windowIndex, playbackPosition);

            String teaserUrlString = AppHelper.teaserBaseUrl + extras.getString("teaser_data");
            Uri teaserUrl = Uri.parse(teaserUrlString);
            MediaSource mediaSource = buildMediaSource(teaserUrl);
            // If focus is not granted the source is never prepared, and the video stays idle until
            // initPlayer runs again on a later start or resume.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Passing false for resetPosition keeps the seek made above instead of starting from
            // zero.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                player.prepare(mediaSource, false, false);
        }
    }

    /**
     * State is read before release because the player cannot report it afterwards. Nulling the
     * field lets initPlayer build a new player, and a second call, such as onStop after onPause,
     * does nothing.
     */
    private void releasePlayer() {

        if (player != null) {

            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();

            player.removeListener(loadingIndicator);
            audioManager.abandonAudioFocus(audioFocusListener);
            player.release();
            player = null;
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Any loss of audio focus releases the player
                    Log.v("TAG_AUDIO_FOCUS", "Stop player, because lost audio focus");
                    // Position is saved inside releasePlayer, so the player rebuilt on the next
                    // onStart or onResume continues from where focus was lost.
                    releasePlayer();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_teaser_video);

        ((ImageView) findViewById(R.id.toolbar_img_back)).setOnClickListener(this::onBackButtonClick);

        initViews();
        initBaseActivity();

        // Must exist before onStart runs initPlayer, which adds this listener to the player.
        loadingIndicator = new PlayerStateListener(loadingProgress, interruptButton);

        // Fetched here because startPlayback and releasePlayer both use it once the player
        // lifecycle begins in onStart.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        fullScreenButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {

        super.onPause();

        releasePlayer();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Does work only when onPause released the player and the activity resumed without passing
        // through onStop and onStart.
        if (player == null) initPlayer();

    }

    @Override
    public void onStart() {

        super.onStart();
        initPlayer();
    }

    @Override
    public void onStop() {

        super.onStop();
        releasePlayer();
    }
}
