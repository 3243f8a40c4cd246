/*
 * Lists child actors in a three-column grid, loading them page by page from the server and letting
 * a search box filter what the adapter shows. onCreate binds views, wires the search box, builds
 * an ActorSelectAdapter over the shared actors list and requests page "1". Every successful
 * response appends actors, records the next-page URL and refreshes the adapter. A scroll listener
 * uses that URL to bump currentPage and request the following page. Tapping a cell opens the
 * actor's video when a network is available.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.ActorSelectAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.Models.Actor;
import ir.galvodex.HamBaziSho.Models.Response.ActorListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllChildActorVideosActivity extends BaseActivity {

    /**
     * Class name that prefixes this screen's log lines.
     */
    private static final String TAG = AllChildActorVideosActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ActorSelectAdapter adapter;
    private EditText searchText;
    private ImageButton clearSearchButton;
    /**
     * Shared with the adapter by reference. Each loaded page is added to the end and nothing
     * removes entries, so results accumulate across pages.
     */
    private List<Actor> actors = new ArrayList<>();
    /**
     * Null until the first page arrives, while a page is loading and whenever no further page
     * exists. Only a non-null value lets scrolling load more.
     */
    private String nextPageUrl;
    /**
     * The page number held as a string to match the API call. A value of "1" also triggers the
     * full-screen loading state.
     */
    private String currentPage = "1";

    /**
     * Shows the clear button only when the trimmed text is non-empty. For example, "   " hides it
     * and "ab" shows it.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() == 0) {
                clearSearchButton.setVisibility(View.GONE);
            } else {
                clearSearchButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clears the text, hides the button and runs the adapter's filter with null, the same path a
     * search uses, with no text.
     */
    private void onClearSearchClick(View view) {
        searchText.setText(null);
        clearSearchButton.setVisibility(View.GONE);
        adapter.getFilter().filter(null);
    }

    /**
     * Shows the progress bar, creates the Retrofit service and reads the saved "api_token", using
     * an empty string if it is missing. It requests the given page of the child actors list and
     * enqueues the call. The callbacks arrive on the main thread, as Retrofit does on Android, so
     * they update views directly.
     */
    private void loadActorVideos(String page) {
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String token = sharedPreferences.getString("api_token", "");
        Map<String, String> params = new HashMap<>();
        params.put("APP_KEY", "YOUR_APP_KEY");
        Call<ActorListResponse> call = apiService.getChildActorsList(
                page,
                token,
                params
        );
        View loadingContainer = findViewById(R.id.contentLoadingContainer);
        View contentContainer = findViewById(R.id.pageContentContainer);
        // The loading container replaces the content only for the first page. Later pages keep the
        // grid on screen with just the progress bar.
        if (page.equals("1")) {
            loadingContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
        call.enqueue(new Callback<ActorListResponse>() {
            @Override
            public void onResponse(Call<ActorListResponse> call, Response<ActorListResponse> response) {
                Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + response.message());
                // Every response restores the content view first, so the first-page loader is
                // removed even when the answer is an error.
                loadingContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                // A 500 status is handled before isSuccessful, with its own toast and an early
                // return.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + response.message());
                    Toast.makeText(AllChildActorVideosActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                String message;
                if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + response.message());

                    if (response.body() != null) {

                        // This is the body's own code field, not the HTTP status. Only 200 leads
                        // to reading the actor list.
                        if (response.body().getCode() == 200) {
                            // Adds this page's actors after those already shown. For example, two
                            // pages of 9 leave 18 entries.
                            for (int i = 0; i < response.body().getActorListWithPagination().getActorList().size(); i += 1) {
                                actors.add(response.body().getActorListWithPagination().getActorList().get(i));
                            }
                            // A non-null URL re-arms the scroll listener; a null one means the
                            // server has no further page.
                            nextPageUrl = response.body().getActorListWithPagination().getNext_page_url();
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            return;
                        } else if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.message_other_person);
                            Toast.makeText(AllChildActorVideosActivity.this, R.string.message_other_person, Toast.LENGTH_LONG).show();
                            finish();
                            startActivity(new Intent(AllChildActorVideosActivity.this, LoginActivity.class));
                            return;
                        }

                        // Any other body code is logged with the server's message, then reaches
                        // the generic failure toast.
                        message = TAG + "->" + "getActorVideoListFromServer" + "->" + response.body().getMessage();
                    } else {
                        message = TAG + "->" + "getActorVideoListFromServer" + "->" + R.string.msg_general_api_failure_response;
                    }
                    Log.v("API_RESPONSE", message);
                }
                // Any other answer is a failure: the user is told and the progress bar hides.
                Toast.makeText(AllChildActorVideosActivity.this, R.string.msg_general_api_failure_response, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ActorListResponse> call, Throwable tr) {
                loadingContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                Log.v("API_RESPONSE", TAG + "->" + "getActorVideoListFromServer" + "->" + tr.getMessage());
                Toast.makeText(AllChildActorVideosActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                if (tr instanceof IOException) {
                    // There was a network problem
                } else {
                    // Mapping ERROR
                }
            }
        });
    }

    /**
     * Handles only IME_ACTION_SEARCH, filtering the adapter by the trimmed query and consuming the
     * event. Any other action returns false and is left to the default handling.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean retval = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Toast.makeText(this, "" + searchText.getText().toString().trim(), Toast.LENGTH_SHORT).show();
            adapter.getFilter().filter(searchText.getText().toString().trim());
            retval = true;
        }
        return retval;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Without a network it only shows a toast. Otherwise it takes the actor at the tapped position
     * from the adapter and opens its video by id.
     */
    private void onActorVideoClick(int position) {
        if (!AppHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
        } else {
            AppHelper.openActorVideo(AllChildActorVideosActivity.this, adapter.getActor(position).getId());
        }
    }

    /**
     * Fills the fields that the listeners, the adapter setup and loadActorVideos use, so it must
     * come first.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.rv_actorVideos);
        searchText = findViewById(R.id.et_searchText);
        clearSearchButton = findViewById(R.id.searchClearTextIcon);
        progressBar = findViewById(R.id.progress);
    }

    private void setupRecyclerView() {
        // Three cells per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the actors list itself, so appending and notifying is enough to show
        // new pages.
        adapter = new ActorSelectAdapter(this, actors, null, true);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this::onActorVideoClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_child_actor_videos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView pageTitle = findViewById(R.id.toolbar_pageTitle);
        pageTitle.setText(R.string.activityChildActorVideos_title);

        ImageView backIcon = findViewById(R.id.toolbar_backIcon);
        backIcon.setOnClickListener(view -> onBackClicked(view));

        bindViews();
        final LinearLayout background = findViewById(R.id.lnBg);
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });
        initBaseActivity();
        searchText.addTextChangedListener(searchTextWatcher);
        clearSearchButton.setOnClickListener(view -> onClearSearchClick(view));
        searchText.setOnEditorActionListener((textView, actionId, keyEvent) -> onSearchAction(textView, actionId, keyEvent));
        setupRecyclerView();
        // Paging starts from page one on every creation of the screen.
        currentPage = "1";
        loadActorVideos(currentPage);

        // Requests the next page on scroll state changes while more pages remain
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll state change while a next page remains increments the page and
                // fetches it. A null nextPageUrl, as while that page loads, stops further requests.
                if (nextPageUrl != null) {
                    // Cleared before the request so that the repeated state changes of one scroll
                    // gesture cannot fetch the same page twice.
                    nextPageUrl = null;
                    progressBar.setVisibility(View.GONE);
                    // Converts to an integer, adds one and stores the result as text, so "1"
                    // becomes "2".
                    currentPage = String.valueOf(Integer.valueOf(currentPage) + 1);
                    loadActorVideos(currentPage);
                }
            }
        });
    }
}
