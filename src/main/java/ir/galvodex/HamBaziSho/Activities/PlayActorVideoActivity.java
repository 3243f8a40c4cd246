/*
 * Shows one actor's video from the server, plays it with ExoPlayer, and lists user videos under
 * it, fetching more pages as the list scrolls. onCreate binds the views, wires the buttons and the
 * scroll listener, and calls loadActorVideo for page "1". The Retrofit callback fills the text
 * views, builds videoUrl, calls initPlayer and appends user videos to the list shared with the
 * adapter. The player is built in initPlayer and prepared in startPlayback only when audio focus
 * is granted. releasePlayer saves position, window and play flag so the next initPlayer resumes
 * there; lifecycle hooks and the focus listener drive that cycle, while isFullScreen is shared by
 * toggleFullScreen and onBackPressed.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import retrofit2.Callback;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.ActorVideo;
import ir.galvodex.HamBaziSho.Models.Response.CheckStateRegisterInScenarioResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetActorVideoInfoResponse;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.adapters.UserVideoHorizontalAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.utils.PlayerStateListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayActorVideoActivity extends BaseActivity {

    private static final String TAG = PlayActorVideoActivity.class.getSimpleName();
    /**
     * Set once a page comes back with no next_page_url; after that, responses still refresh the
     * actor details but no longer append user videos.
     */
    private boolean lastPageReached = false;
    /**
     * Page number kept as a string for the API call. onCreate resets it to "1", which also selects
     * the full-page loader, and the scroll listener parses and increments it, so "2" becomes "3".
     */
    private String currentPage = "1";
    /**
     * Used only as a flag: non-null means another page may be requested. The scroll listener
     * clears it before asking, and only a non-empty response sets it again.
     */
    private String nextPageUrl;
    private String sampleUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    /**
     * Stays null until a response carries an actor video; onStart and onResume build a player only
     * once it is set, because startPlayback parses it.
     */
    private String videoUrl = null;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PlayerStateListener playerStateListener;
    private TextView videoTitleText;
    private View emptyView;
    private TextView actorNameText;
    private TextView actorBioText;
    private TextView videoDescriptionText;
    private TextView sendDateText;
    private TextView sendingDeadlineText;
    private PlayerView playerView;
    private View playerViewContainer;
    private AudioManager audioManager;
    private ProgressBar loadingProgressBar;
    private ImageButton loadingInterruptButton;
    private ImageButton fullScreenButton;
    /**
     * Null whenever no player exists: initPlayer builds one only when this is null, and
     * releasePlayer sets it back to null.
     */
    private SimpleExoPlayer player;
    private boolean isFullScreen = false;
    /**
     * The three resume fields are written by releasePlayer and applied by startPlayback. Their
     * defaults start window 0 at position 0 and play as soon as the player is ready.
     */
    private long playbackPosition = 0;
    private int resumeWindowIndex = 0;
    private boolean playWhenReady = true;
    private Button viewScenarioButton;
    private Button iAlsoActingButton;
    private UserVideoHorizontalAdapter adapter;
    /**
     * The same list instance is handed to the adapter in setupRecyclerView, so appending to it and
     * calling notifyDataSetChanged shows the new rows; replacing the list would detach it from the
     * adapter.
     */
    private List<UserVideo> userVideos = new ArrayList<>();
    /**
     * Null until the first successful response; onViewScenarioClick and checkRegisterInScenario
     * both read it.
     */
    private ActorVideo actorVideo;
    /**
     * Read from the intent extras on each loadActorVideo call and reused later by
     * checkRegisterInScenario.
     */
    private int actorId;

    /**
     * Static, so every player built by this class shares one bandwidth meter.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Any loss of focus, including transient and duckable loss, calls releasePlayer(), which saves
     * the position and gives up focus. Regaining focus does nothing; the next initPlayer builds a
     * new player.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes other than the listed constants fall through the switch and are
            // ignored.
            switch (focusChange) {
                // Focus gained: nothing to do.
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                // Focus lost: halt the player and abandon audio focus.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.v("TAG_AUDIO_FOCUS", "Stop player, because lost audio focus");
                    releasePlayer();
                    break;
            }
        }
    };

    /**
     * Each call builds a new data-source chain: the HTTP factory with AppHelper's user agent,
     * wrapped with the one SimpleCache shared with PlayUserVideoActivity.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(AppHelper.userAgent);
        com.google.android.exoplayer2.upstream.cache.SimpleCache simpleCache = PlayUserVideoActivity.getSimpleCache();
        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(simpleCache, httpDataSourceFactory);
        // ProgressiveMediaSource reads one plain media file, such as an MP4 stream, through the
        // cache-backed factory rather than an adaptive manifest.
        return new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Mutates the layout params captured once in onCreate and applies them again, switching
     * between portrait with a 16:9 player and landscape with the player filling the parent; the
     * button icon follows the state.
     */
    private void toggleFullScreen(ConstraintLayout.LayoutParams layoutParams, View v) {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            // Height is the width times 9/16 with integer division: a 1080-pixel-wide screen gives
            // 1080 * 9 / 16 = 607.
            layoutParams.height = getScreenWidth() * 9 / 16; // 16:9
            playerView.setLayoutParams(layoutParams);
            isFullScreen = false;
            fullScreenButton.setImageResource(R.drawable.exo_controls_fullscreen_enter);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(layoutParams);
            isFullScreen = true;
            fullScreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
        }
    }

    /**
     * Checks the network before any server call, so an offline tap only shows a toast.
     */
    private void onIAlsoActingClick(View view) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext()))
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed), Toast.LENGTH_SHORT).show();
        else
            checkRegisterInScenario();
    }

    /**
     * Fetches one page of actor-video info for actorId. Page "1" hides the content behind a
     * full-page loader, while later pages show only the bottom progressBar. Every successful page
     * also rewrites the actor details, and its call to initPlayer does nothing while a player
     * already exists.
     */
    private void loadActorVideo(String currentPage) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The token comes from private preferences and is the empty string when none is stored;
        // the server answers a rejected token with body code 401.
        String api_token = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("api_token", "");
        Map<String, String> api_key = new HashMap<>();
        api_key.put("APP_KEY", "YOUR_APP_KEY");

        // getExtras() must be non-null here; a missing "actor_id" key yields 0.
        actorId = getIntent().getExtras().getInt("actor_id");

        retrofit2.Call<GetActorVideoInfoResponse> getActorVideoResponseCall = apiService.getActorVideoInfo(currentPage, actorId, api_token, api_key);

        View contentContainer = findViewById(R.id.pageContentContainer);
        View loadingContainer = findViewById(R.id.pageContentLoadingContainer);

        // Only the first page swaps the whole content area for the loader; later pages keep the
        // list visible.
        if (currentPage.equals("1")) {
            loadingContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        } else
            progressBar.setVisibility(View.VISIBLE);

        getActorVideoResponseCall.enqueue(new Callback<GetActorVideoInfoResponse>() {

            @Override
            public void onResponse(retrofit2.Call<GetActorVideoInfoResponse> call, retrofit2.Response<GetActorVideoInfoResponse> response) {

                // Every response path restores the containers and hides the progress bar before
                // the status is checked, so no outcome leaves a loader on screen.
                contentContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // A result of 500 shows a toast and closes the screen. When isSuccessful() is false the
                // callback returns with no message, leaving the just-revealed content empty on the
                // first page.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "getActorVideoContentFromServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayActorVideoActivity.this,
                            R.string.serverRequestResponse500Message,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (!response.isSuccessful())
                    return;

                Log.v("API_RESPONSE", TAG + "->" +
                        "getActorVideoContentFromServer" + "->" +
                        R.string.serverRequestResponse200Message);

                if (response.body() == null)
                    return;

                // This code is the app-level status inside the body, separate from the HTTP status
                // checked above.
                if (response.body().getCode() == HttpURLConnection.HTTP_OK) {

                    if (response.body().getActorVideo() != null) {
                        // The actor video is optional in the body; when it is absent, the previous
                        // details and player are left as they are.
                        actorVideo = response.body().getActorVideo();

                        videoTitleText.setText(actorVideo.getTitle() == null ? "" : actorVideo.getTitle());
                        // The full name is shown only when both parts are non-null; otherwise the
                        // field is blanked.
                        actorNameText.setText(
                                actorVideo.getName_actor() == null || actorVideo.getFamily_actor() == null ?
                                        "" : actorVideo.getName_actor() + " " + actorVideo.getFamily_actor());
                        actorBioText.setText(actorVideo.getActor_info() == null ? "" : actorVideo.getActor_info());
                        videoDescriptionText.setText(actorVideo.getDescription() == null ? "" : actorVideo.getDescription());
                        // Both date fields get a fixed Persian label and a line break before the
                        // value, or are blanked when the date is null.
                        sendDateText.setText(actorVideo.getSend_date() == null ? "" : "تاریخ ارسال: \n" + actorVideo.getSend_date());
                        sendingDeadlineText.setText(actorVideo.getEnd_date() == null ? "" : "مهلت ارسال: \n" + actorVideo.getEnd_date());

                        // The server sends a relative path, which is appended to the scenario base
                        // URL to give the playable address.
                        videoUrl = AppHelper.scenarioBaseUrl + actorVideo.getVideo();
                        initPlayer();
                    }

                    // Once the last page has been seen, the user-video part of later responses is
                    // skipped.
                    if (lastPageReached)
                        return;

                    if (response.body().getUserVideoListWithPagination().getUserVideoList() != null) {
                        // Items are appended in server order without duplicate checks, so a page
                        // fetched twice would appear twice.
                        for (int i = 0; i < response.body().getUserVideoListWithPagination().getUserVideoList().size(); i++)
                            userVideos.add(response.body().getUserVideoListWithPagination().getUserVideoList().get(i));

                        // Show or hide the empty list message.
                        if (userVideos.size() == 0) {
                            // User videos not exist.
                            recyclerView.setVisibility(View.GONE);
                            // The empty view shows only when the accumulated list is empty, not
                            // merely the latest page.
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            // nextPageUrl is refreshed only when the list is non-empty; a null
                            // value marks the last page and stops further requests.
                            nextPageUrl = response.body().getUserVideoListWithPagination().getNext_page_url();
                            if (nextPageUrl == null)
                                lastPageReached = true;

                            // The whole list is rebound, since only the appended range changed but
                            // no range is passed.
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // A null user-video list is reported with the server's message as a toast;
                        // the string concatenation turns a null message into the text "null".
                        Toast.makeText(PlayActorVideoActivity.this, "" + response.body().getMessage(),
                                Toast.LENGTH_SHORT).show();

                        Log.v("API_RESPONSE", TAG + "->" +
                                "getActorVideoContentFromServer" + "->" + response.body().getMessage());
                    }
                } else if (response.body().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Body code 401 means the session is not valid for this user: after a long
                    // toast the screen closes and the login screen opens.
                    Log.v("API_RESPONSE", TAG + "->" +
                            "getActorVideoContentFromServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayActorVideoActivity.this,
                            R.string.message_other_person, Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(PlayActorVideoActivity.this, LoginActivity.class));
                    return;
                } else
                    Log.v("API_RESPONSE", TAG + "->" +
                            "getActorVideoContentFromServer" + "->" +
                            R.string.message_unknownErrorHappened);
            }

            @Override
            public void onFailure(retrofit2.Call<GetActorVideoInfoResponse> call, Throwable t) {

                // Any transport or parsing failure restores the containers, shows a toast and
                // closes the screen.
                contentContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Log error here since request failed
                Log.v("API_RESPONSE", TAG + "->" +
                        "getActorVideoContentFromServer" + "->" +
                        t.getMessage());

                Toast.makeText(PlayActorVideoActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Opens the scenario PDF screen for the loaded actor video. If the video has no PDF path, a
     * fixed message is shown; the catch also covers actorVideo still being null before the first
     * response, showing the same message.
     */
    private void onViewScenarioClick(View view) {
        try {
            if (actorVideo.getPdf() == null) {
                Toast.makeText(this, "این ویدئو فیلمنامه ندارد", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, ScenarioContentActivity.class);
            // The PDF address is the scenario base URL plus the relative path from the server.
            intent.putExtra("scenario_pdf_url", AppHelper.scenarioBaseUrl + actorVideo.getPdf());
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "این ویدئو فیلمنامه ندارد", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the user video at the tapped adapter position through AppHelper, then finishes this
     * screen so it is not left in the back stack.
     */
    private void openUserVideo(int adapterPosition) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed), Toast.LENGTH_SHORT).show();
            return;
        }

        AppHelper.openUserVideo(this, adapter.getVideo(adapterPosition).getId());
        finish();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Must run after setContentView and before any field below is used; onCreate relies on
     * playerView and fullScreenButton being bound here.
     */
    private void initViews() {
        playerView = findViewById(R.id.playerView);
        playerViewContainer = findViewById(R.id.playerViewContainer);
        loadingProgressBar = findViewById(R.id.prgbr_VideoLoading);
        loadingInterruptButton = findViewById(R.id.imgBtn_videoLoadingInterrupt);
        fullScreenButton = findViewById(R.id.exo_fullScreen);
        recyclerView = findViewById(R.id.rv_message);
        emptyView = findViewById(R.id.empty_view);
        iAlsoActingButton = findViewById(R.id.btn_iAlsoActing);
        viewScenarioButton = findViewById(R.id.btn_viewScenario);
        videoTitleText = findViewById(R.id.tv_videoTitle);
        actorNameText = findViewById(R.id.tv_actorName);
        actorBioText = findViewById(R.id.tv_actorBio);
        progressBar = findViewById(R.id.progress);
        videoDescriptionText = findViewById(R.id.tv_videoDescription);
        sendDateText = findViewById(R.id.tv_sendDate);
        sendingDeadlineText = findViewById(R.id.tv_sendingDeadline);
    }

    /**
     * Does nothing when a player already exists, so the calls from onStart, onResume and each
     * server response never stack players. A new player gets adaptive track selection, the default
     * load control and the shared meter; its state listener is attached before startPlayback so
     * loading states reach the progress views.
     */
    private void initPlayer() {
        if (player == null) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            player = new SimpleExoPlayer.Builder(this,
                    new DefaultRenderersFactory(this))
                    .setTrackSelector(new DefaultTrackSelector(adaptiveTrackSelectionFactory))
                    .setLoadControl(new com.google.android.exoplayer2.DefaultLoadControl())
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            player.addListener(playerStateListener);
            playerView.setPlayer(player);
            startPlayback();
        }
    }

    /**
     * Applies the saved play flag and seek position before preparing. The player is prepared only
     * when focus is granted; a denied request leaves an unprepared player until it is released and
     * rebuilt.
     */
    private void startPlayback() {
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(resumeWindowIndex, playbackPosition);

        // videoUrl must be set before this runs; the lifecycle hooks and the response callback
        // only reach here once it is non-null.
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl));
        // Request audio focus for playback, this registers the audioFocusListener
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // prepare with resetPosition false keeps the seek made above, so playback resumes at the
        // saved point.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            // Set pipeline to player to load media
            player.prepare(mediaSource, false, false);
    }

    /**
     * Position, window and start flag are captured before release() so startPlayback can resume at the
     * same point. The focus listener calls this too, on any loss of focus.
     */
    private void releasePlayer() {
        // The null guard makes repeated calls, such as onPause followed by onStop or a focus loss
        // after a pause, do nothing the second time.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            resumeWindowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(playerStateListener);
            // The listener is removed and focus given up before release, so the focus listener is
            // not left registered against a released player.
            audioManager.abandonAudioFocus(audioFocusListener);
            player.release();
            player = null;
        }
    }

    /**
     * Uses a vertical list; the adapter is bound to the shared userVideos list before the first
     * page is requested.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserVideoHorizontalAdapter(this, userVideos, false);
        recyclerView.setAdapter(adapter);
        // The adapter reports the tapped position, which openUserVideo resolves back to a video
        // through the adapter.
        adapter.setItemClickListener(this::openUserVideo);
    }

    /**
     * Asks the server whether the user can join this actor's scenario, using actorId from the last
     * loadActorVideo. Checks run in order: HTTP 500, other HTTP failure, empty body, body code
     * 401, scenario-exists code, then already-in-scenario code. Only when that last code is 200
     * does it open IAlsoActingActivity; unlike loadActorVideo, a 500 here keeps the screen open.
     */
    private void checkRegisterInScenario() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        String api_token = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("api_token", "");
        Map<String, String> api_key = new HashMap<>();
        api_key.put("APP_KEY", "YOUR_APP_KEY");

        // Send request to server for get data.
        retrofit2.Call<CheckStateRegisterInScenarioResponse> pendingRequest =
                apiService.checkStateRegisterInScenario(actorId, api_token, api_key);

        pendingRequest.enqueue(new Callback<CheckStateRegisterInScenarioResponse>() {

            @Override
            public void onResponse(retrofit2.Call<CheckStateRegisterInScenarioResponse> call, retrofit2.Response<CheckStateRegisterInScenarioResponse> response) {

                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "checkStateRegisterInScenarioInServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayActorVideoActivity.this,
                            R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!response.isSuccessful())
                    return;

                Log.v("API_RESPONSE", TAG + "->" +
                        "checkStateRegisterInScenarioInServer" + "->" +
                        R.string.serverRequestResponse200Message);

                if (response.body() == null) {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "checkStateRegisterInScenarioInServer" + "->" +
                            R.string.message_unknownErrorHappened);
                    return;
                }

                if (response.body().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "checkStateRegisterInScenarioInServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayActorVideoActivity.this,
                            R.string.message_other_person, Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(PlayActorVideoActivity.this, LoginActivity.class));
                    return;
                }

                // Any scenario-exists code other than 200 ends the flow with a fixed message that
                // the actor has no active scenario.
                if (response.body().getCode_scenario_exsist() != HttpURLConnection.HTTP_OK) {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "checkStateRegisterInScenarioInServer" + "->" +
                            response.body().getMessage_scenario_exsist());
                    Toast.makeText(PlayActorVideoActivity.this, "این بازیگر فیلمنامه فعالی ندارد", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.body().getCode_already_in_scenario() == HttpURLConnection.HTTP_OK) {
                    // The join screen gets the scenario id from the loaded actor video, the price
                    // from this response and step 2.
                    Intent intent = new Intent(PlayActorVideoActivity.this, IAlsoActingActivity.class);
                    Log.i("ScenarioDebug", "scenarioId: " + actorVideo.getScenarioId());
                    intent.putExtra("scenario_id", actorVideo.getScenarioId());
                    intent.putExtra("scenario_price", response.body().getPrice());
                    intent.putExtra("step", 2);
                    startActivity(intent);
                } else {
                    Log.v("API_RESPONSE", TAG + "->" +
                            "checkStateRegisterInScenarioInServer" + "->" +
                            response.body().getMessage_already_in_scenario());
                    // Any other already-in-scenario code shows a fixed message pointing the user
                    // to the section for sending their own videos.
                    Toast.makeText(PlayActorVideoActivity.this, "شما قبلا برای این ویدئو ثبت نام کرده اید و میتوانید از بخش ویدئوهای من برای ارسال ویدئو اقدام کنید", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CheckStateRegisterInScenarioResponse> call, Throwable t) {

                // Log error here since request failed
                Log.v("API_RESPONSE", TAG + "->" +
                        "checkStateRegisterInScenarioInServer" + "->" +
                        t.getMessage());
                Toast.makeText(PlayActorVideoActivity.this,
                        R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();

                if (t instanceof IOException) {

                }
            }
        });
    }

    /**
     * Returns the current display width in pixels, which depends on the orientation at the moment
     * of the call.
     */
    public int getScreenWidth() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        // If full screen video, go out of it.
        if (isFullScreen) {
            // Leaving full screen here repeats the portrait branch of toggleFullScreen, so the
            // first back press restores the player and only the next one leaves the screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = getScreenWidth() * 9 / 16; // 16:9
            playerView.setLayoutParams(layoutParams);
            isFullScreen = false;
            fullScreenButton.setImageResource(R.drawable.exo_controls_fullscreen_enter);

        } else {
            super.onBackPressed();
        }
    }

    // region Life Cycle Of Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_actor_video);

        // Set back button click listener.
        ((ImageView) findViewById(R.id.toolbar_img_back)).setOnClickListener(this::onBackClick);

        // Bind views to fields.
        initViews();

        // Set screen background.
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cooBG);
        // The background is loaded asynchronously and applied in the callback; setBackground
        // exists only from API 16, so older devices keep the layout's own background.
        com.bumptech.glide.Glide.with(this).load(R.drawable.appbg).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    coordinatorLayout.setBackground(drawable);
            }
        });

        initBaseActivity();

        // Requisite for play video.
        playerStateListener = new PlayerStateListener(loadingProgressBar, loadingInterruptButton);

        // Set fullscreen handler.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Captured once and shared by every toggle; toggleFullScreen mutates this object and
        // applies it again.
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();

        fullScreenButton.setOnClickListener((v) -> this.toggleFullScreen(layoutParams, v));
        viewScenarioButton.setOnClickListener(this::onViewScenarioClick);
        iAlsoActingButton.setOnClickListener(this::onIAlsoActingClick);

        // The adapter must exist before the first request, since the response callback calls
        // notifyDataSetChanged on it.
        setupRecyclerView();
        currentPage = "1";
        loadActorVideo(currentPage);

        // This fires on every scroll-state change, not only at the list end. Each change while
        // nextPageUrl is non-null asks for the following page number. nextPageUrl is also null
        // while a page is loading, so one page is asked for at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (nextPageUrl != null) {
                    progressBar.setVisibility(View.GONE);
                    nextPageUrl = null;

                    // Parses, increments and formats the page number, so "1" becomes "2" for the
                    // next request.
                    currentPage = String.valueOf(Integer.valueOf(currentPage) + 1);
                    loadActorVideo(currentPage);
                } else {
                    // Hide page loading progress bar.
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Releasing on pause frees the decoder and audio focus and saves the position for the next
     * start.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoUrl != null) {
            if (player == null) {
                initPlayer();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (videoUrl != null) {
            initPlayer();
        }
    }

    /**
     * A second release after onPause finds no player and does nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    // endregion
}
