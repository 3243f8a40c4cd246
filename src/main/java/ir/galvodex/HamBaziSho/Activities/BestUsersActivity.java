/*
 * Shows a ranking screen of the best users. onCreate sets up the toolbar and background, then
 * initViews binds the views and starts one asynchronous Retrofit request for the top users, sent
 * with the token saved in shared preferences. The callback switches between the loading, empty,
 * list and network-error panels and fills the RecyclerView through setupRecycler. When the server
 * sends more than five entries, bindCurrentUser also fills a separate card with the sixth entry. A
 * body code of 401 sends the user to the login screen, and the try-again button re-runs the whole
 * init path once the network is back.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.Response.GetBestUsersResponse;
import ir.galvodex.HamBaziSho.adapters.BestUserAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestUsersActivity extends BaseActivity {

    private static final String TAG = BestUsersActivity.class.getSimpleName();
    /**
     * Rows shown in the RecyclerView; it is either replaced by the server list or filled with its
     * first five entries.
     */
    List<GetBestUsersResponse.BestUser> bestUsers = new ArrayList<>();
    /**
     * Entry at index 5 of a long server list; it stays null for lists of five or fewer, so
     * bindCurrentUser draws nothing in that case.
     */
    GetBestUsersResponse.BestUser currentUser;
    RecyclerView bestUsersList;
    View noNetworkContainer;
    View tryAgainButton;
    ProgressBar loadingBar;
    View emptyView;
    View bestUsersContainer;
    View currentUserCard;
    View moreIcon;
    /**
     * Read again from preferences on each fetch; it is an empty string when no token was saved.
     */
    String apiToken;

    /**
     * Must run after setContentView, because findViews looks up ids in the inflated layout and
     * fetchBestUsers at once changes the visibility of those views.
     */
    private void initViews() {
        findViews();

        tryAgainButton.setOnClickListener(this::retryLoad);

        fetchBestUsers();
    }

    /**
     * Does nothing while the network is still unavailable, so the error panel stays up until a tap
     * succeeds.
     */
    private void retryLoad(View view) {
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            noNetworkContainer.setVisibility(View.GONE);
            initViews();
        }
    }

    private void findViews() {
        noNetworkContainer = findViewById(R.id.noNetworkConnectionContainer);
        tryAgainButton = findViewById(R.id.networkConnectionTryAgain);
        currentUserCard = findViewById(R.id.currentUserCard);
        moreIcon = findViewById(R.id.moreIcon);
        loadingBar = (ProgressBar) findViewById(R.id.prgbr_bestUsersContainer);
        emptyView = findViewById(R.id.bestUsers_empty_view);
        bestUsersContainer = findViewById(R.id.bestUsersContainer);
        bestUsersList = (RecyclerView) findViewById(R.id.rv_bestUsers);
    }

    /**
     * Shows only the loading bar before the request is queued; each outcome in the callback hides
     * the bar and decides which single panel becomes visible.
     */
    private void fetchBestUsers() {
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");
        Map<String, String> fields = new HashMap<>();
        fields.put("APP_KEY", "YOUR_APP_KEY");

        Call<GetBestUsersResponse> call = api.getTop5UsersByPoint(apiToken,fields);


        // Resets every other panel here so that a retry starts from a clean state after an earlier
        // error or empty result.
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        bestUsersContainer.setVisibility(View.GONE);
        noNetworkContainer.setVisibility(View.GONE);

        // enqueue runs the call off the main thread and delivers onResponse or onFailure back on
        // it, so the callbacks can touch views directly.
        call.enqueue(new Callback<GetBestUsersResponse>() {
            @Override
            public void onResponse(Call<GetBestUsersResponse> call, Response<GetBestUsersResponse> response) {
                loadingBar.setVisibility(View.GONE);

                String logMessage;
                // An HTTP 500 is checked before isSuccessful, so the server-error toast and the
                // try-again panel appear only for that status.
                if (response.code() == 500) {
                    logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + getString(R.string.serverRequestResponse500Log);
                    Log.v("API_RESPONSE", logMessage);

                    Toast.makeText(BestUsersActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    noNetworkContainer.setVisibility(View.VISIBLE);
                    return;
                }

                if (!response.isSuccessful()) {
                    logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + response.message();
                    Log.v("API_RESPONSE", logMessage);
                    return;
                }

                logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + getString(R.string.serverRequestResponseSuccess);
                Log.v("API_RESPONSE", logMessage);

                GetBestUsersResponse body = response.body();

                // The body code is a second status inside a successful HTTP reply; only 200 and
                // 401 lead to any handling here.
                if (body != null) {
                    if (body.getCode() == 200) {
                        logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + body.getMessage();
                        Log.v("API_RESPONSE", logMessage);

                        // An empty list shows the empty view instead of the list container, and no
                        // adapter is created.
                        if (body.getBestUserList().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            bestUsersContainer.setVisibility(View.GONE);
                            return;
                        }

                        emptyView.setVisibility(View.GONE);
                        bestUsersContainer.setVisibility(View.VISIBLE);

                        // Five or fewer entries are taken as the whole ranking. For example, 3
                        // entries are all shown, and the more icon and the personal card stay
                        // hidden.
                        if (body.getBestUserList().size() <= 5) {
                            bestUsers = body.getBestUserList();
                            moreIcon.setVisibility(View.GONE);
                            currentUserCard.setVisibility(View.GONE);
                            setupRecycler();
                            return;
                        }

                        // Longer lists carry the current user's own entry at index 5, after the
                        // five best
                        for (int i = 0; i < 5; i++) {
                            bestUsers.add(body.getBestUserList().get(i));
                        }

                        moreIcon.setVisibility(View.VISIBLE);
                        currentUserCard.setVisibility(View.VISIBLE);
                        // With 6 entries, indexes 0 to 4 fill the list and index 5 fills the card.
                        // Any entries after index 5 are not used.
                        currentUser = body.getBestUserList().get(5);

                        setupRecycler();
                        // Runs after the card has been made visible, so the bound values show at
                        // once.
                        bindCurrentUser();
                        return;
                    }

                    // On 401 the saved token is treated as no longer valid: the screen closes and
                    // the login screen opens.
                    if (body.getCode() == 401) {
                        logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + getString(R.string.serverRequestResponse500Log);
                        Log.v("API_RESPONSE", logMessage);

                        Toast.makeText(BestUsersActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                        finish();

                        Intent loginIntent = new Intent(BestUsersActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }

                } else {
                    logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + getString(R.string.serverRequestResponseBoddyIsNull);
                    Log.v("API_RESPONSE", logMessage);
                }
            }

            @Override
            public void onFailure(Call<GetBestUsersResponse> call, Throwable t) {
                // A transport failure, such as no connection or a timeout, shows only the
                // try-again panel.
                loadingBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                bestUsersContainer.setVisibility(View.GONE);
                noNetworkContainer.setVisibility(View.VISIBLE);

                String logMessage = TAG + "->" + "getBestUsersFromServer" + "->" + t.getMessage();
                Log.v("API_RESPONSE", logMessage);
            }
        });
    }

    /**
     * Builds a new adapter over the current bestUsers list each time; a one-column grid lays the
     * rows out as a vertical list.
     */
    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        bestUsersList = (RecyclerView) findViewById(R.id.rv_bestUsers);
        bestUsersList.setLayoutManager(layoutManager);
        BestUserAdapter adapter = new BestUserAdapter(this, bestUsers);
        bestUsersList.setAdapter(adapter);
    }

    /**
     * Fills the card views inside the current-user card from currentUser. The picture URL is built
     * by adding the relative path from the server to AppHelper.apiBaseUrl.
     */
    private void bindCurrentUser() {
        if (currentUser != null) {
            ImageView userImage = (ImageView) findViewById(R.id.userImage);
            TextView userName = (TextView) findViewById(R.id.userName);
            TextView userPoint = (TextView) findViewById(R.id.userPoint);
            TextView userVideo = (TextView) findViewById(R.id.videoCount);
            TextView userRank = (TextView) findViewById(R.id.userRank);

            String pic_url = AppHelper.apiBaseUrl + currentUser.getPic();

            // Glide loads the picture in the background and crops it to a circle before setting it
            // on the ImageView.
            Glide.with(this)
                    .load(pic_url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImage);

            userName.setText(currentUser.getFirst_name() + " " + currentUser.getLast_name());
            userPoint.setText(String.valueOf(currentUser.getPoints()));
            userRank.setText(String.valueOf(currentUser.getRank()));
            userVideo.setText(String.valueOf(currentUser.getHambazi_count()));
            // Gives the rank label a different background from the ranked rows, marking it as the
            // user's own position.
            userRank.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.shape_card_side_best_user_mine));
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_best_users);

        //////////////////////////TOOLBAR////////////////////////////////////////////////////////////////////////////////////////////////////////
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_pageTitle);
        toolbarTitle.setText(R.string.activityBestUsers_title);
        ImageView backImageView = (ImageView) findViewById(R.id.toolbar_backIcon);
        backImageView.setOnClickListener(this::onBackClicked);
        //////////////////////////TOOLBAR////////////////////////////////////////////////////////////////////////////////////////////////////////

        //////////////Background///////////////////////////////////////////////////////////////////////////////////////////////////////////
        final LinearLayout lnBG = (LinearLayout) findViewById(R.id.lnBG);
        // Loads the background drawable through Glide, which decodes it off the main thread and
        // then applies it to the root layout.
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        // View.setBackground exists only from API 16, so on older devices the
                        // background is never set.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            lnBG.setBackground(resource);
                        }
                    }
                });
        //////////////Background///////////////////////////////////////////////////////////////////////////////////////////////////////////

        initBaseActivity();
        // Runs after initBaseActivity, so the base set-up is done before the network request
        // starts.
        initViews();
    }
}
