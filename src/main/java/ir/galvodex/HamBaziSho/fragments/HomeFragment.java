/*
 * Builds the home screen from one server request that returns teasers, actors, child actors and
 * user videos, then fills a banner and three horizontal lists from them. The inflated root view is
 * kept in a field, so the request, the refresh listener and the first load happen only when the
 * view is first inflated. Pull-to-refresh calls the same load again. Each successful load replaces
 * the four list fields and then rebuilds every adapter from them, and click handlers read items
 * back by position. Taps check connectivity before opening another screen. A preference flag shows
 * a two-step showcase after the first successful load.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Activities.AllActorVideosActivity;
import ir.galvodex.HamBaziSho.Activities.AllChildActorVideosActivity;
import ir.galvodex.HamBaziSho.Activities.AllUserVideosActivity;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Activities.PlayTeaserVideoActivity;
import ir.galvodex.HamBaziSho.Models.Actor;
import ir.galvodex.HamBaziSho.Models.Response.MainPageResponse;
import ir.galvodex.HamBaziSho.Models.Teasers;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.adapters.ActorAdapter;
import ir.galvodex.HamBaziSho.adapters.ActorSelectAdapter;
import ir.galvodex.HamBaziSho.adapters.BannerAdapter;
import ir.galvodex.HamBaziSho.adapters.UserVideoAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.utils.BannerLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    BannerLayout bannerLayout;
    /**
     * Null until the first successful load. Replaced by each later one and indexed by
     * onTeaserClicked with banner positions.
     */
    List<Teasers> teasers;
    BannerAdapter teaserAdapter;
    private List<Actor> actors = new ArrayList<>();
    private List<Actor> childActors = new ArrayList<>();
    private List<UserVideo> videos = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept across onCreateView calls so later calls return the same view without inflating or
     * loading again.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /** Check if device is connected to internet or not */
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext()))
            showNoInternetDialog();

        // True only on the first call for this fragment instance. Later calls skip inflation,
        // listener setup and the request, and only redo the background and button wiring below.
        if (rootView == null) {
            Log.v("lifecycle", "fragment > view is null");
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);

            loadMainPage();
        }

        // Loaded again on every onCreateView, since it sits outside the null check above.
        final LinearLayout background = rootView.findViewById(R.id.lnBg);
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.appbg)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // setBackground exists only from API 16, so on older devices the
                        // background stays unset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });

        rootView.findViewById(R.id.btn_showAllActorVideos).setOnClickListener(this::onShowActorsClicked);
        rootView.findViewById(R.id.btn_showAllChildActorVideos).setOnClickListener(this::onShowChildActorsClicked);
        rootView.findViewById(R.id.btn_showAllUserVideos).setOnClickListener(this::onShowUserVideosClicked);

        // Looked up after the request was enqueued. This still works because the callback is
        // delivered later on the main thread, so the field is set before setupTeasers reads it.
        bannerLayout = rootView.findViewById(R.id.recycler);

        return rootView;
    }

    /**
     * Sends the saved token and the app-key map in one request, shows the loading state, and
     * blocks further pulls until the callback runs. Both callbacks re-enable the swipe and stop
     * its spinner. Only onResponse with an HTTP success and a body code of 200 shows content and
     * rebuilds the lists.
     */
    public void loadMainPage() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        @SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);

        // Falls back to an empty token when none is stored. The server's answer then decides, for
        // example through the 401 branch below.
        String apiToken = prefs.getString("api_token", "");
        Map<String, String> appKey = new HashMap<>();
        appKey.put("APP_KEY", "YOUR_APP_KEY");

        retrofit2.Call<MainPageResponse> call = service.getMainPageContent(apiToken, appKey);

        View contentContainer = rootView.findViewById(R.id.homePageContentContainer);
        View loadingContainer = rootView.findViewById(R.id.homePageContentLoadingContainer);

        // During a pull-to-refresh the swipe spinner is the progress indicator, so the current
        // content stays visible. Only a load that was not started by a pull swaps in the loading
        // container.
        if (!swipeRefresh.isRefreshing()) {
            loadingContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }

        // Disabled so a second pull cannot start an overlapping request. Both callbacks turn it
        // back on.
        swipeRefresh.setEnabled(false);

        call.enqueue(new retrofit2.Callback<MainPageResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<MainPageResponse> call, @NonNull retrofit2.Response<MainPageResponse> response) {
                // Re-enabled before the isAdded check so the widget is never left disabled, even
                // when the fragment has gone.
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
                // An answer that arrives after the fragment has left its activity has no host to
                // show it in.
                if (!isAdded()) return;

                // Checked before isSuccessful, since a 500 is not a success. The loading or old
                // content state stays as it was, and only a toast is shown.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + "2131755222");
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Other non-success HTTP codes match no branch here, so nothing visible changes
                // for them.
                if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + "2131755227");

                    if (response.body() != null) {
                        // This is the code field inside the body, separate from the HTTP status. A
                        // body with HTTP 200 can still carry 401 or another code.
                        if (response.body().getCode() == 200) {
                            loadingContainer.setVisibility(View.GONE);
                            contentContainer.setVisibility(View.VISIBLE);

                            // All four fields are assigned before any setup method runs, because
                            // each setup method builds its adapter from these fields.
                            teasers = response.body().getTeasers();

                            actors = response.body().getActors();
                            childActors = response.body().getChildActors();
                            videos = response.body().getVideos();
                            setupTeasers();
                            setupActors();
                            setupChildActors();
                            setupBestVideos();

                            // Defaults to true, so a fresh install shows the showcase. The flag is
                            // written false right after start, so later loads skip it.
                            if (prefs.getBoolean("isFirstTimeLaunch", true)) {
                                android.support.v4.content.res.ResourcesCompat.getFont(getActivity(), R.font.vazir);
                                ShowcaseConfig config = new ShowcaseConfig();
                                config.setDelay(500);
                                uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence showcaseView = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(getActivity(), "SHOWCASE_ID");
                                showcaseView.setConfig(config);

                                View activityActorButton = rootView.findViewById(R.id.btn_showAllActorVideos);
                                // Taken from the host activity's view tree, not this fragment's
                                // root, because that button lives outside the fragment's layout.
                                View navigationButton = Objects.requireNonNull(getActivity()).findViewById(R.id.action_iAlsoActing);

                                showcaseView.addSequenceItem(activityActorButton, "میتونی تمام ویدئوهای بازیگرهارو اینجا ببینی", "بعدی");
                                showcaseView.addSequenceItem(navigationButton, "میتونی برای همبازی شدن از اینجا شروع کنی", "تمام");

                                showcaseView.start();

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("isFirstTimeLaunch", false);
                                editor.apply();
                            }
                        } else if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + "2131755222");
                            Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                            Objects.requireNonNull(getActivity()).finish();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            // Any other body code is only logged, and the loading state stays as
                            // it is.
                            Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + response.body().getMessage());
                        }
                    } else {
                        Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + "2131755224");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<MainPageResponse> call, @NonNull Throwable t) {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
                if (!isAdded()) return;

                // On a transport failure the content is hidden behind the loading container, even
                // when the failed load was a pull-to-refresh.
                loadingContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);

                Log.v("API_RESPONSE", TAG + "->" + "getMainPageContentFromServer" + "->" + t.getMessage() + "IOException");
                Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                if (t instanceof IOException) {
                }
            }
        });
    }

    /**
     * The swipe widget has already set its refreshing state, so loadMainPage keeps the current
     * content visible and relies on the spinner.
     */
    @Override
    public void onRefresh() {
        loadMainPage();
    }

    /**
     * The position indexes the teasers field. It matches the banner because setupTeasers builds
     * the adapter from that same list, until the next load replaces both.
     */
    private void onTeaserClicked(int position) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        Teasers selectedTeaser = teasers.get(position);

        // Only type 3 opens the video player, passing the teaser's data as an extra. Every other
        // type shows a toast instead.
        if (selectedTeaser.getType() == 3) {
            Intent intent = new Intent(getActivity(), PlayTeaserVideoActivity.class);
            intent.putExtra("teaser_data", selectedTeaser.getData());
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "نوع بنر ویدئو نیست!", Toast.LENGTH_SHORT).show();
        }
    }

    private void openAllActorVideos() {
        Intent intent = new Intent(getActivity(), AllActorVideosActivity.class);
        startActivity(intent);
    }

    private void openAllChildActorVideos() {
        Intent intent = new Intent(getActivity(), AllChildActorVideosActivity.class);
        startActivity(intent);
    }

    private void openAllUserVideos() {
        Intent intent = new Intent(getActivity(), AllUserVideosActivity.class);
        startActivity(intent);
    }

    /**
     * A new adapter is created on every successful load, so the banner always reflects the latest
     * teasers list.
     */
    private void setupTeasers() {
        teaserAdapter = new BannerAdapter(getContext(), teasers);
        bannerLayout.setAdapter(teaserAdapter);
        teaserAdapter.setOnItemClickListener(this::onTeaserClicked);
    }

    private void setupActors() {
        /** Setup Actors */
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.rv_actors);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        // Reads the actors field as it was at the time of the call. A later load installs a new
        // adapter instead of updating this one.
        final ActorAdapter adapter = new ActorAdapter(getContext(), actors, null, false);
        recyclerView.setAdapter(adapter);

        // The lambda captures this adapter, so a click reads the actor from the list currently
        // shown, not from the field.
        adapter.setItemClickListener(position -> onActorClicked(adapter, position));
    }

    /**
     * The connectivity check runs before the lookup, so no item is read when the device is
     * offline. Otherwise the actor's id is handed to AppHelper to open that actor's videos.
     */
    private void onActorClicked(ActorAdapter adapter, int position) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        Actor actor = adapter.getActor(position);
        AppHelper.openActorVideo(getActivity(), actor.getId());
    }

    private void setupChildActors() {
        /** Setup ChildActors */
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.rv_childActors);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        // Uses ActorSelectAdapter over childActors. Clicks resolve to the same
        // AppHelper.openActorVideo path as the adult actor list.
        final ActorSelectAdapter adapter = new ActorSelectAdapter(getContext(), childActors, null, false);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(position -> onChildActorClicked(adapter, position));
    }

    private void onChildActorClicked(ActorSelectAdapter adapter, int position) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        Actor actor = adapter.getActor(position);
        AppHelper.openActorVideo(getActivity(), actor.getId());
    }

    private void setupBestVideos() {
        /** Setup Best videos */
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_bestVideo);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        // The list at the time of the call backs the best-videos row.
        final UserVideoAdapter adapter = new UserVideoAdapter(getContext(), videos, false);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(position -> onVideoClicked(adapter, position));
    }

    /**
     * Opens the user video by its video id, after the same connectivity gate used by the other
     * click handlers.
     */
    private void onVideoClicked(UserVideoAdapter adapter, int position) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        UserVideo video = adapter.getVideo(position);
        Log.i("tester", "videoId: " + video.getVideo_id());
        AppHelper.openUserVideo(getActivity(), video.getVideo_id());
    }

    /**
     * Each of the three show-all handlers shares this gate: offline shows a failure toast and
     * stays on this screen.
     */
    private void onShowActorsClicked(View view) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        openAllActorVideos();
    }

    private void onShowChildActorsClicked(View view) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        openAllChildActorVideos();
    }

    private void onShowUserVideosClicked(View view) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()).getApplicationContext())) {
            Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        openAllUserVideos();
    }

    /**
     * The dialog is shown before the lookups because its views exist only after show. It is made
     * non-cancelable so it can only be closed through the retry button. The no and cancel buttons
     * are hidden, which leaves retry as the only action.
     */
    private void showNoInternetDialog() {
        final android.support.v7.app.AlertDialog alertDialog = AppHelper.showCustomDialog(getActivity());
        alertDialog.show();
        alertDialog.setCancelable(false);
        final TextView titleTextView = alertDialog.findViewById(R.id.dialog_title);
        final TextView messageTextView = alertDialog.findViewById(R.id.dialog_message);
        final LinearLayout dialogContentLayout = alertDialog.findViewById(R.id.dialog_content);
        final Button btn_continue = alertDialog.findViewById(R.id.dialog_btn_ok);
        final Button btn_no = alertDialog.findViewById(R.id.dialog_btn_no);
        final Button btn_cancel = alertDialog.findViewById(R.id.dialog_btn_cancel);

        assert titleTextView != null;
        titleTextView.setText("عدم اتصال به اینترنت");
        assert btn_continue != null;
        btn_continue.setText(R.string.dialog_btn_tryAgain);
        assert btn_no != null;
        btn_no.setVisibility(View.GONE);
        assert btn_cancel != null;
        btn_cancel.setVisibility(View.GONE);
        assert messageTextView != null;
        messageTextView.setText("اتصال اینترنت خود را بررسی نمایید");
        messageTextView.setVisibility(View.VISIBLE);
        assert btn_continue != null;
        btn_continue.setOnClickListener(view -> onDialogRetryClicked(alertDialog, view));
        assert btn_no != null;
        btn_no.setOnClickListener(HomeFragment::onNoClicked);
        assert btn_cancel != null;
        btn_cancel.setOnClickListener(HomeFragment::onCancelClicked);
    }

    /**
     * While still offline, a tap leaves the dialog open and does nothing. Once connected, it
     * closes the dialog and runs a fresh load.
     */
    private void onDialogRetryClicked(android.support.v7.app.AlertDialog alertDialog, View view) {
        if (!AppHelper.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            return;
        }
        alertDialog.dismiss();
        loadMainPage();
    }

    private static void onNoClicked(View view) {
    }

    private static void onCancelClicked(View view) {
    }
}
