/*
 * Fetches broadcast messages from the server and shows them in a list. onCreateView finds the
 * progress, empty and list views, then starts loadGlobalMessages. That method reads the stored
 * token, queues a Retrofit call and switches the three views according to the answer. A body code
 * of 200 replaces messages and builds a fresh adapter in setupMessageList, and tapping a row opens
 * a one-button dialog with that message's text. A body code of 401 closes the hosting activity and
 * opens the login screen.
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
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Models.Message;
import ir.galvodex.HamBaziSho.Models.Response.GlobalMessagesResponse;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.adapters.InboxAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalMessageFragment extends Fragment {

    private static final String TAG = InboxFragment.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept in this static field afterwards, so every
     * later caller gets the same fragment object.
     */
    private static GlobalMessageFragment instance;
    View rootView;
    View progressContainer;
    View emptyView;
    private RecyclerView messageList;
    /**
     * Starts empty and is replaced as a whole by the server's list when the body code is 200; the
     * adapter is built over whatever list this holds.
     */
    private List<Message> messages = new ArrayList<>();

    public static GlobalMessageFragment getInstance() {
        if (instance == null) {
            instance = new GlobalMessageFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_inbox, container, false);
        progressContainer = rootView.findViewById(R.id.prgbr_globalMessageContainer);
        emptyView = rootView.findViewById(R.id.globalMessage_empty_view);
        messageList = rootView.findViewById(R.id.rv_globalMessage);

        // The request runs each time the view is created, so coming back to the fragment queries
        // the server again.
        loadGlobalMessages();
        return rootView;
    }

    /**
     * Closes the dialog from its OK button; the View parameter only matches the click-listener
     * shape.
     */
    private static void dismissDialog(android.support.v7.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Empty click handlers for the No and Cancel buttons, which showMessageDialog hides anyway.
     */
    private static void onNoClick(View v) {
    }

    private static void onCancelClick(View v) {
    }

    private void showMessageDialog(Message message) {
        android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        // show() runs before the lookups below because an AlertDialog does not set up its content
        // views until it is created or shown.
        dialog.show();

        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        LinearLayout dialogContent = dialog.findViewById(R.id.dialog_content);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button dialogOkBtn = dialog.findViewById(R.id.dialog_btn_ok);
        Button dialogNoBtn = dialog.findViewById(R.id.dialog_btn_no);
        Button dialogCancelBtn = dialog.findViewById(R.id.dialog_btn_cancel);

        assert dialogTitle != null;
        dialogTitle.setText("پیغام شما");
        assert dialogOkBtn != null;
        dialogOkBtn.setText(R.string.dialog_btn_ok);
        assert dialogNoBtn != null;
        // Only OK stays visible, so the dialog acts as a plain notice that the user closes.
        dialogNoBtn.setVisibility(View.GONE);
        assert dialogCancelBtn != null;
        dialogCancelBtn.setVisibility(View.GONE);

        dialogMessage.setText(String.valueOf(message.getTxt()));
        dialogMessage.setVisibility(View.VISIBLE);

        dialogOkBtn.setOnClickListener(aView -> dismissDialog(dialog, aView));
        assert dialogNoBtn != null;
        dialogNoBtn.setOnClickListener(aView -> onNoClick(aView));
        assert dialogCancelBtn != null;
        dialogCancelBtn.setOnClickListener(aView -> onCancelClick(aView));
    }

    private void onMessageClick(InboxAdapter adapter, int position) {
        // Gets the message through the adapter that drew the row, so the dialog shows the same
        // Message the user tapped.
        showMessageDialog(adapter.getMessage(position));
    }

    private void loadGlobalMessages() {

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences shared = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        // The token is read from the HamBaziShoPref preferences and defaults to an empty string
        // when none is stored.
        String api_token = shared.getString("api_token", "");
        Map<String, String> data = new HashMap<>();
        data.put("APP_KEY", "YOUR_APP_KEY");

        Call<GlobalMessagesResponse> globalMessagesCall = service.getGlobalMessages(api_token, data);
        // Only the progress view is visible while the request runs. After a 500 status, a failure,
        // a non-200 body code or a missing list, the list and the empty view both stay hidden.
        progressContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the callbacks can update views directly.
        globalMessagesCall.enqueue(new Callback<GlobalMessagesResponse>() {
            @Override
            public void onResponse(Call<GlobalMessagesResponse> call, Response<GlobalMessagesResponse> response) {
                // The progress view is hidden on every outcome, even when the fragment is no
                // longer added.
                progressContainer.setVisibility(View.GONE);
                // An answer that arrives after the fragment has left its activity has no host to
                // show it in.
                if (!isAdded()) return;
                // Status 500 gets its own toast. Other unsuccessful statuses are caught by neither
                // branch and give the user no feedback.
                if (response.code() == 500) {

                    Log.v("API_RESPONSE", TAG + "->" + "getGlobalMessageFromServer" + "->" + R.string.serverRequestResponse500Message);
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.isSuccessful()) {
                        String description;
                        Log.v("API_RESPONSE", TAG + "->" + "getGlobalMessageFromServer" + "->" + R.string.serverRequestResponseSuccessMessage);
                        if (response.body() != null) {
                            // The body carries its own code, separate from the HTTP status: 200
                            // brings data, 401 means the token was refused, and any other code is
                            // only logged.
                            if (response.body().getCode() == 200) {
                                if (response.body().getMessageListWithPagination().getMessageList() != null) {
                                    messages = response.body().getMessageListWithPagination().getMessageList();
                                    // An empty list shows the empty view; any other list shows the
                                    // list and rebuilds its adapter.
                                    if (messages.size() == 0) {
                                        messageList.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        messageList.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        setupMessageList();
                                    }
                                }
                            } else if (response.body().getCode() == 401) {
                                // token rejected: back to the login screen
                                Log.v("API_RESPONSE", TAG + "->" + "getGlobalMessageFromServer" + "->" + R.string.serverRequestResponse500Message);
                                Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                                // The hosting activity is finished before login starts, so
                                // pressing back on the login screen does not lead back to it.
                                getActivity().finish();
                                GlobalMessageFragment.this.startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                description = TAG + "->" + "getGlobalMessageFromServer" + "->" + response.body().getMessage();
                                Log.v("API_RESPONSE", description);
                            }
                        } else {
                            // A successful status with no body is only logged, and all three views
                            // stay hidden.
                            description = TAG + "->" + "getGlobalMessageFromServer" + "->" + R.string.serverRequestResponse204Message;
                            Log.v("API_RESPONSE", description);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GlobalMessagesResponse> call, Throwable t) {
                progressContainer.setVisibility(View.GONE);
                // A failed call is ignored on screen once the fragment has left its activity,
                // because getActivity would then have no host for the toast.
                if (!isAdded()) return;
                String description;

                description = TAG + "->" + "getGlobalMessageFromServer" + "->" + t.getMessage();
                Log.v("API_RESPONSE", description);
                Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                if (t instanceof IOException) {
                }
            }
        });
    }

    private void setupMessageList() {
        // A new layout manager and adapter are made on each successful load, replacing the
        // previous ones. The click lambda captures this adapter so that row positions resolve
        // against the list it shows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        InboxAdapter mAdapter = new InboxAdapter(getContext(), messages);
        messageList.setAdapter(mAdapter);
        mAdapter.setItemClickListener(position -> onMessageClick(mAdapter, position));
    }
}
