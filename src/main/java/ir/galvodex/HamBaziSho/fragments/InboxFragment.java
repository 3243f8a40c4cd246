/*
 * Shows the user's message inbox: each view creation requests the messages and switches between a
 * progress view, an empty view and a vertical list. A tapped message opens a dialog with its text
 * and one OK button. A static getInstance hands out one shared fragment object. The 500, 401 and
 * body-code handling follows the same pattern as the home screen.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Models.Message;
import ir.galvodex.HamBaziSho.Models.Response.MyMessageesResponse;
import ir.galvodex.HamBaziSho.adapters.InboxAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InboxFragment extends Fragment {

    /**
     * Created lazily by getInstance and then returned on every later call, so callers using it
     * share one fragment object.
     */
    private static InboxFragment instance = null;

    private static final String TAG = InboxFragment.class.getSimpleName();

    View rootView;
    View progressContainer;
    View emptyView;
    private RecyclerView recyclerView;
    private List<Message> messages = new ArrayList<>();

    public InboxFragment() {

    }

    /**
     * Does not synchronize, so the single instance holds only for calls made from one thread, such
     * as the main thread.
     */
    public static InboxFragment getInstance() {
        if (instance == null) {
            instance = new InboxFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, unlike the home screen, so the messages are requested again each
        // time the view is created.
        rootView = inflater.inflate(R.layout.fragment_my_inbox, container, false);
        progressContainer = rootView.findViewById(R.id.prgbr_myMessageContainer);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.rv_myMessage);

        loadMessages();

        return rootView;
    }

    private void loadMessages() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The token defaults to an empty string when none is saved, and the server's body code
        // then decides the outcome.
        @SuppressWarnings({"ConstantConditions", "RedundantSuppression"}) SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", "");
        Map<String, String> appKey = new HashMap<>();
        appKey.put("APP_KEY", "YOUR_APP_KEY");

        retrofit2.Call<MyMessageesResponse> myMessagesCall = service.getMyMessages(apiToken, appKey);
        // The three views form one visible state at a time: while the request runs, only the
        // progress view shows.
        progressContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        myMessagesCall.enqueue(new retrofit2.Callback<MyMessageesResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<MyMessageesResponse> call, @NonNull retrofit2.Response<MyMessageesResponse> response) {
                // Hidden on every response path. On a 500, a failure body code or a missing body,
                // neither the list nor the empty view comes back, so the screen stays blank apart
                // from any toast.
                progressContainer.setVisibility(View.GONE);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + "2131755222");
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + "2131755227");
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            // Takes the message list out of the paginated wrapper. No further
                            // pages are requested here.
                            messages = response.body().getMessageListWithPagination().getMessageList();
                            // An empty list shows the empty view without building an adapter.
                            // setupMessageList runs only when there is at least one message.
                            if (messages.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                setupMessageList();
                            }
                        } else if (response.body().getCode() == 401) {
                            Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + "2131755222");
                            Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                            Objects.requireNonNull(getActivity()).finish();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + response.body().getMessage());
                        }
                    } else {
                        Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + "2131755224");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<MyMessageesResponse> call, @NonNull Throwable t) {
                // Only the progress view changes here, so the list and empty view stay hidden
                // after a failure.
                progressContainer.setVisibility(View.GONE);
                Log.v("API_RESPONSE", TAG + "->" + "getMyMessageFromServer" + "->" + t.getMessage());
                Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                if (t instanceof IOException) {
                }
            }
        });
    }

    /**
     * Builds a new adapter over the messages field each time a non-empty list arrives. The click
     * lambda captures that adapter so positions resolve against the shown list.
     */
    private void setupMessageList() {
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(verticalLayoutManager);

        final InboxAdapter adapter = new InboxAdapter(getContext(), messages);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(position -> onMessageClicked(adapter, position));
    }

    /**
     * Reads the tapped message from the adapter rather than the field, then shows it in a dialog.
     */
    private void onMessageClicked(InboxAdapter adapter, int position) {
        Message message = adapter.getMessage(position);
        showMessageDialog(message);
    }

    /**
     * Unlike the no-internet dialog on the home screen, this one is left cancelable, so back or an
     * outside tap also closes it. The no and cancel buttons are hidden, leaving OK as the only
     * button.
     */
    private void showMessageDialog(Message message) {
        final android.support.v7.app.AlertDialog alertDialog = AppHelper.showCustomDialog(getActivity());
        alertDialog.show();
        final TextView titleTextView = alertDialog.findViewById(R.id.dialog_title);
        final LinearLayout dialogContentLayout = alertDialog.findViewById(R.id.dialog_content);
        final TextView messageTextView = alertDialog.findViewById(R.id.dialog_message);
        final Button btn_continue = alertDialog.findViewById(R.id.dialog_btn_ok);
        final Button btn_no = alertDialog.findViewById(R.id.dialog_btn_no);
        final Button btn_cancel = alertDialog.findViewById(R.id.dialog_btn_cancel);

        assert titleTextView != null;
        titleTextView.setText("پیغام شما");
        assert btn_continue != null;
        btn_continue.setText(R.string.dialog_btn_ok);
        assert btn_no != null;
        btn_no.setVisibility(View.GONE);
        assert btn_cancel != null;
        btn_cancel.setVisibility(View.GONE);
        assert messageTextView != null;
        messageTextView.setText(String.valueOf(
                message.getTxt()
        ));
        messageTextView.setVisibility(View.VISIBLE);
        assert btn_continue != null;
        btn_continue.setOnClickListener(view -> onDialogOkClicked(alertDialog, view));
        assert btn_no != null;
        btn_no.setOnClickListener(InboxFragment::onDialogNoClicked);
        assert btn_cancel != null;
        btn_cancel.setOnClickListener(InboxFragment::onDialogCancelClicked);
    }

    /**
     * Dismisses the dialog and nothing more. Messages are not marked or reloaded here.
     */
    private static void onDialogOkClicked(android.support.v7.app.AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private static void onDialogNoClicked(View view) {
    }

    private static void onDialogCancelClicked(View view) {
    }
}
