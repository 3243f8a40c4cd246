/*
 * Shows the signed-in user's uploaded videos in a vertical list, fetched from the server one page
 * at a time using the stored API token. onCreateView builds the list, resets the shared list and
 * page counter, and requests page 1. It then attaches a scroll listener that requests the next
 * page whenever the last response left a next-page URL. Each response appends to the list the
 * adapter holds and chooses between the list and the empty view, and a body code of 401 sends the
 * user to the login screen. Tapping an item branches on its state to a pending dialog, the video
 * player, a rejection dialog, or the upload flow.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Activities.IAlsoActingActivity;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Models.Response.MyVideoListResponse;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.adapters.UserVideoHorizontalAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVideosFragment extends Fragment {

    /**
     * Prefixes the log lines written by loadVideos' callbacks.
     */
    private final static String TAG = MyVideosFragment.class.getSimpleName();
    /**
     * Kept as a field because each loadVideos call looks up the loading containers in it, so it
     * must be set before the first loadVideos call.
     */
    View rootView;
    private RecyclerView recyclerView;
    private UserVideoHorizontalAdapter adapter;
    /**
     * The adapter is given this same list, so responses add to it here and adapter.notifyDataSetChanged()
     * redraws it.
     */
    private List<UserVideo> videos = new ArrayList<>();
    /**
     * Null means no further page is known, or the next page is loading, which stops the scroll
     * listener from loading more.
     */
    private String nextPageUrl = null;
    private View emptyView;
    private boolean hasLoaded = true;
    private ProgressBar progressBar;
    /**
     * Held as a string because the API call takes the page that way. The scroll listener parses
     * it, adds one and stores it back, so "1" becomes "2".
     */
    private String pageNumber = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_videos, container, false);
        Log.v("alex", "myVideo");
        recyclerView = rootView.findViewById(R.id.rv_myVideo);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressBar = rootView.findViewById(R.id.progress);

        // Must run before loadVideos, because the response handler calls
        // adapter.notifyDataSetChanged and needs the adapter to exist.
        setupRecycler();
        // If the view is rebuilt while this fragment instance survives, the field list still holds
        // earlier pages. Clearing it and resetting the counter keeps page 1 from being appended
        // after them.
        videos.clear();
        pageNumber = "1";
        loadVideos("1");


        // Fires on every scroll-state change, not once per page. While a next page URL is known,
        // a change advances pageNumber and requests that page, and nextPageUrl stays null until
        // a response with items arrives.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (nextPageUrl != null) {
                    progressBar.setVisibility(View.GONE);
                    pageNumber = String.valueOf(Integer.valueOf(pageNumber) + 1);
                    nextPageUrl = null;
                    // Only the page number is sent; the stored URL itself serves only as the "more
                    // pages exist" flag.
                    loadVideos(pageNumber);
                }
            }
        });

        return rootView;
    }

    private void setupRecycler() {
        // The false argument keeps items in list order from top to bottom.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Hands over the videos field itself, so appending to it in loadVideos is what the adapter
        // displays.
        adapter = new UserVideoHorizontalAdapter(getContext(), videos, true);
        recyclerView.setAdapter(adapter);
        // The listener gets an adapter position, which onItemClicked turns back into a UserVideo
        // through adapter.getVideo.
        adapter.setItemClickListener(position -> onItemClicked(position));
    }

    private void onItemClicked(int position) {

        // State 1 shows the pending dialog, 2 plays the video, and -1 shows the rejection dialog
        // with the admin comment. Any other value, including 0, opens the upload flow for the
        // item's scenario.
        switch (adapter.getVideo(position).getState()) {
            case 1:
                showPendingDialog();
                break;
            case 2:
                // With no network only a toast is shown and the player is not opened.
                if (AppHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Log.i("morgan", "videoId: " + adapter.getVideo(position).getVideo_id());
                    AppHelper.openUserVideo(getActivity(), adapter.getVideo(position).getVideo_id());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.message_internetConnectionFailed), Toast.LENGTH_SHORT).show();
                }
                break;
            case -1:
                showRejectDialog(adapter.getVideo(position).getAdmin_comment(), adapter.getVideo(position).getScenario_id());
                break;
            default:
                if (AppHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Intent intent = new Intent(getActivity(), IAlsoActingActivity.class);
                    // Uses the same step 5 and scenario_id extras as the rejection dialog's resend
                    // button, so both paths open the same screen of IAlsoActingActivity.
                    intent.putExtra("step", 5);
                    intent.putExtra("scenario_id", adapter.getVideo(position).getScenario_id());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.message_internetConnectionFailed), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * The OK button reopens the upload flow for the rejected scenario and the cancel button just
     * closes the dialog.
     */
    private void showRejectDialog(String message, int scenario_id) {

        android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        // show() has to come first, because an AlertDialog builds its content view when it is
        // shown; findViewById before that would return null.
        dialog.show();

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView txt_message = dialog.findViewById(R.id.dialog_message);
        LinearLayout customLayout = dialog.findViewById(R.id.dialog_content);
        Button btn_ok = dialog.findViewById(R.id.dialog_btn_ok);
        Button btn_no = dialog.findViewById(R.id.dialog_btn_no);
        Button btn_cancel = dialog.findViewById(R.id.dialog_btn_cancel);

        title.setText("ویدئوی شما به این دلیل رد شده است: ");
        btn_ok.setText("دوباره می فرستم");
        // The dialog layout has three buttons; this one hides the middle button and keeps OK and
        // cancel.
        btn_no.setVisibility(View.GONE);
        btn_cancel.setText("بی خیال");
        txt_message.setText(message);
        txt_message.setVisibility(View.VISIBLE);

        // if button is clicked, close the custom dialog
        btn_ok.setOnClickListener(v -> {

            if (AppHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                Intent intent = new Intent(getActivity(), IAlsoActingActivity.class);
                intent.putExtra("scenario_id", scenario_id);
                intent.putExtra("step", 5);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.message_internetConnectionFailed), Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not the network check passed.
            dialog.dismiss();
        });
        btn_no.setOnClickListener(v -> {
        });
        // if button is clicked, close the custom dialog
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * An information-only dialog whose single OK button closes it.
     */
    private void showPendingDialog() {

        android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        dialog.show();

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView message = dialog.findViewById(R.id.dialog_message);
        LinearLayout customLayout = dialog.findViewById(R.id.dialog_content);
        Button btn_ok = dialog.findViewById(R.id.dialog_btn_ok);
        Button btn_no = dialog.findViewById(R.id.dialog_btn_no);
        Button btn_cancel = dialog.findViewById(R.id.dialog_btn_cancel);

        title.setText("در انتظار تایید");
        btn_ok.setText(R.string.dialog_btn_ok);
        btn_no.setVisibility(View.GONE);
        // Both extra buttons are hidden here, so their empty listeners below never fire.
        btn_cancel.setVisibility(View.GONE);
        message.setText("ویدئوی شما منتظر تایید داور می باشد");
        message.setVisibility(View.VISIBLE);


        // if button is clicked, close the custom dialog
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btn_no.setOnClickListener(v -> {
        });

        btn_cancel.setOnClickListener(v -> {
        });
    }


    /**
     * Requests one page of the user's videos. The loading container replaces the content while
     * the first page's call runs.
     */
    private void loadVideos(String pageNumber) {
        // A new ApiService proxy is made from the shared Retrofit instance on every page request.
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        // Falls back to an empty token when none is stored, and the request is still sent with it.
        String token = sharedPref.getString("api_token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_KEY", "YOUR_APP_KEY");
        // pageNumber here is the parameter, which shadows the field of the same name.
        Call<MyVideoListResponse> call = api.getMyVideoList(pageNumber, token, headers);

        View pageContentLoadingContainer = rootView.findViewById(R.id.pageContentLoadingContainer);
        View pageContentContainer = rootView.findViewById(R.id.pageContentContainer);
        // Only page 1 swaps the whole content for the loading container. Later pages keep the list
        // on screen while they load.
        if (pageNumber.equals("1")) {
            pageContentLoadingContainer.setVisibility(View.VISIBLE);
            pageContentContainer.setVisibility(View.GONE);
        }

        call.enqueue(new Callback<MyVideoListResponse>() {
            @Override
            public void onResponse(Call<MyVideoListResponse> call, Response<MyVideoListResponse> response) {

                // The containers are restored before the isAdded check, so this runs even when the
                // fragment has left its activity.
                pageContentLoadingContainer.setVisibility(View.GONE);
                pageContentContainer.setVisibility(View.VISIBLE);
                // An answer that arrives after the fragment has left its activity has no host to
                // show it in.
                if (!isAdded()) return;

                // A 500 is checked before isSuccessful. Other non-2xx codes fall through both
                // branches and show nothing.
                if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + R.string.serverRequestResponse500Message);
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {

                        Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + R.string.serverRequestResponseSuccessful);

                        if (response.body() != null) {
                            // The body carries its own code apart from the HTTP status, so an HTTP
                            // 200 reply can still hold a 401 here.
                            if (response.body().getCode() == 200) {

                                if (response.body().getMyVideoListWithPagination() != null) {
                                    hasLoaded = true;

                                    if (response.body().getMyVideoListWithPagination().getMyVideoList() != null) {
                                        // addAll appends, so with 10 items on page 1 and 10 on
                                        // page 2 the list holds 20, with page 2's items after page
                                        // 1's.
                                        videos.addAll(response.body().getMyVideoListWithPagination().getMyVideoList());
                                        // The check is on the whole list after appending. The
                                        // empty view appears only when no page has added anything;
                                        // an empty later page keeps the list visible.
                                        if (videos.size() == 0) {
                                            recyclerView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            emptyView.setVisibility(View.GONE);
                                            // nextPageUrl is only refreshed in this non-empty
                                            // branch. An empty first page leaves it null, so
                                            // scrolling never requests page 2.
                                            nextPageUrl = response.body().getMyVideoListWithPagination().getNext_page_url();
                                            progressBar.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else if (response.body().getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + R.string.serverRequestResponse500Message);
                                Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                                // finish() only schedules the close, so the activity is still
                                // attached and usable as the Intent's context on the next lines.
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                MyVideosFragment.this.startActivity(intent);
                            } else {
                                // Any other body code is only logged, and the user sees nothing.
                                Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + R.string.serverResponseNull);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MyVideoListResponse> call, Throwable t) {
                // nextPageUrl stays null after a failure, so scrolling does not retry. The toast
                // below is shown only while the fragment is still attached.
                pageContentLoadingContainer.setVisibility(View.VISIBLE);
                pageContentContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) return;
                Log.v("API_RESPONSE", TAG + "->" + "getMyVideoListFromServer" + "->" + t.getMessage());
                Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
