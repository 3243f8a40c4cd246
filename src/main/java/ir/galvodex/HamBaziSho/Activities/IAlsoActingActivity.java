/*
 * Runs a five-step wizard inside one activity: pick an actor, confirm the profile form, accept the
 * rules, pay for the actor's scenario, then upload a compressed video with a thumbnail. All five
 * step containers sit in one layout, and setStep shows one and sets the header icons. Each step's
 * next button runs validation or a Retrofit call, and only the successful callback advances the
 * step. Fields carry state between steps: selectedActor and scenarioId flow into payment and
 * upload, and pictureFile holds whichever image was last cropped. An intent extra "step" of 2 or 5
 * jumps straight to payment or upload.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.ActorAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.Models.Actor;
import ir.galvodex.HamBaziSho.Models.Response.ActorListResponse;
import ir.galvodex.HamBaziSho.Models.Response.CheckStateRegisterInScenarioResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetRulesResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetScenarioInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.UploadVideoResponse;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.User;
import ir.galvodex.HamBaziSho.utils.BitmapUtils;
import ir.galvodex.HamBaziSho.utils.FileUtils;
import ir.galvodex.HamBaziSho.utils.PlayerStateListener;
import ir.galvodex.HamBaziSho.utils.PersianDateHelper;
import ir.galvodex.HamBaziSho.utils.video.MediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity owns the whole registration flow. Each server call sends the "api_token" stored in
 * the "HamBaziShoPref" preferences plus an APP_KEY header, and a body code of 401 always finishes
 * this screen and opens LoginActivity.
 */
public class IAlsoActingActivity extends BaseActivity {

    private static final String TAG = "IAlsoActingActivity";

    /**
     * Exactly one of these two flags is true at a time. They decide whether the grid and
     * selectActor work on actorSelections or on childActorSelections. The adult tab starts active
     * because setupActorTabs calls fetchActors first.
     */
    private boolean showActorsTab = true;
    private boolean showChildActorsTab = false;

    public static String defaultId = "0";

    /**
     * Made visible whenever an actor-list fetch fails outright. The retry view under it re-runs
     * setupViews once a network is available again.
     */
    View noNetworkContainer;
    View tryAgainView;

    /**
     * setStep keeps exactly one of these containers visible. Without a "step" extra setStep is
     * never called at start, so the first visible step is whatever the layout declares.
     */
    private View step1Container;
    private View step2Container;
    private View step3Container;
    private View step4Container;
    private View step5Container;

    private RecyclerView actorRecyclerView;
    private ActorAdapter actorAdapter;

    /**
     * Holds the birth date currently in the form. parseBirthDate fills it from the stored user's
     * birth text, the picker replaces it, and applyBirthDate writes it back as year/month/day.
     */
    ir.hamsaa.persiandatepicker.calendar.PersianCalendar selectedDate = new ir.hamsaa.persiandatepicker.calendar.PersianCalendar();

    /**
     * Index into R.array.gender, and also the id of the matching radio button, because
     * createGenderRadioGroup gives each button its own index as id. updateUserInfo sends 1 to the
     * server for index 0 and -1 for any other index.
     */
    public int genderIndex;
    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private ImageView stepIcon3;
    private ImageView stepIcon4;
    private ImageView stepIcon5;
    public TextView ruleText;
    /**
     * Created on the main thread in initHandler. createPictureFileAsync posts to it from a worker
     * thread, so createPictureFile itself runs on the main looper.
     */
    private Handler handler;

    /**
     * Points to Picture/Picture.jpg under the app's internal files directory. It is the crop
     * output for both the profile photo and the video thumbnail, so a later crop overwrites an
     * earlier one. It is uploaded as the "pic" part or the "thumbnail" part.
     */
    File pictureFile;
    /**
     * Downsampled preview decoded from pictureFile. It is only used to fill an ImageView.
     */
    Bitmap pictureBitmap;

    private PlayerView playerView;

    private ProgressBar compressProgressBar, uploadProgressBar, videoLoadingProgressBar;
    private ImageButton videoLoadingInterruptButton, fullScreenButton;
    private Button selectVideoButton, uploadVideoButton, selectThumbnailButton;
    private View emptyImageContainer;
    private ImageView videoThumbnailView;
    private ImageView selectedImageView;

    /**
     * CompressVideoTask replaces this with the compressed output path once compression succeeds.
     * startPlayback always treats it as a local file path.
     */
    private String videoPath = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    /**
     * Both scenario URLs stay null until fetchScenarioInfo succeeds, and that only runs after a
     * payment result. A null PDF URL makes the view-scenario button show a toast instead of
     * opening the viewer.
     */
    private String scenarioVideoUrl = null;
    private String scenarioPdfUrl = null;
    private boolean isLoadingVideo = false;

    /**
     * App-side copy of the picked video. It is made before compression and deleted on back press
     * and on destroy. selectedVideoName is the display name with any directory part removed.
     */
    private File selectedVideoFile;
    private String selectedVideoName;
    private ProgressDialog progressDialog;

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private SimpleExoPlayer exoPlayer;
    /**
     * Playback state that releasePlayer saves and startPlayback restores, so pausing and resuming
     * continues from the same window and position.
     */
    private long playbackPosition = 0;
    private int currentWindowIndex = 0;
    private boolean playWhenReady = true;

    public String uploadUrl = "http://upload.example/i/upfile.php";

    /**
     * Replaced wholesale by each actor-list fetch. The two selection lists run parallel to it, one
     * Boolean per actor, and each successful fetch appends one false per returned actor. A
     * selected index of -1 means nothing has been chosen yet in that tab.
     */
    private List<Actor> actors = new ArrayList<>();
    private List<Boolean> actorSelections = new ArrayList<>();
    private List<Boolean> childActorSelections = new ArrayList<>();
    private int selectedActorIndex = -1;
    private int selectedChildActorIndex = -1;
    private Actor selectedActor = null;
    /**
     * Comes from the registration-check response, or from the "scenario_id" extra when the
     * activity jumps to step 2 or 5. It is passed on as the payment product id and is also used
     * for the scenario-info call and the upload call.
     */
    private int scenarioId;

    private EditText firstNameInput, lastNameInput, emailInput, birthDateInput, genderInput;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout, genderLayout, birthDateLayout;

    /*payment vars*/
    public View paymentStep1Line;
    public View paymentStep2Line;
    public View paymentStep3Line;
    public View trackingCodeContainer;
    public Button copyTrackingCodeButton;
    public View fileDownloadContainer;
    public Button paymentButton;
    public ImageView paymentStep1Icon;
    public ImageView paymentStep2Icon;
    public ImageView paymentStep3Icon;
    public ImageView paymentStep4Icon;
    public Button previewsStep4Button;
    public Button nextStep4Button;

    /*upload video vars*/
    public View sendVideoStep1Line;
    public View sendVideoStep2Line;
    public View sendVideoStep3Line;
    public ImageView sendVideoStep1Icon;
    public ImageView sendVideoStep2Icon;
    public ImageView sendVideoStep3Icon;
    public ImageView sendVideoStep4Icon;
    private PlayerStateListener playerStateListener;
    private AudioManager audioManager;
    /**
     * Used when the server gives no price, and also when the step-2 extra lacks one. It is shown
     * with a currency suffix and passed to PaymentActivity.
     */
    private String scenarioPrice = "10000";
    private Boolean isPaymentDone = false;
    TextView paymentAmountView;

    /*Profile picture pick vars*/
    public boolean isPickingProfilePhoto = false;
    /**
     * Exactly one picking flag is set before a picker or camera is launched. onActivityResult uses
     * it to choose the crop shape and which preview to load. Each flag is cleared only after its
     * preview loads successfully.
     */
    public boolean isPickingThumbnail = false;
    /*Upload video vars*/
    public boolean isVideoReady   = false;
    /**
     * Upload needs both flags to be true. Whichever half finishes second, compression or thumbnail
     * loading, is the one that enables the upload button.
     */
    public boolean isThumbnailReady = false;

    /**
     * True only after a new photo has been cropped and loaded in this session. validateForm
     * accepts either this or an existing server picture, but updateUserInfo attaches a "pic" part
     * only when this is true.
     */
    private boolean hasProfilePhoto = false;

    /*Payment details*/
    String refId = "";
    /**
     * Shows the payment reference with the "ref_id" marker removed. The copy button reads its text
     * back out.
     */
    public TextView refIdText;

    private android.support.design.widget.Snackbar snackbar;

    /**
     * On any kind of focus loss, including transient and duckable loss, the player is released and
     * nulled and focus is given up. Gaining focus does nothing, so playback only returns through
     * onResume or a finished compression. Unlike releasePlayer, this path does not save the
     * position, so the next startPlayback seeks to the last position releasePlayer saved.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.v("TAG_AUDIO_FOCUS", "Stop player, because lost audio focus");
                    exoPlayer.release();
                    exoPlayer = null;
                    audioManager.abandonAudioFocus(audioFocusListener);
                    break;
            }
        }
    };

    /**
     * Loads the background image asynchronously through Glide and applies it only on API 16 and
     * above, where View.setBackground exists. initBaseActivity runs before setupViews, so any base
     * setup is in place before the steps bind their views and start network calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_also_acting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar_pageTitle)).setText(R.string.activityIAlsoActing_title);
        final LinearLayout background = (LinearLayout) findViewById(R.id.lnBg);
        Glide.with(this).load(R.drawable.appbg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background.setBackground(resource);
                }
            }
        });
        /*Back button actions*/
        findViewById(R.id.toolbar_backIcon).setOnClickListener(this::onBackClick);

