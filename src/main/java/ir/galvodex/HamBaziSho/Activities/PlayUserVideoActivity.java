/*
 * Shows one user's video for a scenario together with its details, a like control and a paged list
 * of other user videos, and plays the video with ExoPlayer through a shared disk cache. onCreate
 * binds the views, sets up the list and requests page 1. The first-page response fills the header
 * texts, stores the scenario and user video URLs and calls initPlayer, and each page's list items
 * are appended to userVideos, which the adapter shares. Scroll events request further pages while
 * nextPageUrl is set. Pause and stop release the player and save its window and position, and
 * start or resume rebuild it once videoUrl is known.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.Response.CheckStateRegisterInScenarioResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetUserVideoInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.LikeVideoResponse;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.UserVideoHorizontalAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.utils.PlayerStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all state for one screen instance: the current video id, the paging counters, the player
 * and its saved position, and the list behind the adapter. The callbacks below read and write
 * these fields.
 */
public class PlayUserVideoActivity extends BaseActivity {

    private static final String TAG = PlayUserVideoActivity.class.getSimpleName();

    /**
     * Input data of the video shown. It stays null until page 1 of a load succeeds with input
     * data, so onIAlsoActingClick checks it and onViewScenarioClick wraps its use in a catch.
     */
    UserVideo userVideo;

    private PlayerView playerView;

    private ProgressBar progressBar, loadingProgress;
    private ProgressDialog progressDialog;
    private ImageButton interruptButton, fullscreenButton;
    private RecyclerView recyclerView;
    private View emptyView, likeContainer;
    private UserVideoHorizontalAdapter videoAdapter;

    private Button iAlsoActingButton, viewScenarioButton, actorVideoButton;
    private TextView videoTitleText, actorNameText, descriptionText, sendDateText, likeCountText;
    private ImageView likeIcon;

    /**
     * Becomes true once a response has no next page URL. After that, responses add no list items
     * until onVideoItemSelected sets it back to false.
     */
    private boolean reachedLastPage = false;
    /**
     * Kept as a string because it is passed as is to getUserVideoInfo. The scroll listener parses
     * and increments it, for example "2" becomes "3". The value "1" also decides the progress
     * dialog and the header handling in loadUserVideo.
     */
    private String pageNumber = "1";
    /**
     * Used as a flag more than as a URL: non-null means the server reported another page and no
     * request for it has been sent yet. The scroll listener clears it before requesting, and only
     * a later response can set it again.
     */
    private String nextPageUrl;
    /**
     * Id sent with the info and like requests. It is read from the intent in onCreate and replaced
     * by the tapped item's id in onVideoItemSelected.
     */
    private int userVideoId;
    int actorId;

    /**
     * True means the next buildMediaSource call queues the scenario clip before the user clip. It
     * is true at start and set again by onReplayClick.
     */
    private boolean firstLoad = true;

    private String defaultVideoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    /**
     * Full URL of the user clip, built from AppHelper.userVideoBaseUrl in the first-page response.
     * While it is null, onStart, onResume and onReplayClick start nothing.
     */
    private String videoUrl = null;
    /**
     * Set together with videoUrl, so it is non-null whenever startPlayback runs after a load.
     */
    private String scenarioVideoUrl = null;
    /**
     * Fullscreen state shared by toggleFullscreen and onBackPressed, which both restore the same
     * portrait layout.
     */
    private boolean isFullscreen = false;


    /**
     * Static, so one meter instance is handed to every player this class builds, across instances
     * of the activity.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static SimpleCache simpleCache;
    private SimpleExoPlayer player;
    private AudioManager audioManager;
    /**
     * Recorded by releasePlayer. startPlayback sets playWhenReady to true without reading it.
     */
    private boolean resumePlayWhenReady = true;
    /**
     * Milliseconds into window resumeWindow. releasePlayer saves it and onVideoItemSelected sets
     * it to zero.
     */
    private long resumePosition = 0;
    /**
     * Index into the concatenated source, where 0 is the scenario clip and 1 the user clip. It is
     * used for seeking only while firstLoad is true.
     */
    private int resumeWindow = 0;
    /**
     * Built once in onCreate over loadingProgress and interruptButton. It is added to each new
     * player in initPlayer and removed in releasePlayer.
     */
    private PlayerStateListener loadingHelper;