        initBaseActivity();
        setupViews();
    }

    /**
     * The file-creation work is started on a new thread but hops back to this handler, so the
     * handler must exist before that thread starts.
     */
    void initHandler() {
        //handler thread for create camera file only
        handler = new Handler();
        new Thread(this::createPictureFileAsync).start();
    }

    /**
     * Binds every step's views, starts the actor and rules fetches, and prepares the picture file
     * in one pass. Because the network-retry button calls this again, all of that is repeated on
     * retry, including listener registration and new server calls.
     */
    private void setupViews() {
        /*Assign root containers*/
        noNetworkContainer = findViewById(R.id.noNetworkConnectionContainer);
        tryAgainView = findViewById(R.id.networkConnectionTryAgain);
        refIdText = (TextView) findViewById(R.id.txtRefId);
        step1Container = findViewById(R.id.step1container);
        step2Container = findViewById(R.id.step2container);
        step3Container = findViewById(R.id.step3container);
        step4Container = findViewById(R.id.step4container);
        step5Container = findViewById(R.id.step5container);
        stepIcon1 = (ImageView) findViewById(R.id.img_header_step1);
        stepIcon2 = (ImageView) findViewById(R.id.img_header_step2);
        stepIcon3 = (ImageView) findViewById(R.id.img_header_step3);
        stepIcon4 = (ImageView) findViewById(R.id.img_header_step4);
        stepIcon5 = (ImageView) findViewById(R.id.img_header_step5);
        tryAgainView.setOnClickListener(this::onNetworkRetryClick);
        initHandler();

        /*Setup Step fragments UI*/
        setupActorTabs();
        bindStep2Views();
        bindStep3Views();
        bindStep4Views();
        bindUploadViews();
        Bundle extras = getIntent().getExtras();
        // A "step" extra of 5 opens the upload step and a "step" extra of 2 opens payment. In both
        // cases selectedActor is built from the scenario id so code that checks it for null sees a
        // value even though step 1 was skipped. Any other step value leaves the layout's default
        // visibility.
        if (extras != null && extras.containsKey("step")) {
            if (extras.getInt("step", -1) == 5) {
                selectedActor = new Actor(extras.getInt("scenario_id", -1));
                scenarioId = extras.getInt("scenario_id", -1);
                Log.i("ACTING_LOG", "scenarioId in iAlsoActing: " + scenarioId);
                setStep(5);
            } else if (extras.getInt("step", -1) == 2) {
                selectedActor = new Actor(extras.getInt("scenario_id", -1));
                scenarioId = extras.getInt("scenario_id", -1);

                // Only the step-2 jump reads a price. The step-5 jump leaves scenarioPrice at its
                // default, because payment is already behind the user there.
                scenarioPrice = extras.getString("scenario_price", "10000");
                paymentAmountView = (TextView) findViewById(R.id.tv_paymentAmount);
                paymentAmountView.setText(scenarioPrice + " تومان");
                Log.i("ACTING_LOG", "scenarioId in iAlsoActing: " + scenarioId);
                setStep(2);
            }
        }
        // PaymentActivity reports its result through this static listener, not through
        // onActivityResult, so it has to be registered before the payment button can be used.
        PaymentActivity.setPaymentListener(this::handlePaymentResult);
    }

    /**
     * Builds the profile form from the "User" JSON in shared preferences, so it depends on that
     * entry being present. The same stored user also seeds selectedDate from its birth text.
     */
    private void bindStep2Views() {
        /*Bind views*/
        firstNameInput = (EditText) findViewById(R.id.input_firstName);
        lastNameInput = (EditText) findViewById(R.id.input_lastName);
        emailInput = (EditText) findViewById(R.id.input_email);
        birthDateInput = (EditText) findViewById(R.id.input_birthDate);
        genderInput = (EditText) findViewById(R.id.input_gender);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_firstName);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_lastName);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        genderLayout = (TextInputLayout) findViewById(R.id.input_layout_gender);
        birthDateLayout = (TextInputLayout) findViewById(R.id.input_layout_birthDate);

        /*btn back click*/
        Button btnPrev = (Button) findViewById(R.id.btn_previewsStep2);
        /*btn next click*/
        Button btnNext = (Button) findViewById(R.id.btn_nextStep2);
        /**
         * Select and display profile photo
         */
        emptyImageContainer = findViewById(R.id.emptyImageContainer);
        // A picture path on the stored user means the server already has a photo, so the
        // circle-cropped remote image replaces the empty placeholder. Both views open the same
        // photo chooser when tapped.
        selectedImageView = (ImageView) findViewById(R.id.selectedImageView);
        /*Display profile photo*/
        if (hasProfilePicture()) {
            emptyImageContainer.setVisibility(View.GONE);
            selectedImageView.setVisibility(View.VISIBLE);
            loadProfilePicture();
        } else {
            emptyImageContainer.setVisibility(View.VISIBLE);
            selectedImageView.setVisibility(View.GONE);
        }
        emptyImageContainer.setOnClickListener(this::onEmptyPhotoClick);
        selectedImageView.setOnClickListener(this::onSelectProfilePhotoClick);
        /*Populate form with user info*/
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String userJson = sharedpreferences.getString("User", null);
        User sharedUser = new Gson().fromJson(userJson, User.class);
        populateForm(sharedUser);

        /*Birth date start ------------------------------------------*/
        selectedDate = parseBirthDate(sharedUser.getBirth() == null ? "" : sharedUser.getBirth());
        birthDateInput.setOnClickListener(this::onBirthDateFieldClick);
        genderInput.setOnClickListener(this::onGenderFieldClick);
        /*Birth date end ------------------------------------------*/
        /*Other actions*/
        btnPrev.setOnClickListener(this::onPreviousStep2Click);
        btnNext.setOnClickListener(this::onNextStep2Click);
    }

    /**
     * Rules are fetched while the views are being bound, so their text is usually loaded before
     * the user reaches step 3.
     */
    private void bindStep3Views() {
        ruleText = (TextView) findViewById(R.id.tv_rule);
        CheckBox agreedCheckBox = (CheckBox) findViewById(R.id.checkBox_rules);
        Button btnPrev = (Button) findViewById(R.id.btn_previewsStep3);
        Button btnNext = (Button) findViewById(R.id.btn_nextStep3);
        fetchRules();
        /*Actions*/
        btnPrev.setOnClickListener(this::onPreviousStep3Click);
        // The checkbox is captured by the lambda, so the check state is read at click time.
        btnNext.setOnClickListener(v -> onRulesAgreedClick(agreedCheckBox, v));
    }

    /**
     * The step-4 views are kept in fields because handlePaymentResult recolours and enables them
     * later, outside this method.
     */
    private void bindStep4Views() {
        paymentStep1Icon = (ImageView) findViewById(R.id.payment_step1_icon);
        paymentStep2Icon = (ImageView) findViewById(R.id.payment_step2_icon);
        paymentStep3Icon = (ImageView) findViewById(R.id.payment_step3_icon);
        paymentStep4Icon = (ImageView) findViewById(R.id.payment_step4_icon);
        paymentStep1Line = findViewById(R.id.payment_step1_line);
        paymentStep2Line = findViewById(R.id.payment_step2_line);
        paymentStep3Line = findViewById(R.id.payment_step3_line);
        trackingCodeContainer = findViewById(R.id.payment_trackingCode_container);
        copyTrackingCodeButton = (Button) findViewById(R.id.payment_trackingCode_copy);
        fileDownloadContainer = findViewById(R.id.payment_fileDownload_container);
        paymentButton = (Button) findViewById(R.id.btn_payment);
        Button viewScenarioButton = (Button) findViewById(R.id.btn_viewScenario);
        previewsStep4Button = (Button) findViewById(R.id.btn_previewsStep4);
        nextStep4Button = (Button) findViewById(R.id.btn_nextStep4);
        /*Actions*/
        paymentButton.setOnClickListener(v -> onPaymentClick(v));
        copyTrackingCodeButton.setOnClickListener(v -> onCopyTrackingCodeClick(v));
        viewScenarioButton.setOnClickListener(v -> onViewScenarioClick(v));
        previewsStep4Button.setOnClickListener(v -> onPreviousStep4Click(v));
        nextStep4Button.setOnClickListener(v -> onNextStep4Click(v));
    }

    /**
     * Assign upload video views
     */
    private void bindUploadViews() {
        // The step markers and lines kept here are recoloured as the upload progresses: steps 1
        // and 2 after compression, step 3 after the thumbnail loads.
        sendVideoStep1Icon = (ImageView) findViewById(R.id.sendVideo_step1_icon);
        sendVideoStep2Icon = (ImageView) findViewById(R.id.sendVideo_step2_icon);
        sendVideoStep3Icon = (ImageView) findViewById(R.id.sendVideo_step3_icon);
        sendVideoStep4Icon = (ImageView) findViewById(R.id.sendVideo_step4_icon);
        sendVideoStep1Line = findViewById(R.id.sendVideo_step1_line);
        sendVideoStep2Line = findViewById(R.id.sendVideo_step2_line);
        sendVideoStep3Line = findViewById(R.id.sendVideo_step3_line);
        playerView = (PlayerView) findViewById(R.id.playerView);
        videoLoadingProgressBar = (ProgressBar) findViewById(R.id.prgbr_VideoLoading);
        videoLoadingInterruptButton = (ImageButton) findViewById(R.id.imgBtn_videoLoadingInterrupt);
        fullScreenButton = (ImageButton) findViewById(R.id.exo_fullScreen);
        compressProgressBar = (ProgressBar) findViewById(R.id.prgbr_compressVideo);
        videoThumbnailView = (ImageView) findViewById(R.id.videoThumbnailImageView);
        uploadProgressBar = (ProgressBar) findViewById(R.id.prgbr_uploadVideo);
        // The state listener gets the loading bar and interrupt button, so buffering feedback is
        // shown without code in this class.
        playerStateListener = new PlayerStateListener(videoLoadingProgressBar, videoLoadingInterruptButton);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        /* Button Actions*/
        selectVideoButton = (Button) findViewById(R.id.btn_selectVideoFile);
        // The thumbnail button is enabled by CompressVideoTask on success, which forces the user
        // to pick the video before the thumbnail.
        selectVideoButton.setOnClickListener(v -> onSelectVideoClick(v));
        fullScreenButton.setVisibility(View.GONE);
        selectThumbnailButton = (Button) findViewById(R.id.btn_selectVideoThumbnail);
        selectThumbnailButton.setOnClickListener(v -> onSelectThumbnailClick(v));
        uploadVideoButton = (Button) findViewById(R.id.btn_uploadVideo);
        uploadVideoButton.setOnClickListener(this::onUploadClick);
    }

    /**
     * Does nothing while the network is still down. Otherwise it hides the error view and re-runs
     * the full setupViews, which refetches actors and rules.
     */
    private void onNetworkRetryClick(View view) {
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            noNetworkContainer.setVisibility(View.GONE);
            setupViews();
        }
    }

    /**
     * The product id is the scenario id sent as a string. The result comes back later through
     * handlePaymentResult.
     */
    private void onPaymentClick(View view) {
        Intent paymentIntent = new Intent(this, PaymentActivity.class);
        paymentIntent.putExtra("product_id", String.valueOf(scenarioId));
        paymentIntent.putExtra("scenario_price", scenarioPrice);
        startActivity(paymentIntent);
    }

    /**
     * The copied text includes the trailing newline that handlePaymentResult appends to the
     * reference.
     */
    private void onCopyTrackingCodeClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("refId", refIdText.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "کد رهگیری در حافظه کپی شد", Toast.LENGTH_SHORT).show();
    }

    /**
     * scenarioPdfUrl is set only after a successful payment triggers fetchScenarioInfo and the
     * response carries a PDF. Until then, this shows a toast.
     */
    private void onViewScenarioClick(View view) {

        Log.d("SCENARIO_LOG", "handleStep4:---=> " + scenarioPdfUrl);

        if (null != scenarioPdfUrl) {

            Intent intent = new Intent(this, ScenarioContentActivity.class);
            intent.putExtra("scenario_pdf_url", scenarioPdfUrl);
            startActivity(intent);
        } else {
            Toast.makeText(IAlsoActingActivity.this, "فیلمنامه موجود نمیباشد", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Going back from payment returns to the rules step. handlePaymentResult disables this button
     * once payment has succeeded.
     */
    private void onPreviousStep4Click(View view) {
        setStep(3);
    }

    /**
     * Moves to the upload step with no server call. Whether this is reachable depends on
     * nextStep4Button being enabled, which handlePaymentResult does after payment.
     */
    private void onNextStep4Click(View view) {
        Toast.makeText(IAlsoActingActivity.this, R.string.message_register_in_scenario, Toast.LENGTH_LONG).show();
        setStep(5);
    }

    /*Actions*/
    private void onBackClick(View view) {
        // Delegates to onBackPressed so the toolbar icon also deletes the copied video file.
        onBackPressed();
    }

    /**
     * The step does not change here. checkScenarioRegistration moves to step 2 only when the
     * server says the actor has an open scenario.
     */
    private void onNextStep1Click(View view) {
        if (selectedActor != null) {
            checkScenarioRegistration();
        } else {
            Toast.makeText(IAlsoActingActivity.this, R.string.play_step1_message_selectAnActor, Toast.LENGTH_SHORT).show();
        }
    }

    private void onPreviousStep2Click(View view) {
        setStep(1);
    }

    /**
     * Validation failures stop here with an error on the field. A valid form still reaches step 3
     * only after updateUserInfo gets a 200 body code.
     */
    private void onNextStep2Click(View view) {
        /*Validation*/
        if (validateForm()) {
            updateUserInfo();
        }
    }

    private void onPreviousStep3Click(View view) {
        setStep(2);
    }

    /**
     * Step 4 opens only when the agreement box is ticked. Otherwise a long toast explains what to
     * do.
     */
    private void onRulesAgreedClick(CheckBox agreedCheckBox, View view) {
        if (agreedCheckBox.isChecked()) {
            setStep(4);
        } else {
            Toast.makeText(IAlsoActingActivity.this, "لطفا قوانین را مطالعه کرده و گزینه با قوانین موافقم را علامت بزنید", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs both a chosen actor and a network connection. It opens that actor's video through
     * AppHelper using the actor id.
     */
    private void onViewVideoClick(View view) {
        if (selectedActor != null) {
            if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                AppHelper.openActorVideo(IAlsoActingActivity.this, selectedActor.getId());
            } else {
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(IAlsoActingActivity.this, R.string.play_step1_message_selectAnActorForPlayVideo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both profile-photo entry points clear the thumbnail flag, so crop results are routed to the
     * profile preview.
     */
    private void onSelectProfilePhotoClick(View view) {
        isPickingProfilePhoto = true;
        isPickingThumbnail = false;
        showPhotoChooser();
    }

    private void onEmptyPhotoClick(View view) {
        isPickingProfilePhoto = true;
        isPickingThumbnail = false;
        showPhotoChooser();
    }

    /**
     * Thumbnails come only from the gallery (request 888). The thumbnail flag makes
     * onActivityResult crop to 16:9 instead of square.
     */
    private void onSelectThumbnailClick(View view) {
        isPickingThumbnail = true;
        isPickingProfilePhoto = false;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 888);
    }

    /**
     * On Android 6 and above without storage permission, this only requests permission with code
     * 300 and returns. onRequestPermissionsResult has no case for 300, so the user taps again
     * after granting. Below Android 6 the chooser opens straight away with request 1000.
     */
    private void onSelectVideoClick(View view) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*Check permission for asses to write external storage*/
            if (ContextCompat.checkSelfPermission(IAlsoActingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*"); //for all video types
                startActivityForResult(intent, 1000);
            }
            return;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*"); //for all video types
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Upload needs both a compressed video and a loaded thumbnail. Otherwise a toast asks for
     * both.
     */
    private void onUploadClick(View view) {
        if (isVideoReady && isThumbnailReady) {
            uploadVideo();
        } else
            Toast.makeText(this, "ویدئو و عکس مربوط به ویدئوی خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
    }

    /**
     * Actor selection and gender selection
     */
    private void onGenderFieldClick(View view) {
        // Opens the custom radio dialog. The text field itself only displays the chosen label.
        showGenderDialog();
    }

    /**
     * Passes the current date as text, for example 1370/5/12, and showBirthDatePicker parses it
     * back into selectedDate before opening the picker.
     */
    private void onBirthDateFieldClick(View view) {
        showBirthDatePicker(selectedDate.getYear() + "/" + selectedDate.getMonth() + "/" + selectedDate.getDay());
    }

    /**
     * Does nothing if the adult tab is already active. Otherwise it swaps the flags and button
     * styles, then refetches, and the grid is rebuilt in the fetch callback.
     */
    private void selectActorTab(Button actorTabButton, Button childActorTabButton, View view) {
        if (!showActorsTab) {
            showActorsTab = true;
            showChildActorsTab = false;
            actorTabButton.setBackgroundResource(R.drawable.default_btn_selector);
            childActorTabButton.setBackgroundResource(R.drawable.default_outline_btn_selector);
            fetchActors();
        }
    }

    /**
     * Same as the adult tab: it acts only when switching and rebuilds the grid in the callback of
     * the child-actor fetch.
     */
    private void selectChildActorTab(Button actorTabButton, Button childActorTabButton, View view) {
        if (!showChildActorsTab) {
            showActorsTab = false;
            showChildActorsTab = true;
            actorTabButton.setBackgroundResource(R.drawable.default_outline_btn_selector);
            childActorTabButton.setBackgroundResource(R.drawable.default_btn_selector);
            fetchChildActors();
        }
    }

    /**
     * The initial fetch matches the showActorsTab default, so the first grid shows adult actors.
     */
    private void setupActorTabs() {
        fetchActors();
        Button actorButton = (Button) findViewById(R.id.btn_actorList);
        Button childActorButton = (Button) findViewById(R.id.btn_childActorList);
        actorButton.setOnClickListener(v -> selectActorTab(actorButton, childActorButton, v));
        childActorButton.setOnClickListener(v -> selectChildActorTab(actorButton, childActorButton, v));
        /*Btn View Video Click*/
        findViewById(R.id.btn_viewVideoAndScenario).setOnClickListener(this::onViewVideoClick);
        /*btn select act*/
        findViewById(R.id.btn_nextStep1).setOnClickListener(this::onNextStep1Click);
    }

    /**
     * Only the active tab's selection list is changed. The old index is set back to false and the
     * new one to true. For example, with index 2 selected, tapping position 5 leaves only entry 5
     * true.
     */
    private void selectActor(int position) {
        if (showActorsTab) {
            if (selectedActorIndex != -1) {
                actorSelections.set(selectedActorIndex, false);
            }
            actorSelections.set(position, true);
            selectedActorIndex = position;
        }
        if (showChildActorsTab) {
            if (selectedChildActorIndex != -1) {
                childActorSelections.set(selectedChildActorIndex, false);
            }
            childActorSelections.set(position, true);
            selectedChildActorIndex = position;
        }
        actorAdapter.notifyDataSetChanged();
        // selectedActor is whatever the adapter holds at that position, so it follows the list the
        // current grid was built from.
        selectedActor = actorAdapter.getActor(position);
        findViewById(R.id.selectedActorNameContainer).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_selectedActorName)).setText("بازیگر انتخابی شما: " + selectedActor.getFirst_name() + " " + selectedActor.getLast_name());
    }

    /**
     * Always requests page 1, so only the first page of actors is shown. The loading view swaps
     * with the content before the call, and either callback ends the swap. A 200 body replaces
     * actors, appends selection slots and rebuilds the grid. A 401 sends the user to login. A
     * failed call shows the no-network container.
     */
    private void fetchActors() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        String page = "1";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        Call<ActorListResponse> call = apiService.getActorsList(page, apiToken, headers);
        final View progress = findViewById(R.id.contentLoadingContainer);
        final View content = findViewById(R.id.contentContainer);

        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        call.enqueue(new Callback<ActorListResponse>() {
            @Override
            public void onResponse(Call<ActorListResponse> call, Response<ActorListResponse> response) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.apiResponse_unsuccessful);
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                // Selection slots are appended after the list is replaced, so slot
                                // i corresponds to actor i in the new list.
                                actors = response.body().getActorListWithPagination().getActorList();
                                for (int i = 0; i < actors.size(); i++)
                                    actorSelections.add(false);
                                setupActorGrid();
                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                            } else {
                                Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActorListResponse> call, Throwable t) {
                noNetworkContainer.setVisibility(View.VISIBLE);
                Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Mirror of fetchActors against the child-actor endpoint. The results go into the same actors
     * field, but selection slots go into childActorSelections.
     */
    private void fetchChildActors() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        String page = "1";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        Call<ActorListResponse> call = apiService.getChildActorsList(page, apiToken, headers);
        final View progress = findViewById(R.id.contentLoadingContainer);
        final View content = findViewById(R.id.contentContainer);

        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        call.enqueue(new Callback<ActorListResponse>() {
            @Override
            public void onResponse(Call<ActorListResponse> call, Response<ActorListResponse> response) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + R.string.apiResponse_unsuccessful);
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                actors = response.body().getActorListWithPagination().getActorList();
                                for (int i = 0; i < actors.size(); i++)
                                    childActorSelections.add(false);
                                setupActorGrid();
                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                            } else {
                                Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActorListResponse> call, Throwable t) {
                noNetworkContainer.setVisibility(View.VISIBLE);
                Log.v("API_RESPONSE", TAG + "->" + "getChildActorVideoListFromServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses a three-column grid. A new adapter is created on every fetch and bound to the selection
     * list of whichever tab is active. Item taps go to selectActor with the adapter position.
     */
    private void setupActorGrid() {
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        actorRecyclerView = (RecyclerView) findViewById(R.id.rv_actors);
        actorRecyclerView.setLayoutManager(manager);
        if (showActorsTab)
            actorAdapter = new ActorAdapter(IAlsoActingActivity.this, actors, actorSelections, true);
        if (showChildActorsTab)
            actorAdapter = new ActorAdapter(IAlsoActingActivity.this, actors, childActorSelections, true);
        actorRecyclerView.setAdapter(actorAdapter);
        actorAdapter.setItemClickListener(this::selectActor);
    }

    /**
     * Asks the server, by the chosen actor's id, whether that actor has an open scenario and
     * whether the user may join it. Every branch either assigns the toast t or returns, so the
     * final t.show() only runs with t set.
     */
    private void checkScenarioRegistration() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        Call<CheckStateRegisterInScenarioResponse> call = apiService.checkStateRegisterInScenario(selectedActor.getId(), apiToken, headers);
        final View progress = findViewById(R.id.prgbr_nextStep1);

        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<CheckStateRegisterInScenarioResponse>() {
            @Override
            public void onResponse(Call<CheckStateRegisterInScenarioResponse> call, Response<CheckStateRegisterInScenarioResponse> response) {
                progress.setVisibility(View.GONE);
                Toast t;
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.apiResponse_unsuccessful);
                    t = Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT);
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                                return;
                            } else {
                                // A value other than 200 in code_scenario_exsist means the actor
                                // has no active scenario, so a short toast is shown and the step
                                // stays the same.
                                if (response.body().getCode_scenario_exsist() != 200) {
                                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + response.body().getMessage_scenario_exsist());
                                    t = Toast.makeText(IAlsoActingActivity.this, "این بازیگر فیلمنامه فعالی ندارد", Toast.LENGTH_SHORT);
                                } else {
                                    // A 200 in code_already_in_scenario is the only case that
                                    // moves to step 2, taking the scenario id and price from the
                                    // body. Any other value falls through to the long message
                                    // about an existing registration.
                                    if (response.body().getCode_already_in_scenario() == 200) {
                                        setStep(2);
                                        scenarioId = response.body().getScenario_id();
                                        // A null or empty price falls back to "10000". For
                                        // example, a price of "" shows 10000 with the currency
                                        // suffix.
                                        scenarioPrice = response.body().getPrice() == null || response.body().getPrice().isEmpty() ? "10000" : response.body().getPrice();
                                        paymentAmountView = (TextView) findViewById(R.id.tv_paymentAmount);
                                        paymentAmountView.setText(scenarioPrice + "تومان");
                                        Log.v("ACTING_LOG", "scenarioId in iAlsoActing: " + scenarioId);
                                        return;
                                    }

                                    Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + response.body().getMessage_already_in_scenario());
                                    t = Toast.makeText(IAlsoActingActivity.this, "شما قبلا برای این ویدئو ثبت نام کرده اید و میتوانید از بخش ویدئوهای من برای ارسال ویدئو اقدام کنید", Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                            return;
                        }
                    } else
                        return;
                }
                t.show();
            }

            @Override
            public void onFailure(Call<CheckStateRegisterInScenarioResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Log.v("API_RESPONSE", TAG + "->" + "checkStateRegisterInScenarioInServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order, and the first failure stops the rest, so at most one field shows an
     * error and takes focus. The photo check accepts either a server picture or one picked this
     * session. Email is not checked.
     */
    private boolean validateForm() {
        if (!hasProfilePicture() && !hasProfilePhoto) {
            Toast.makeText(IAlsoActingActivity.this, "عکس خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!validateFirstName()) {
            return false;
        } else if (!validateLastName()) {
            return false;
        } else if (!validateBirthDate()) {
            return false;
        } else if (!validateGender()) {
            return false;
        }
        return true;
    }

    /**
     * Trimming means input made only of spaces counts as empty. Setting "" clears any error left
     * from an earlier attempt.
     */
    private boolean validateFirstName() {
        if (firstNameInput.getText().toString().trim().isEmpty()) {
            firstNameLayout.setError(getString(R.string.err_msg_first_name));
            focusField(firstNameInput);
            return false;
        } else {
            firstNameLayout.setError("");
        }
        return true;
    }

    private boolean validateLastName() {
        if (lastNameInput.getText().toString().trim().isEmpty()) {
            lastNameLayout.setError(getString(R.string.err_msg_last_name));
            focusField(lastNameInput);
            return false;
        } else {
            lastNameLayout.setError("");
        }
        return true;
    }

    private boolean validateBirthDate() {
        if (birthDateInput.getText().toString().trim().isEmpty()) {
            birthDateLayout.setError(getString(R.string.err_msg_birthDate));
            focusField(birthDateInput);
            return false;
        } else {
            birthDateLayout.setError("");
        }
        return true;
    }

    private boolean validateGender() {
        if (genderInput.getText().toString().trim().isEmpty()) {
            genderLayout.setError(getString(R.string.err_msg_gender));
            focusField(genderInput);
            return false;
        } else {
            genderLayout.setError("");
        }
        return true;
    }

    /**
     * The keyboard is forced visible only if the field actually took focus.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Create camera file
     */
    private void createPictureFileAsync() {
        // The worker thread only posts the real work back to the handler's looper.
        handler.post(this::createPictureFile);
    }

    /**
     * Makes the Picture directory under internal storage, then the Picture.jpg inside it. An
     * existing file is kept as it is, and crops overwrite it later. On IOException, pictureFile
     * still holds the path.
     */
    private void createPictureFile() {
        try {
            pictureFile = new File(getFilesDir(), "/Picture");
            pictureFile.mkdirs();
            pictureFile = new File(pictureFile, "/Picture.jpg");
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open camera and select photo
     */
    void openCamera() {
        // Captures into Picture.jpg under a folder on external storage, which onActivityResult
        // later uses as the crop source. On Android 6 and above, the read, write and camera
        // permissions are all required first. If any is missing, they are requested with code 100
        // and onRequestPermissionsResult calls this again once all three are granted.
        Uri imagePath;
        Intent cameraIntent;
        File folder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check permission
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //Request permission
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA
                }, 100);

                return;
            }

            //Camera skeleton
            folder = new File(Environment.getExternalStorageDirectory(), "/smartcity/");
            // The old capture is deleted and an empty file recreated, so the crop never reads a
            // previous photo. IO errors here are swallowed.
            folder.mkdirs();
            File file = new File(folder, "Picture.jpg");

            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {

            }

            // From Android 7 on, file URIs cannot be shared with other apps, so this branch passes
            // a content URI from the app's FileProvider authority. resolveActivity keeps
            // startActivityForResult from throwing when no camera app exists.
            imagePath = FileProvider.getUriForFile(this, "ir.galvodex.HamBaziSho.provider", file);
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
            cameraIntent.setFlags(0);

            //Check for safety
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cameraIntent, 999);
            } else {
                return;
            }
        } else {
            //Camera skelton
            folder = new File(Environment.getExternalStorageDirectory(), "/smartcity/");
            folder.mkdirs();
            File file = new File(folder, "Picture.jpg");

            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {

            }

            // Before Android 6 a plain file URI is passed to the camera app.
            imagePath = Uri.fromFile(file);
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
            cameraIntent.setFlags(0);

            //Check for safety
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cameraIntent, 999);
            } else {
                return;
            }
        }
    }

    /**
     * On activity result. This is general place for handle all activitys results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four request codes: 999 camera, 888 gallery, 777 crop and 1000 video. The
        // picking flags decide which crop and preview apply. filePath must match the file
        // openCamera hands to the camera.
        super.onActivityResult(requestCode, resultCode, data);
        File filePath = new File(Environment.getExternalStorageDirectory(), "/smartcity/Picture.jpg");

        /*CAMERA RESULT*/
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // Profile photos are cropped square at most 1080 by 1080. Thumbnails are cropped to
            // 16:9 at most 1080 by 608, and 1080 × 9 ⁄ 16 = 607.5 rounds up to 608. Both write
            // into pictureFile and come back with request 777.
            if (isPickingProfilePhoto) {
                Crop.of(Uri.fromFile(filePath), Uri.fromFile(pictureFile)).withMaxSize(1080, 1080).asSquare().start(IAlsoActingActivity.this, 777);
            }
            if (isPickingThumbnail) {
                Crop.of(Uri.fromFile(filePath), Uri.fromFile(pictureFile)).withMaxSize(1080, 608).withAspect(16, 9).start(IAlsoActingActivity.this, 777);
            }
        }
        /*GALLERY RESULT*/
        if (requestCode == 888 && resultCode == RESULT_OK) {
            // Gallery picks use the returned content URI as the crop source but the same crop
            // shapes as the camera path.
            if (isPickingProfilePhoto) {
                Crop.of(data.getData(), Uri.fromFile(pictureFile)).withMaxSize(1080, 1080).asSquare().start(IAlsoActingActivity.this, 777);
            }
            if (isPickingThumbnail) {
                Crop.of(data.getData(), Uri.fromFile(pictureFile)).withMaxSize(1080, 608).withAspect(16, 9).start(IAlsoActingActivity.this, 777);
            }
        }
        /*CROP PICTURE RESULT*/
        if (requestCode == 777 && resultCode == RESULT_OK) {
            // The camera file is deleted after any successful crop. For a gallery pick it may not
            // exist, and delete simply returns false. Loading is posted to the target view, so it
            // runs on the UI thread after this result is processed.
            filePath.delete();
            if (isPickingProfilePhoto) {
                selectedImageView.post(() -> loadSelectedPhoto());
            } else if (isPickingThumbnail) {
                videoThumbnailView.post(() -> loadVideoThumbnail());
            }
        }
        /*VIDEO SELECTION RESULT*/
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // Get video file
            Uri returnUri = data.getData();
            // The cursor is needed for the display name. The metadata retriever gives duration in
            // milliseconds, the frame size and, from API 17 on, rotation. Before API 17 rotation
            // is taken as 0.
            if (returnUri != null) {
                Cursor returnCursor =
                        getContentResolver().query(returnUri, null, null, null, null, null);
                if (returnCursor != null) {
                    try {
                        if (returnCursor.moveToFirst()) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(getApplicationContext(), returnUri);
                            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            int videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            int videoRotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) : 0;
                            mediaMetadataRetriever.release();
                            // Integer division drops the remainder. For example, 65900 ms gives 65
                            // and is accepted, while 66000 ms gives 66 and is rejected.
                            boolean videoLengthIsMoreThanExpected = duration / 1000 > 65;
                            // Only landscape videos without rotation are accepted
                            boolean wrongVideoOrientation = true;
                            // The video must be wider than it is tall and have a rotation of 0 or
                            // 180. For example, 1920×1080 with rotation 90 is shown as portrait
                            // and fails.
                            if (videoWidth > videoHeight) {
                                if (videoRotation == 0 || videoRotation == 180) {
                                    wrongVideoOrientation = false;
                                }
                            }
                            /*In this steps if Video file Length or Orientation are not valid, show message to user*/
                            if (videoLengthIsMoreThanExpected || wrongVideoOrientation) {
                                // Both problems can be reported at once. Returning here skips the
                                // copy, so nothing is left behind.
                                showVideoErrorDialog(videoLengthIsMoreThanExpected, wrongVideoOrientation);
                                return;
                            } else { // Show compress dialog
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                // The display name is reduced to its last segment before being
                                // used as the copy's file name, so any separators in it cannot
                                // create subdirectories.
                                selectedVideoName = lastPathSegment(returnCursor.getString(nameIndex));
                                selectedVideoFile = FileUtils.copyUriToFile(selectedVideoName, this, returnUri);
                                showCompressConfirmDialog();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (returnCursor != null)
                            returnCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Keeps only the part after the last separator, for example "dir/clip.mp4" becomes "clip.mp4".
     * A null name stays null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Case 100 comes from openCamera and reads results in its request order: read, write, camera.
     * Case 200 covers location and camera. If the system would show a rationale for location, an
     * alert offers to ask again. Other request codes, such as 300 and 3500, fall through with no
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0) {
                    boolean accessStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (accessStorage && writeStorage && camera) {
                        Log.v("ACTING_LOG", "permissions is ok");
                        openCamera();
                    }
                }
                break;
            case 200:
                if (grantResults.length > 0) {
                    boolean locationPermission = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;

                    if (locationPermission && cameraPermission) {
                        Toast.makeText(this, "دسترسی به دوربین تایید شد!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "دسترسی به دوربین رد شد!", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showAlert("You need to allow access to both the permissions", this::requestLocationAndCameraPermission);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Profile photo selection methods
     */
    private boolean hasProfilePicture() {
        // Parses the stored user JSON on every call. A null or empty picture path means no server
        // photo.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String userJson = sharedpreferences.getString("User", null);
        User sharedUser = new Gson().fromJson(userJson, User.class);
        return !(sharedUser.getPic() == null || sharedUser.getPic().equals(""));
    }

    /**
     * The stored picture value is appended to AppHelper.apiBaseUrl, so it is treated as a path
     * relative to that base.
     */
    private void loadProfilePicture() {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String userJson = sharedpreferences.getString("User", null);
        User sharedUser = new Gson().fromJson(userJson, User.class);
        Glide.with(this).load(AppHelper.apiBaseUrl + sharedUser.getPic()).apply(RequestOptions.circleCropTransform()).into(selectedImageView);
    }

    /**
     * Reads the whole crop into a byte array sized by the file length. The loop repeats reads
     * until every byte is in or read returns -1, because one read may return fewer bytes than
     * asked for. The bitmap is then decoded down toward 512 by 512, and hasProfilePhoto is set so
     * the next upload includes it.
     */
    private void loadSelectedPhoto() {
        try {
            int size = (int) pictureFile.length();
            FileInputStream io = new FileInputStream(pictureFile);
            byte[] byte_arr = new byte[size];
            int bytes_read = 0;
            int count = 0;
            while (count != -1 && bytes_read < size) {
                count = io.read(byte_arr, bytes_read, size - bytes_read);
                bytes_read += count;
            }
            io.close();
            pictureBitmap = BitmapUtils.decodeSampledBitmap(byte_arr, 512, 512);
            Glide.with(this).load(pictureBitmap).apply(RequestOptions.circleCropTransform()).into(selectedImageView);
            selectedImageView.setVisibility(View.VISIBLE);
            emptyImageContainer.setVisibility(View.GONE);
            hasProfilePhoto = true;
            isPickingProfilePhoto = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tapped option is matched by its label text in onPhotoOptionSelected, so the labels here
     * and there must come from the same string resources. The title is coloured black through a
     * span over the whole string.
     */
    private void showPhotoChooser() {
        final CharSequence[] items = {getString(R.string.takePhoto), getString(R.string.choosFromGallery), getString(R.string.changeImageCancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SpannableString title = new SpannableString(getString(R.string.imageChoosDialogTitle));
        title.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(title);
        builder.setItems(items, (dialog, item) -> onPhotoOptionSelected(items, dialog, item));
        builder.show();
    }

    /**
     * Video selection methods
     */
    private void showCompressConfirmDialog() {
        // Reuses the shared custom dialog layout and hides the parts not needed. OK starts
        // compression, then dismisses. Cancel only dismisses, leaving the copied video in place
        // and isVideoReady false.
        final AlertDialog dialog = AppHelper.showCustomDialog(this);
        dialog.show();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        LinearLayout dialogContent = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.dialog_btn_no);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_data);
        EditText input = (EditText) dialog.findViewById(R.id.input_data);

        dialogTitle.setText("فشرده سازی ویدئو");
        okButton.setText(R.string.dialog_btn_ok);
        noButton.setVisibility(View.GONE);
        cancelButton.setText(R.string.dialog_btn_cancel);
        inputLayout.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText("فشرده سازی ویدئوی شما حدود 2 دقیقه طول خواهد کشید. آیا با ادامه کار موافقید؟");

        okButton.setOnClickListener(v -> onCompressConfirmClick(dialog, v));
        noButton.setOnClickListener(v -> onCompressNoClick(v));
        cancelButton.setOnClickListener(v -> dismissCompressDialog(dialog, v));
    }

    private static void onCompressNoClick(View v) {
    }

    private static void dismissCompressDialog(AlertDialog d, View v) {
        d.dismiss();
    }

    private void onCompressConfirmClick(AlertDialog d, View v) {
        startVideoCompression();
        d.dismiss();
    }

    /**
     * Builds one message from the two flags. When both are true the two lines are joined with a
     * newline, and OK is the only visible button.
     */
    private void showVideoErrorDialog(boolean videoDurationIsMoreThanExpected, boolean wrongVideoOrientation) {
        final AlertDialog dialog = AppHelper.showCustomDialog(this);
        dialog.show();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        LinearLayout dialogContent = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.dialog_btn_no);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_data);
        EditText input = (EditText) dialog.findViewById(R.id.input_data);

        dialogTitle.setText("خطا");
        okButton.setText(R.string.dialog_btn_ok);
        noButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        String messageText = "";
        if (videoDurationIsMoreThanExpected)
            messageText = "طول ویدئوی شما بیشتر از حد مجاز است";
        if (wrongVideoOrientation)
            if (messageText.equals(""))
                messageText = "جهت ویدئوی شما باید بصورت افقی باشد";
            else
                messageText = messageText + "\n" + "جهت ویدئوی شما باید بصورت افقی باشد";
        message.setText(messageText);

        okButton.setOnClickListener(v -> dismissErrorDialog(dialog, v));
        noButton.setOnClickListener(v -> onErrorNoClick(v));
        cancelButton.setOnClickListener(v -> onErrorCancelClick(v));
    }

    private static void onErrorNoClick(View v) {
    }

    private static void onErrorCancelClick(View v) {
    }

    private static void dismissErrorDialog(AlertDialog d, View v) {
        d.dismiss();
    }

    /**
     * Compression writes to external storage, so it runs only with write permission. Without it,
     * Android 6 and above request code 3500, which has no handler, so the user selects the video
     * again after granting.
     */
    public void startVideoCompression() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new CompressVideoTask().execute();
        } else {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 3500);
            }
        }
    }

    /**
     * Compresses selectedVideoFile off the main thread through the MediaController singleton, and
     * the Boolean result decides the UI update. The progress dialog can be dismissed by the user,
     * but only onPostExecute resets the select button and progress bar.
     */
    class CompressVideoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return MediaController.getInstance().compressVideo(selectedVideoFile.getPath());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG_COMPRESS_VIDEO", "Start video compression");
            selectVideoButton.setText("درحال فشرده سازی ویدیو ...");
            progressDialog = ProgressDialog.show(IAlsoActingActivity.this, "", "درحال فشرده سازی ویدیو ...", true);
            progressDialog.setCancelable(true);
            compressProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            if (compressed) {
                Log.d("TAG_COMPRESS_VIDEO", "Compression successfully!");
                selectVideoButton.setText(R.string.btn_selectFile);
                compressProgressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                sendVideoStep1Line.setBackgroundColor(getResources().getColor(R.color.playStepsSendVideoStepIconEnabledBg));
                sendVideoStep2Line.setBackgroundColor(getResources().getColor(R.color.playStepsSendVideoStepIconEnabledBg));
                sendVideoStep1Icon.setColorFilter(ContextCompat.getColor(IAlsoActingActivity.this, R.color.playStepsSendVideoStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
                sendVideoStep2Icon.setColorFilter(ContextCompat.getColor(IAlsoActingActivity.this, R.color.playStepsSendVideoStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
                selectThumbnailButton.setEnabled(true);
                // The player and uploadVideo both read the compressed file from the path
                // AppHelper.videoFileName gives, not from the copied original.
                videoPath = FileUtils.getCompressedVideoPath(AppHelper.videoFileName);
                isVideoReady = true;
                // Enables upload only if the thumbnail is already loaded. Otherwise
                // loadVideoThumbnail enables it later.
                if(isVideoReady && isThumbnailReady)
                    uploadVideoButton.setEnabled(true);
                // A fresh player is built when none exists, otherwise the existing one is reloaded
                // with the new path.
                if (exoPlayer == null)
                    initPlayer();
                else
                    startPlayback();
            } else {
                selectVideoButton.setText(R.string.btn_selectFile);
                compressProgressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                Toast.makeText(IAlsoActingActivity.this, "فشرده سازی ویدیو انجام نشد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the player only when none exists, attaches the state listener and view, then starts
     * playback.
     */
    private void initPlayer() {
        if (exoPlayer == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
            exoPlayer = new SimpleExoPlayer.Builder(this,
                    new DefaultRenderersFactory(this)).setTrackSelector(
                    new DefaultTrackSelector(adaptiveTrackSelection)).setLoadControl(
                    new DefaultLoadControl()).build();
            /*Add listeners to player*/
            exoPlayer.addListener(playerStateListener);
            playerView.setPlayer(exoPlayer);
            startPlayback();
        }
    }

    /**
     * Seeks to the saved window and position first, then asks for transient audio focus. The media
     * is prepared only when focus is granted, so with focus denied nothing loads. Passing false
     * for both reset flags keeps the seek just made.
     */
    private void startPlayback() {
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.seekTo(currentWindowIndex, playbackPosition);
        MediaSource mediaSource = buildMediaSource(Uri.fromFile(new File(videoPath)));
        int audioFocusRequestResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            exoPlayer.prepare(mediaSource, false, false);
        }
    }

    /**
     * A progressive source is enough for a single local MP4 file.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), "my_app_name");
        com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory mediaSourceFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Saves position, window and play-when-ready for the next startPlayback, then detaches, gives
     * up focus and frees the player. Both onPause and onStop call this, and the null check makes
     * the second call a no-op.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            currentWindowIndex = exoPlayer.getCurrentWindowIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.removeListener(playerStateListener);
            audioManager.abandonAudioFocus(audioFocusListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Called only after a successful payment. Video and PDF paths from the body are appended to
     * AppHelper.scenarioBaseUrl. The PDF URL is set only when the body has one, so earlier null
     * checks still work.
     */
    private void fetchScenarioInfo() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        Call<GetScenarioInfoResponse> call = apiService.getScenarioFileData(scenarioId, apiToken, headers);
        call.enqueue(new Callback<GetScenarioInfoResponse>() {
            @Override
            public void onResponse(Call<GetScenarioInfoResponse> call, Response<GetScenarioInfoResponse> response) {
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + R.string.apiResponse_unsuccessful);
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                // scenarioVideoUrl is set here but not read anywhere else in this
                                // activity.
                                scenarioVideoUrl = AppHelper.scenarioBaseUrl + response.body().getVideo();
                                if (null != response.body().getPdf()) {
                                    scenarioPdfUrl = AppHelper.scenarioBaseUrl + response.body().getPdf();
                                    Log.d("SCENARIO_LOG", "onResponse: ");
                                }

                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                            } else {
                                Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetScenarioInfoResponse> call, Throwable t) {
                Log.v("API_RESPONSE", TAG + "->" + "getScenarioInfoFromServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the video, the thumbnail, the scenario id and the description as a multipart request,
     * with api_token in a separate params map. A non-cancelable dialog and disabled buttons block
     * a second upload until either callback re-enables them.
     */
    public void uploadVideo() {
        {
            progressDialog = ProgressDialog.show(IAlsoActingActivity.this, "", "درحال ارسال ویدیو ... \n ارسال ویدئو ممکن است چند دقیقه طول بکشد", true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            File thumbnailFile = new File(pictureFile.getPath());

            // The thumbnail is whatever was last cropped into pictureFile, and isThumbnailReady
            // gates this. Both file parts are tagged multipart/form-data.
            MultipartBody.Part thumbnailPart = MultipartBody.Part.createFormData("thumbnail", thumbnailFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), thumbnailFile));
            File videoFile = new File(FileUtils.getCompressedVideoPath(AppHelper.videoFileName));
            // create RequestBody instance from file
            MultipartBody.Part videoPart = MultipartBody.Part.createFormData("video", videoFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), videoFile));
            EditText descriptionInput = (EditText) findViewById(R.id.input_videoDescription);
            SharedPreferences pref = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
            String apiToken = pref.getString("api_token","");
            Map<String, String> params = new HashMap<>();
            params.put("api_token",apiToken);
            Map<String, String> headers = new HashMap<>();
            headers.put("APP_KEY", "YOUR_APP_KEY");
            Call<UploadVideoResponse> call = service.uploadVideo(videoPart,thumbnailPart,scenarioId,
                    RequestBody.create(MediaType.parse("text/plain"), descriptionInput.getText().toString()),
                    params, headers);
            selectVideoButton.setEnabled(false);
            selectThumbnailButton.setEnabled(false);
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadVideoButton.setEnabled(false);
            call.enqueue(new Callback<UploadVideoResponse>() {
                @Override
                public void onResponse(Call<UploadVideoResponse> call, Response<UploadVideoResponse> response) {
                    selectVideoButton.setEnabled(true);
                    selectThumbnailButton.setEnabled(true);
                    uploadVideoButton.setEnabled(true);
                    uploadProgressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    // With a body, 200 shows the success dialog, 401 logs out, and any other code
                    // toasts the server's message. A null body only restores the controls.
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            showUploadSuccessDialog();
                        } else if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "uploadVideo" + "->" + R.string.apiResponse_unsuccessful);
                            Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                            finish();
                            startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                        } else {
                            Toast.makeText(IAlsoActingActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadVideoResponse> call, Throwable t) {
                    selectVideoButton.setEnabled(true);
                    selectThumbnailButton.setEnabled(true);
                    uploadProgressBar.setVisibility(View.GONE);
                    uploadVideoButton.setEnabled(true);
                    progressDialog.dismiss();
                    Log.v("API_RESPONSE", TAG + "->" + "uploadVideo" + "->" + t.getMessage());
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads pictureFile the same way loadSelectedPhoto does, but decodes toward 512 by 288, which
     * is the same 16:9 as the crop (512 × 9 ⁄ 16 = 288). It then marks upload step 3 done and sets
     * isThumbnailReady.
     */
    private void loadVideoThumbnail() {
        try {
            int size = (int) pictureFile.length();
            FileInputStream io = new FileInputStream(pictureFile);
            byte[] byte_arr = new byte[size];
            int bytes_read = 0;
            int count = 0;
            while (count != -1 && bytes_read < size) {
                count = io.read(byte_arr, bytes_read, size - bytes_read);
                bytes_read += count;
            }
            io.close();
            pictureBitmap = BitmapUtils.decodeSampledBitmap(byte_arr, 512, 288);
            videoThumbnailView.setImageBitmap(pictureBitmap);
            videoThumbnailView.setVisibility(View.VISIBLE);
            sendVideoStep3Icon.setColorFilter(ContextCompat.getColor(IAlsoActingActivity.this, R.color.playStepsSendVideoStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
            sendVideoStep3Line.setBackgroundColor(getResources().getColor(R.color.playStepsSendVideoStepIconEnabledBg));
            isThumbnailReady = true;
            if(isVideoReady && isThumbnailReady)
                uploadVideoButton.setEnabled(true);
            isPickingThumbnail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the copied original. The compressed output at the AppHelper path is not touched
     * here.
     */
    private void deleteSelectedVideoFile() {
        if (selectedVideoFile != null && selectedVideoFile.exists()) {
            selectedVideoFile.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // The parent handler runs first, then the copied video is deleted.
        super.onBackPressed();
        deleteSelectedVideoFile();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also deletes the copied video here, to cover exits that skip onBackPressed. The exists
        // check makes a second delete harmless.
        deleteSelectedVideoFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is rebuilt only after a compressed video exists, continuing from the position
        // releasePlayer saved.
        if (isVideoReady) {
            if (exoPlayer == null)
                initPlayer();
            else
                startPlayback();
        }
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause gives up audio focus and stores the playback position.
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }


    /**
     * Confirms a finished upload. OK is the only visible action and leaves for MainActivity.
     */
    private void showUploadSuccessDialog() {
        final AlertDialog dialog = AppHelper.showCustomDialog(this);
        dialog.show();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        LinearLayout dialogContent = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.dialog_btn_no);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        dialogTitle.setText("آپلود ویدئو");
        okButton.setText(R.string.dialog_btn_ok);
        noButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText("ویدئوی شما با موفقیت ارسال شد");

        okButton.setOnClickListener(v -> openMainActivity(dialog, v));
        noButton.setOnClickListener(v -> onUploadNoClick(v));
        cancelButton.setOnClickListener(v -> onUploadCancelClick(v));
    }

    /**
     * The "fromIAlsoActivity" extra tells MainActivity where it came from. This screen is
     * finished, so back does not return to the spent upload form.
     */
    private void openMainActivity(AlertDialog d, View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromIAlsoActivity", true);
        finish();
        startActivity(intent);
        d.dismiss();
    }

    private static void onUploadCancelClick(View v) {
    }

    private static void onUploadNoClick(View v) {
    }

    /* Network methods */

    public void updateUserInfo() {
        // Sends the profile form. A new photo part is included only when hasProfilePhoto is true,
        // otherwise null is passed. On a 200 body, the returned user JSON and its api_token
        // replace the stored ones before step 3 opens.
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        String apiToken = sharedpreferences.getString("api_token", "");
        Map<String, String> params = new HashMap<>();
        params.put("api_token", apiToken);
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        /*Image pick*/
        File profileImage = null;
        MultipartBody.Part body = null;
        if (hasProfilePhoto) {
            profileImage = new File(pictureFile.getPath());
            body = MultipartBody.Part.createFormData("pic", profileImage.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), profileImage));
        }

        // Gender maps index 0 to 1 and every other index to -1. populateForm maps a stored 1 to
        // index 0, so saving again keeps 1.
        Call<UserResponse> call = apiService.updateRegisterScenarioInfo(
                body,
                RequestBody.create(MediaType.parse("text/plain"), firstNameInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), lastNameInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), emailInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), birthDateInput.getText().toString()),
                genderIndex == 0 ? 1 : -1, params, headers);
        final View progress = findViewById(R.id.prgbr_nextStep2);

        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                progress.setVisibility(View.GONE);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + R.string.apiResponse_unsuccessful);
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            // A 409 body code means the email already belongs to another account.
                            // The user stays on step 2 with a toast.
                            if (response.body().getCode() == 409) {
                                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseEmailIsDuplicateMessage, Toast.LENGTH_SHORT).show();
                                Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + response.body().getMessage());
                            } else if (response.body().getCode() == 200) {
                                /*We must convert user json object to user json string for store in shared pref*/
                                String userJsonString = new Gson().toJson(response.body().getUser());
                                // Later hasProfilePicture and loadProfilePicture calls read this
                                // refreshed copy, and later requests use the new token.
                                editor.putString("User", userJsonString);
                                editor.putString("api_token", response.body().getUser().getApi_token());
                                editor.apply();
                                /*set next step visible*/
                                setStep(3);
                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                            } else {
                                Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Log.v("API_RESPONSE", TAG + "->" + "updateUserInfoInServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*Handle payment result*/
    private void handlePaymentResult(String result) {
        // A result containing "ref_id" counts as a successful payment, and anything else is a
        // failure toast. On success, all four payment markers are coloured, the pay and back
        // buttons are disabled, next is enabled, and scenario info is fetched for the PDF link.
        if (result.contains("ref_id")) {
            Toast.makeText(IAlsoActingActivity.this, "پرداخت شد", Toast.LENGTH_SHORT).show();
            isPaymentDone = true;
            paymentButton.setText(R.string.play_step3_btn_payment_success);
            paymentButton.setEnabled(false);
            paymentStep1Icon.setColorFilter(ContextCompat.getColor(IAlsoActingActivity.this, R.color.playStepsPaymentStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
            paymentStep1Line.setBackgroundColor(getResources().getColor(R.color.playStepsPaymentStepIconEnabledBg));
            trackingCodeContainer.setVisibility(View.VISIBLE);
            paymentStep2Icon.setColorFilter(ContextCompat.getColor(IAlsoActingActivity.this, R.color.playStepsPaymentStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
            paymentStep2Line.setBackgroundColor(getResources().getColor(R.color.playStepsPaymentStepIconEnabledBg));
            previewsStep4Button.setEnabled(false);
            // Every "ref_id" marker is removed to leave the reference. For example, "ref_id12345"
            // becomes "12345", shown with a newline after it.
            refId = result;
            refId = refId.replace("ref_id", "");
            refIdText.setText(refId + "\n");
            fileDownloadContainer.setVisibility(View.VISIBLE);
            nextStep4Button.setEnabled(true);
            paymentStep3Icon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.playStepsPaymentStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
            paymentStep3Line.setBackgroundColor(getResources().getColor(R.color.playStepsPaymentStepIconEnabledBg));
            paymentStep4Icon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.playStepsPaymentStepIconEnabledBg), PorterDuff.Mode.SRC_IN);
            fetchScenarioInfo();
        } else {
            Toast.makeText(IAlsoActingActivity.this, "پرداخت انجام نشد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the tapped label against the same string resources used to build the list. The
     * gallery path uses request 888, just as the thumbnail picker does.
     */
    private void onPhotoOptionSelected(CharSequence[] items, DialogInterface dialog, int item) {
        if (items[item].equals(getString(R.string.takePhoto))) {
            dialog.dismiss();
            openCamera();
        } else if (items[item].equals(getString(R.string.choosFromGallery))) {
            dialog.dismiss();
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 888);
        } else if (items[item].equals(getString(R.string.changeImageCancel))) {
            dialog.dismiss();
        }
    }

    /**
     * Shows only the requested container. Earlier steps get enabled icons, the current step gets
     * the focus icon and later steps get disabled icons. Numbers outside 1 to 5 change nothing.
     */
    private void setStep(int stepNumber) {
        switch (stepNumber) {
            case 1:
                step1Container.setVisibility(View.VISIBLE);
                step2Container.setVisibility(View.GONE);
                step3Container.setVisibility(View.GONE);
                step4Container.setVisibility(View.GONE);
                step5Container.setVisibility(View.GONE);
                stepIcon1.setImageResource(R.drawable.play_step_1_focus);
                stepIcon2.setImageResource(R.drawable.play_step_2_disable);
                stepIcon3.setImageResource(R.drawable.play_step_3_disable);
                stepIcon4.setImageResource(R.drawable.play_step_4_disable);
                stepIcon5.setImageResource(R.drawable.play_step_5_disable);
                break;
            case 2:
                step1Container.setVisibility(View.GONE);
                step2Container.setVisibility(View.VISIBLE);
                step3Container.setVisibility(View.GONE);
                step4Container.setVisibility(View.GONE);
                step5Container.setVisibility(View.GONE);
                stepIcon1.setImageResource(R.drawable.play_step_1_enable);
                stepIcon2.setImageResource(R.drawable.play_step_2_focus);
                stepIcon3.setImageResource(R.drawable.play_step_3_disable);
                stepIcon4.setImageResource(R.drawable.play_step_4_disable);
                stepIcon5.setImageResource(R.drawable.play_step_5_disable);
                break;
            case 3:
                step1Container.setVisibility(View.GONE);
                step2Container.setVisibility(View.GONE);
                step3Container.setVisibility(View.VISIBLE);
                step4Container.setVisibility(View.GONE);
                step5Container.setVisibility(View.GONE);
                stepIcon1.setImageResource(R.drawable.play_step_1_enable);
                stepIcon2.setImageResource(R.drawable.play_step_2_enable);
                stepIcon3.setImageResource(R.drawable.play_step_3_focus);
                stepIcon4.setImageResource(R.drawable.play_step_4_disable);
                stepIcon5.setImageResource(R.drawable.play_step_5_disable);
                break;
            case 4:
                step1Container.setVisibility(View.GONE);
                step2Container.setVisibility(View.GONE);
                step3Container.setVisibility(View.GONE);
                step4Container.setVisibility(View.VISIBLE);
                step5Container.setVisibility(View.GONE);
                stepIcon1.setImageResource(R.drawable.play_step_1_enable);
                stepIcon2.setImageResource(R.drawable.play_step_2_enable);
                stepIcon3.setImageResource(R.drawable.play_step_3_enable);
                stepIcon4.setImageResource(R.drawable.play_step_4_focus);
                stepIcon5.setImageResource(R.drawable.play_step_5_disable);
                break;
            case 5:
                step1Container.setVisibility(View.GONE);
                step2Container.setVisibility(View.GONE);
                step3Container.setVisibility(View.GONE);
                step4Container.setVisibility(View.GONE);
                step5Container.setVisibility(View.VISIBLE);
                stepIcon1.setImageResource(R.drawable.play_step_1_enable);
                stepIcon2.setImageResource(R.drawable.play_step_2_enable);
                stepIcon3.setImageResource(R.drawable.play_step_3_enable);
                stepIcon4.setImageResource(R.drawable.play_step_4_enable);
                stepIcon5.setImageResource(R.drawable.play_step_5_focus);
                break;
            default:
                break;

        }
    }

    /**
     * Loads only the first rule in the list and shows it as HTML. A 500 response or a failed call
     * puts an error message in the rules text instead.
     */
    private void fetchRules() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String apiToken = sharedpreferences.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        Call<GetRulesResponse> call = apiService.getRules(apiToken, headers);
        final View progress = findViewById(R.id.rulesContainerLoader);
        final View content = findViewById(R.id.rulesContainer);
        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        call.enqueue(new Callback<GetRulesResponse>() {
            @Override
            public void onResponse(Call<GetRulesResponse> call, Response<GetRulesResponse> response) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + R.string.apiResponse_unsuccessful);
                    Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    ruleText.setText("در حال حاضر سرور قادر به پاسخگویی نیست");
                } else {
                    if (response.isSuccessful()) {
                        Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + R.string.apiResponse_success);
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + response.body().getMessage());
                                ruleText.setText(Html.fromHtml(response.body().getRuleList().get(0).getTxt()));
                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + R.string.apiResponse_unsuccessful);
                                Toast.makeText(IAlsoActingActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(IAlsoActingActivity.this, LoginActivity.class));
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + R.string.serverRequestResponseBoddyIsNull);
                        }
                    } else
                        Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + response.message());
                }
            }

            @Override
            public void onFailure(Call<GetRulesResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                Log.v("API_RESPONSE", TAG + "->" + "getRulesFromServer" + "->" + t.getMessage());
                Toast.makeText(IAlsoActingActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                ruleText.setText("پاسخی از سرور دریافت نشد");
            }
        });
    }

    /**
     * Null user fields become empty text, so validation flags them. Gender is set only when
     * present: 1 selects the first label and index 0, and any other value selects the second label
     * and index 1.
     */
    private void populateForm(User user) {
        firstNameInput.setText(user.getFirst_name() == null ? "" : user.getFirst_name());
        lastNameInput.setText(user.getLast_name() == null ? "" : user.getLast_name());
        emailInput.setText(user.getEmail() == null ? "" : user.getEmail());
        birthDateInput.setText(user.getBirth() == null ? "" : user.getBirth());
        if (user.getGender() != null) {
            String[] genderItemsArray = getResources().getStringArray(R.array.gender);
            genderIndex = user.getGender() == 1 ? 0 : 1;
            genderInput.setText(user.getGender() == 1 ? genderItemsArray[0] : genderItemsArray[1]);
        }
    }

    /**
     * Re-parses the given text so the picker opens on the date already in the form. Choosing a
     * date stores it and writes it back through applyBirthDate, while dismissing leaves the field
     * as it was.
     */
    private void showBirthDatePicker(String value) {
        selectedDate = parseBirthDate(value);
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this);
        picker.setPositiveButtonString("باشه");
        picker.setNegativeButton("بیخیال");
        picker.setTodayButton("امروز");
        picker.setTodayButtonVisible(true);
        picker.setInitDate(selectedDate);
        picker.setMaxYear(-1);
        picker.setMinYear(1300);
        picker.setActionTextColor(Color.BLACK);
        picker.setBackgroundColor(Color.WHITE);
        picker.setPickerBackgroundColor(Color.GRAY);
        picker.setTitleColor(Color.BLACK);
        picker.setListener(new ir.hamsaa.persiandatepicker.Listener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onDateSelected(ir.hamsaa.persiandatepicker.calendar.PersianCalendar persianCalendar) {
                selectedDate = persianCalendar;
                applyBirthDate();
            }
        });
        picker.show();
    }

    /**
     * Accepts text longer than seven characters with a four-digit year and a one- or two-digit
     * month and day. For example, "1370/5/12" is accepted, while "70/5/12" is too short. Text that
     * fails the checks, or that throws while parsing numbers, returns a newly constructed
     * calendar.
     */
    private ir.hamsaa.persiandatepicker.calendar.PersianCalendar parseBirthDate(String input) {
        ir.hamsaa.persiandatepicker.calendar.PersianCalendar calendarDate = new ir.hamsaa.persiandatepicker.calendar.PersianCalendar();
        try {
            if (input.length() > 7) {
                String[] inputArray = input.split("/");
                if (inputArray.length == 3 && inputArray[0].length() == 4 && inputArray[1].length() > 0 && inputArray[1].length() < 3 && inputArray[2].length() > 0 && inputArray[2].length() < 3) {
                    calendarDate.setPersianDate(Integer.parseInt(inputArray[0].trim()), Integer.parseInt(inputArray[1].trim()), Integer.parseInt(inputArray[2].trim()));
                    return calendarDate;
                }
            }
        } catch (Exception e) {
            Log.e("SCENARIO_LOG", e.getMessage());
        }
        return calendarDate;
    }

    /**
     * Writes year/month/day without zero padding, such as 1370/5/12, which is a form
     * parseBirthDate accepts again.
     */
    private void applyBirthDate() {
        PersianDateHelper persianDateHelper = new PersianDateHelper();
        persianDateHelper.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        persianDateHelper.convert();
        birthDateInput.setText(selectedDate.getYear() + "/" + selectedDate.getMonth() + "/" + selectedDate.getDay());
    }

    /**
     * Uses request code 200 so the result comes back to the matching case in
     * onRequestPermissionsResult. Below Android 6 it does nothing.
     */
    private void requestLocationAndCameraPermission(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.CAMERA},
                    200);
        }
    }

    /**
     * The positive button runs the given callback, and the negative button just closes the dialog.
     */
    private void showAlert(String message, DialogInterface.OnClickListener toDo) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", toDo)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /*Gender dialog*/
    private void showGenderDialog() {
        // The radio group goes into the shared dialog's content area. Checking genderIndex works
        // because each button's id equals its index.
        final AlertDialog dialog = AppHelper.showCustomDialog(this);
        dialog.show();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        LinearLayout dialogContent = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.dialog_btn_no);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        dialogTitle.setText("جنسیت");
        okButton.setText(R.string.dialog_btn_select);
        noButton.setVisibility(View.GONE);
        final String[] genderItemsArray = getResources().getStringArray(R.array.gender);
        /*Add message to content layout*/
        RadioGroup radioGroup = createGenderRadioGroup(genderItemsArray);
        radioGroup.check(genderIndex);
        dialogContent.addView(radioGroup);
        okButton.setOnClickListener(v -> onGenderSelected(genderItemsArray, radioGroup, dialog, v));
        noButton.setOnClickListener(v -> onGenderNoClick(v));
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private static void onGenderNoClick(View v) {
    }

    private static void dismissDialog(AlertDialog d, View v) {
        d.dismiss();
    }

    /**
     * The checked button's id doubles as the array index. For example, checking the second button
     * gives id 1, which shows genderItemsArray[1] and later sends -1.
     */
    private void onGenderSelected(String[] genderItemsArray, RadioGroup radioGroup, AlertDialog d, View v) {
        String value = genderItemsArray[radioGroup.getCheckedRadioButtonId()];
        genderInput.setText(value);
        genderIndex = radioGroup.getCheckedRadioButtonId();
        d.dismiss();
    }

    /*Other methods*/
    private RadioGroup createGenderRadioGroup(String[] contents) {
        // Button ids are set to 0, 1 and so on, so a checked id can be used directly as an index
        // into the gender labels. The white tint is applied only on Lollipop and above, where
        // setButtonTintList exists.
        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < contents.length; i++) {
            AppCompatRadioButton rb = new AppCompatRadioButton(this);
            rb.setText(contents[i]);
            rb.setId(i);
            rb.setTextColor(getResources().getColor(android.R.color.white));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                rb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, android.R.color.white)));
            }
            rb.setHighlightColor(getResources().getColor(android.R.color.white));
            rb.setTypeface(android.support.v4.content.res.ResourcesCompat.getFont(this, R.font.vazir));
            rg.addView(rb);
        }
        return rg;
    }
}