    /**
     * The adapter is given this same list object, so it is never reassigned. Loads append to it
     * and onVideoItemSelected clears it.
     */
    private List<UserVideo> userVideos = new ArrayList<>();

    /**
     * Every kind of focus loss, including transient and duck, releases the player and gives focus
     * up here. Nothing restarts playback when focus comes back; the next initPlayer (on resume or
     * replay) builds a new player and asks for focus again.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.v("TAG_AUDIO_FOCUS", "Stop player, because lost audio focus");
                    // Setting player to null makes the next initPlayer build a new player and
                    // turns a later releasePlayer into a no-op. This path records no window or
                    // position, so the next start seeks to the values saved by the last
                    // releasePlayer.
                    player.release();
                    player = null;
                    audioManager.abandonAudioFocus(audioFocusListener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scenario id from the first-page response, 0 until then. It is passed to IAlsoActingActivity
     * as scenario_id.
     */
    private int scenarioId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_user_video);

        // Bundle.getInt yields 0 when the key is absent, so a missing extra requests video id 0.
        userVideoId = getIntent().getExtras().getInt("userVideo_id");

        ImageView toolbarImgBack = (ImageView) findViewById(R.id.toolbar_img_back);
        // Goes through onBackPressed, so the back arrow leaves fullscreen first instead of closing
        // the screen.
        toolbarImgBack.setOnClickListener(view -> onBackClick(view));

        bindViews();

        final CoordinatorLayout backgroundLayout = (CoordinatorLayout) findViewById(R.id.cooBG);
        // The background loads asynchronously and is applied only on API 16 and above, where
        // setBackground exists. Below that the layout keeps its own background.
        Glide.with(this).load(R.drawable.appbg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackground(resource);
                }
            }
        });

        initBaseActivity();
        // Needs loadingProgress and interruptButton, so bindViews must run before this line.
        loadingHelper = new PlayerStateListener(loadingProgress, interruptButton);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Captured once here and reused by every fullscreen toggle through the lambda below.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();

        fullscreenButton.setOnClickListener(view -> toggleFullscreen(params,view));
        viewScenarioButton.setOnClickListener(view -> onViewScenarioClick(view));
        iAlsoActingButton.setOnClickListener(view -> onIAlsoActingClick(view));
        actorVideoButton.setOnClickListener(view -> onReplayClick(view));

        // Must come before the first load, because the response appends to userVideos and calls
        // videoAdapter.notifyDataSetChanged().
        initRecyclerView();

        // Start first API call
        pageNumber = "1";
        loadUserVideo(pageNumber);

        // Fires on every scroll state change, not only near the end of the list. Each time
        // nextPageUrl is set, the next page is requested; nextPageUrl is also null while a page is
        // loading, so one page is asked for at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with pageNumber "2" and nextPageUrl set, a scroll state change makes
                // pageNumber "3", clears nextPageUrl and requests page 3. Further scroll events do
                // nothing until that response sets nextPageUrl again.
                if(nextPageUrl != null) {
                    progressBar.setVisibility(View.GONE);
                    pageNumber = String.valueOf(Integer.valueOf(pageNumber) + 1);
                    nextPageUrl = null;
                    loadUserVideo(pageNumber);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

        likeContainer.setOnClickListener(view -> onLikeContainerClick(view));
    }

    @Override
    public void onBackPressed() {

        // In fullscreen the first back press only restores the portrait layout. When not
        // fullscreen, back leaves the activity.
        if(isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height keeps a 16:9 frame across the full width. A 1080 px wide screen gives
            // 1080 * 9 / 16 = 607 px after integer division.
            params.height = this.getScreenWidth() * 9 / 16;
            playerView.setLayoutParams(params);
            isFullscreen = false;
            fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_enter);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here and again in onStop does no harm, because releasePlayer does nothing once
        // player is null.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first successful load videoUrl is null and nothing starts. The load callback
        // calls initPlayer itself. A player that onStart built has already started.
        if (videoUrl != null) {
            if (player == null) {
                initPlayer();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only builds a player if none exists; initPlayer starts it, so onResume leaves it be.
        if (videoUrl != null) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the window and position so that onStart can continue from them.
        releasePlayer();
    }

    /**
     * The one SimpleCache on AppHelper.cacheDirectory, with at most AppHelper.cacheSize bytes
     * evicted least-recently-used. It is built on first use and shared with PlayActorVideoActivity,
     * since a second instance on the same folder throws.
     */
    static SimpleCache getSimpleCache() {
        // Created once per process by this class; later calls return the same instance.
        if (simpleCache == null)
            simpleCache = new SimpleCache(AppHelper.cacheDirectory,
                    new LeastRecentlyUsedCacheEvictor(AppHelper.cacheSize));
        return simpleCache;
    }

    /**
     * Network reads go through the shared cache from getSimpleCache.
     */
    private MediaSource buildMediaSource(Uri scenarioUrl, Uri videoUrl) {
        // Fetches over HTTP with AppHelper.userAgent as the user agent. The cache factory below
        // reads from the cache first and falls back to this source.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(AppHelper.userAgent);
        SimpleCache cache = getSimpleCache();

        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(
                cache,
                dataSourceFactory);

        // On the first load the scenario video is played before the user's video
        if(firstLoad) {
            // The flag is cleared on the first build, so later builds (resume, another video) play
            // only the user video. onReplayClick sets it again to replay both clips.
            firstLoad = false;

            // Both clips share the cache-backed factory, so a replay can be served from the cache
            // instead of the network.
            ProgressiveMediaSource scenarioMediaSource =
                    new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(scenarioUrl));

            ProgressiveMediaSource videoMediaSource =
                    new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(videoUrl));

            // The array order fixes the window indexes: the scenario is window 0 and the user clip
            // window 1, which is what resumeWindow refers to.
            MediaSource[] mediaSourceArray = new MediaSource[]{scenarioMediaSource, videoMediaSource};

            return new ConcatenatingMediaSource(mediaSourceArray);
        }
        else {
            // A single source has one window, so startPlayback seeks in window 0.
            return new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUrl));
        }
    }

    /**
     * params is the object captured in onCreate. Each call flips between landscape with the player
     * filling its parent and portrait with a 16:9 height from getScreenWidth.
     */
    private void toggleFullscreen(ConstraintLayout.LayoutParams params, View v) {
        if(isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = this.getScreenWidth() * 9 / 16;
            playerView.setLayoutParams(params);
            isFullscreen = false;
            fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_enter);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions match the parent, so the player covers the landscape screen.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
            isFullscreen = true;
            fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
        }
    }

    private void onLikeContainerClick(View v) {
        // The network check runs only here, before sending; likeVideo does not check again.
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed),
                    Toast.LENGTH_SHORT).show();
        } else {
            likeVideo();
        }
    }

    /**
     * Requests one page of video info. Page "1" also carries the video's own details, which set up
     * the header and the player. Every page may carry list items and a next page URL.
     */
    private void loadUserVideo(String page) {


        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        // The token saved under api_token, or the empty string if none is stored, is sent with the
        // request. A 401 code in the body sends the user to LoginActivity.
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("APP_KEY", "YOUR_APP_KEY");

        Call<GetUserVideoInfoResponse> call = apiService.getUserVideoInfo(page, userVideoId, apiToken, headerMap);

        View contentContainer = findViewById(R.id.pageContentContainer);
        View contentLoadingContainer = findViewById(R.id.pageContentLoadingContainer);

        // The first page shows a blocking progress dialog, later pages the inline progress bar
        if (page.equals("1")) {
            // Not cancelable, so the screen stays blocked until onResponse or onFailure dismisses
            // the dialog.
            progressDialog = ProgressDialog.show(this, "",
                    "در حال گرفتن اطلاعات...", true);
            progressDialog.setCancelable(false);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        call.enqueue(new Callback<GetUserVideoInfoResponse>() {
            @Override
            public void onResponse(Call<GetUserVideoInfoResponse> call, Response<GetUserVideoInfoResponse> response) {

                // The dialog is dismissed only while the activity is not finishing. For later
                // pages it still refers to the page 1 dialog, which is already dismissed.
                if (!isFinishing() && progressDialog!=null) {
                    progressDialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);

                // A 500 status closes the screen on any page, not only the first.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayUserVideoActivity.this,
                            R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                            R.string.serverRequestResponseSuccessMessage);

                    if (response.body() != null) {

                        // The body carries its own code besides the HTTP status. 200 fills the
                        // screen, 401 leads to LoginActivity, and any other code shows the body's
                        // message.
                        if (response.body().getCode() == 200) {

                            // Handle Content
                            if (page.equals("1") && response.body().getInput_data() != null) {

                                // Only the first page's input data sets the header texts and URLs
                                // and calls initPlayer; later pages of the list leave the playing
                                // video alone.
                                userVideo = response.body().getInput_data();

                                actorId = userVideo.getActor_id();

                                videoTitleText.setText((userVideo.getScenario_title() == null) ? "" : userVideo.getScenario_title());
                                // The names are shown only when all four parts are present. Any
                                // null leaves the text empty instead of printing "null".
                                actorNameText.setText(
                                        (userVideo.getName_actor() == null || userVideo.getFamily_actor() == null || userVideo.getName_user() == null || userVideo.getFamily_user() == null) ? "" : userVideo.getName_user() + " " + userVideo.getFamily_user() + " با " + userVideo.getName_actor() + " " + userVideo.getFamily_actor() + " همبازی شده ");
                                descriptionText.setText((userVideo.getDescription() == null) ? "" : userVideo.getDescription());
                                sendDateText.setText((userVideo.getVideo_send_date() == null) ? "" : "تاریخ ارسال: \n" + userVideo.getVideo_send_date());
                                // Defaults to "0" because likeVideo later parses this text as an
                                // integer to add or subtract one.
                                likeCountText.setText((userVideo.getLike_count() == null) ? "0" : userVideo.getLike_count());

                                // The icon tint shows the liked state, using the videoLiked or
                                // videoDisliked color over the icon's pixels with SRC_IN.
                                if (userVideo.isLiked()) {
                                    likeIcon.setColorFilter(ContextCompat.getColor(
                                            getApplicationContext(), R.color.videoLiked), android.graphics.PorterDuff.Mode.SRC_IN);
                                } else {
                                    likeIcon.setColorFilter(ContextCompat.getColor(
                                            getApplicationContext(), R.color.videoDisliked), android.graphics.PorterDuff.Mode.SRC_IN);
                                }

                                scenarioId = userVideo.getScenarios_id();
                                // Both paths are relative to their base URLs. They are set before
                                // initPlayer because startPlayback parses both.
                                scenarioVideoUrl = AppHelper.scenarioBaseUrl + userVideo.getScenarios_video();
                                videoUrl = AppHelper.userVideoBaseUrl + userVideo.getVideo();
                                // With a player already present this only rebuilds and prepares a
                                // new source. After the first build firstLoad is false, so a video
                                // chosen from the list plays without the scenario clip, from the
                                // start, since onVideoItemSelected zeroed the saved position.
                                initPlayer();
                            }

                            // Once the last page has been seen, responses add no further items.
                            if (!reachedLastPage) {
                                if (response.body().getUserVideoListWithPagination().getUserVideoList() != null) {

                                    // Items are appended in server order after those of earlier
                                    // pages. Only onVideoItemSelected clears the list.
                                    for (int i = 0; i < response.body().getUserVideoListWithPagination().getUserVideoList().size(); i++) {
                                        userVideos.add(response.body().getUserVideoListWithPagination().getUserVideoList().get(i));
                                    }
                                    Log.v("userVideoList size: ", String.valueOf(userVideos.size()));

                                    // An empty first page shows emptyView. nextPageUrl then stays
                                    // null, so no further page is requested.
                                    if (userVideos.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);

                                        // A null next page URL marks the end: reachedLastPage is
                                        // set and the scroll listener stops requesting.
                                        nextPageUrl = response.body().getUserVideoListWithPagination().getNext_page_url();
                                        Log.v("nextPage: ", String.valueOf(nextPageUrl));
                                        if (nextPageUrl == null) {
                                            reachedLastPage = true;
                                        }

                                        // Refreshes the whole adapter, which was given userVideos
                                        // at construction.
                                        videoAdapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                                    R.string.serverRequestResponse500Message);
                            Toast.makeText(PlayUserVideoActivity.this,
                                    R.string.message_other_person, Toast.LENGTH_LONG).show();
                            finish();
                            Intent intent = new Intent(PlayUserVideoActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Other body codes only show the server message, and the activity
                            // stays open.
                            Toast.makeText(PlayUserVideoActivity.this,
                                    "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                                    response.body().getMessage());
                        }

                    } else {
                        // A successful status with no body is only logged; the dialog was already
                        // dismissed above.
                        Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                                R.string.serverRequestResponseNullMessage);
                    }
                }

                // Runs for every outcome, including HTTP errors other than 500, which are
                // otherwise ignored.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<GetUserVideoInfoResponse> call, Throwable t) {
                if (!isFinishing() && progressDialog!=null) {
                    progressDialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                Log.v("API_RESPONSE", TAG + "->" + "getUserVideoContentFromServer" + "->" +
                        t.getMessage());
                Toast.makeText(PlayUserVideoActivity.this,
                        R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Replays from the scenario clip by setting firstLoad, so the rebuilt source queues both
     * clips. The seek then uses resumeWindow and resumePosition, which are 0 and 0 unless a pause
     * or stop saved other values.
     */
    private void onReplayClick(View view) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed),
                    Toast.LENGTH_SHORT).show();
        } else if (videoUrl != null) {
            firstLoad = true;
            initPlayer();
        }
    }

    private void onVideoItemSelected(int position) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed),
                    Toast.LENGTH_SHORT).show();
        } else {
            NestedScrollView mainScroller = (NestedScrollView) findViewById(R.id.mainScroller);
            mainScroller.smoothScrollTo(0, 0);
            // Switching videos starts a fresh list and video: scroll to top, clear the old items,
            // page counter and saved position, and load page 1 for the chosen id.
            reachedLastPage = false;
            pageNumber = "1";
            nextPageUrl = null;
            resumeWindow = 0;
            resumePosition = 0;
            // The id is read before clear() empties the list the adapter was built with.
            userVideoId = videoAdapter.getVideo(position).getId();
            userVideos.clear();
            // Loading page 1 shows the blocking dialog, refills the header and restarts the player
            // for the new id.
            loadUserVideo("1");
        }
    }

    private void onIAlsoActingClick(View view) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.message_internetConnectionFailed),
                    Toast.LENGTH_SHORT).show();
        } else if (userVideo != null) {
            checkScenarioRegistration();
        }
    }

    private void onViewScenarioClick(View view) {
        try {
            // If userVideo is still null, the exception is caught and the same no-scenario toast
            // appears.
            if (userVideo.getScenarios_pdf() == null) {
                Toast.makeText(this, "این ویدئو فیلمنامه ندارد", Toast.LENGTH_SHORT).show();
            } else {
                Intent scenarioContentActivity = new Intent(this, ScenarioContentActivity.class);
                // The PDF path is relative to AppHelper.scenarioBaseUrl, the same base as the
                // scenario video.
                scenarioContentActivity.putExtra("scenario_pdf_url", AppHelper.scenarioBaseUrl + userVideo.getScenarios_pdf());
                startActivity(scenarioContentActivity);
            }
        } catch (Exception e) {
            Toast.makeText(this, "این ویدئو فیلمنامه ندارد", Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Sends only the video id; the code in the response tells which way the like went. 200 means
     * the video is now liked and -200 means the like was removed.
     */
    private void likeVideo() {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("APP_KEY", "YOUR_APP_KEY");

        Call<LikeVideoResponse> call = apiService.likeVideo(String.valueOf(userVideoId), apiToken, headerMap);
        call.enqueue(new Callback<LikeVideoResponse>() {
            @Override
            public void onResponse(Call<LikeVideoResponse> call, Response<LikeVideoResponse> response) {

                // Unlike in loadUserVideo, a 500 here only shows a toast and the screen stays
                // open.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayUserVideoActivity.this,
                            R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                            R.string.serverRequestResponseSuccessMessage);

                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            likeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                                    R.color.videoLiked), android.graphics.PorterDuff.Mode.SRC_IN);
                            // The count is adjusted from the text shown, as set at load or by a
                            // previous like. With "12" shown, code 200 makes it "13" and code -200
                            // makes it "11".
                            likeCountText.setText(String.valueOf(Integer.valueOf(likeCountText.getText().toString()) +1));
                        } else if (response.body().getCode() == -200) {
                            likeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                                    R.color.videoDisliked), android.graphics.PorterDuff.Mode.SRC_IN);
                            likeCountText.setText(String.valueOf(Integer.valueOf(likeCountText.getText().toString()) -1));
                        }
                        else if (response.body().getCode() == 404) {
                            // A 404 in the body shows the server message.
                            Toast.makeText(PlayUserVideoActivity.this, ""+response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                                    response.body().getMessage());
                        }
                        else if (response.body().getCode() == 401) {
                            // A 401 behaves as in loadUserVideo: this screen closes and
                            // LoginActivity opens.
                            Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                                    R.string.serverRequestResponse500Message);
                            Toast.makeText(PlayUserVideoActivity.this,
                                    R.string.message_other_person, Toast.LENGTH_LONG).show();
                            finish();
                            Intent intent = new Intent(PlayUserVideoActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PlayUserVideoActivity.this,
                                    "مشکلی رخ داده" + response.body().getMessage(),
                                    Toast.LENGTH_SHORT).show();

                            Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                                    response.body().getMessage());
                        }

                    } else {
                        Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                                R.string.serverRequestResponseNullMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<LikeVideoResponse> call, Throwable t) {

                // A failed call only informs the user; the shown like state is unchanged.
                Log.v("API_RESPONSE", TAG + "->" + "likeVideoInServer" + "->" +
                        t.getMessage());
                Toast.makeText(PlayUserVideoActivity.this,
                        R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();

                if (t instanceof IOException) {
                }
            }
        });

    }

    /**
     * Must run after setContentView and before anything reads the view fields, which onCreate
     * ensures.
     */
    private void bindViews() {
        playerView = (PlayerView) findViewById(R.id.playerView);
        loadingProgress = (ProgressBar) findViewById(R.id.prgbr_VideoLoading);
        interruptButton = (ImageButton) findViewById(R.id.imgBtn_videoLoadingInterrupt);
        fullscreenButton = (ImageButton) findViewById(R.id.exo_fullScreen);

        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        emptyView = findViewById(R.id.empty_view);

        likeContainer = findViewById(R.id.likeContainer);
        likeIcon = (ImageView) findViewById(R.id.img_like);
        likeCountText = (TextView) findViewById(R.id.tv_likeCounter);

        iAlsoActingButton = (Button) findViewById(R.id.btn_iAlsoActing);
        viewScenarioButton = (Button) findViewById(R.id.btn_viewScenario);
        actorVideoButton = (Button) findViewById(R.id.btn_actorVideo);

        videoTitleText = (TextView) findViewById(R.id.tv_videoTitle);
        actorNameText = (TextView) findViewById(R.id.tv_actorName);
        descriptionText = (TextView) findViewById(R.id.tv_videoDescription);
        sendDateText = (TextView) findViewById(R.id.tv_sendDate);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    private void initPlayer() {
        // Builds a player only when none exists but always calls startPlayback. Each call on an
        // existing player therefore seeks and prepares a new media source.
        if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Track selection is adaptive and uses the static bandwidthMeter passed to the
            // builder.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                    .setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(bandwidthMeter).build();

            // Attached to each new player, and removed again in releasePlayer before release.
            player.addListener(loadingHelper);
            playerView.setPlayer(player);
        }

        startPlayback();
    }

    private void startPlayback() {

        // Set before prepare, so playback starts as soon as the source is ready.
        player.setPlayWhenReady(true);

        // The seek uses the window and position saved by releasePlayer, or 0 and 0 before any
        // release. It survives prepare because resetPosition is passed as false. A build after the
        // first plays the user video alone, so it has only window 0.
        player.seekTo(firstLoad ? resumeWindow : 0, resumePosition);

        // buildMediaSource reads firstLoad and may clear it, so it must come after the seek above,
        // which still sees the old value.
        MediaSource mediaSource = buildMediaSource(Uri.parse(scenarioVideoUrl), Uri.parse(videoUrl));

        // Asks for transient focus on the music stream. If that is denied, the player is built but
        // never prepared, so nothing plays until another initPlayer.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The two false arguments keep the seek above (resetPosition) and the player's current
            // state (resetState).
            player.prepare(mediaSource, false, false);
        }
    }

    /**
     * Saves where playback stood before releasing, so the next startPlayback can seek there.
     */
    private void releasePlayer() {
        if (player != null) {
            // Example: stopping 30 s into the user clip while both clips were queued gives
            // resumeWindow 1 and resumePosition 30000 ms.
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.getCurrentPosition();
            resumePlayWhenReady = player.getPlayWhenReady();
            player.removeListener(loadingHelper);
            // Focus is given up together with the player, matching the request made in
            // startPlayback.
            audioManager.abandonAudioFocus(audioFocusListener);
            player.release();
            player = null;
        }
    }

    private void initRecyclerView() {

        // Vertical list whose adapter shares userVideos; onCreate calls this before the first
        // load.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given userVideos itself. Loads append to this list and then call
        // notifyDataSetChanged.
        videoAdapter = new UserVideoHorizontalAdapter(this, userVideos, false);
        recyclerView.setAdapter(videoAdapter);

        // Tapping an item switches this screen to that video through onVideoItemSelected.
        videoAdapter.setItemClickListener((position) -> onVideoItemSelected(position));

    }

    /**
     * Checks two codes in the response for the current video's actor id. If both are 200,
     * IAlsoActingActivity opens; otherwise a toast is shown and the server's message is logged.
     */
    private void checkScenarioRegistration() {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("APP_KEY", "YOUR_APP_KEY");

        // Needs userVideo from a successful load; onIAlsoActingClick waits for it.
        Call<CheckStateRegisterInScenarioResponse> call = apiService.checkStateRegisterInScenario(userVideo.getActor_id(), apiToken, headerMap);
        call.enqueue(new Callback<CheckStateRegisterInScenarioResponse>() {
            @Override
            public void onResponse(Call<CheckStateRegisterInScenarioResponse> call, Response<CheckStateRegisterInScenarioResponse> response) {

                // A 500 only shows a toast, and the screen stays open.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" +
                            R.string.serverRequestResponse500Message);
                    Toast.makeText(PlayUserVideoActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.serverRequestResponseSuccessMessage);

                    if (response.body() != null) {
                        // 401 is checked before the other codes and replaces this screen with
                        // LoginActivity.
                        if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.serverRequestResponse500Message);
                            Toast.makeText(PlayUserVideoActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                            finish();
                            Intent intent = new Intent(PlayUserVideoActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            if (response.body().getCode_scenario_exsist() == 200) {
                                if (response.body().getCode_already_in_scenario() == 200) {
                                    Intent intent = new Intent(PlayUserVideoActivity.this, IAlsoActingActivity.class);
                                    Log.i("dev_user", "scenarioId: " + scenarioId);
                                    // Passes scenarioId from the first-page response, and 2 as
                                    // step.
                                    intent.putExtra("scenario_id", scenarioId);
                                    intent.putExtra("step", 2);

                                    startActivity(intent);
                                } else {
                                    // Reached when code_scenario_exsist is 200 but
                                    // code_already_in_scenario is not.
                                    Toast.makeText(PlayUserVideoActivity.this,
                                    "شما قبلا برای این ویدئو ثبت نام کرده اید و میتوانید از بخش ویدئوهای من برای ارسال ویدئو اقدام کنید",
                                    Toast.LENGTH_SHORT).show();

                                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" +
                                            response.body().getMessage_already_in_scenario());
                                }
                            } else {
                                // Any code_scenario_exsist other than 200 ends here.
                                Toast.makeText(PlayUserVideoActivity.this,
                                "این بازیگر فیلمنامه فعالی ندارد",
                                Toast.LENGTH_SHORT).show();

                                Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" +
                                        response.body().getMessage_scenario_exsist());
                            }
                        }
                    } else {
                        Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" +
                                R.string.serverRequestResponseNullMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<CheckStateRegisterInScenarioResponse> call, Throwable t) {
                // A failure only shows a toast, and nothing is opened.
                Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" +
                        t.getMessage());
                Toast.makeText(PlayUserVideoActivity.this,
                        R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();

                if (t instanceof IOException) {
                }
            }
        });
    }

    /**
     * Width in pixels of the default display in its current orientation, used for the 16:9 player
     * height.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }
}
