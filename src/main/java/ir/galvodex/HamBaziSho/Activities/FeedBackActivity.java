/*
 * Lets the user pick a feedback type and write a message, then posts both as form fields through
 * Volley. onCreate sets up the toolbar and background and then calls findViews, which wires the
 * send button. onSendClicked checks the input before sendFeedback shows a blocking dialog and
 * queues the request. The reply closes the dialog and either finishes the activity or asks the
 * user to try again. onDestroy cancels and stops the shared queue.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    Spinner typeSpinner;
    EditText feedbackInput;
    Button sendButton;
    /**
     * Filled from preferences just before each send and read later by getParams; it is empty when
     * no token was saved.
     */
    private String apiToken = "";
    private RequestQueue requestQueue;

    /**
     * The error argument is not read; every Volley error gets the same toast, and the dialog is
     * closed so the user can send again.
     */
    private void showNetworkError(ProgressDialog pdLoading, VolleyError error) {
        Toast.makeText(this, "خطا در برقراری ارتباط لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        pdLoading.dismiss();
    }

    private void onSendClicked(View view) {
        // Position 0 of the spinner counts as "no type chosen", so a real choice is always 1 or
        // higher, and that number is what gets sent as type.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "لطفا نوع پیام را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty message is rejected, but a message made only of spaces still passes and is
        // sent.
        if (feedbackInput.getText().toString().length() < 1) {
            Toast.makeText(this, "پیامی برای ارسال ننوشته اید", Toast.LENGTH_SHORT).show();
            return;
        }

        sendFeedback();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void findViews() {
        typeSpinner = (Spinner) findViewById(R.id.spnType);
        feedbackInput = (EditText) findViewById(R.id.input_feedback);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this::onSendClicked);
    }

    /**
     * The four-argument ProgressDialog.show gives a dialog the user cannot cancel. It is dismissed
     * on any server reply or on error. One Volley queue serves every send; onDestroy cancels what
     * is pending and stops it.
     */
    private void sendFeedback() {
        final String url = AppHelper.server("https://api.service.example/api/sendFeedback");

        final ProgressDialog pdLoading = ProgressDialog.show(FeedBackActivity.this, "", "درحال ثبت نظر ...", true);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        // The response callback gets the raw body text. Any reply containing the characters 200
        // anywhere counts as success and closes the screen; any other reply keeps the screen open
        // with an error toast.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    pdLoading.dismiss();
                    if (response.contains("200")) {
                        Toast.makeText(FeedBackActivity.this, "پیام شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedBackActivity.this, "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> showNetworkError(pdLoading, error)
        ) {
            // Volley calls getParams when it builds the request body, so the type and text are
            // read at send time and sent form-encoded with the token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api_token", apiToken);
                params.put("APP_KEY", "YOUR_APP_KEY");
                params.put("type", String.valueOf(typeSpinner.getSelectedItemPosition()));
                params.put("txt", feedbackInput.getText().toString());

                return params;
            }
        };

        // The queue is created lazily on the first send and reused afterwards, so repeated sends
        // add to one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(FeedBackActivity.this);
        }
        requestQueue.add(postRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initBaseActivity();

        //////////////////////////TOOLBAR////////////////////////////////////////////////////////////////////////////////////////////////////////
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_pageTitle);
        toolbarTitle.setText(R.string.activityFeedBack_title);
        ImageView backImageView = (ImageView) findViewById(R.id.toolbar_backIcon);
        backImageView.setOnClickListener(this::onBackClicked);
        //////////////////////////TOOLBAR////////////////////////////////////////////////////////////////////////////////////////////////////////

        //////////////Background///////////////////////////////////////////////////////////////////////////////////////////////////////////
        final RelativeLayout lnBg = (RelativeLayout) findViewById(R.id.lnBg);
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            lnBg.setBackground(resource);
                        }
                    }
                });
        //////////////Background///////////////////////////////////////////////////////////////////////////////////////////////////////////

        findViews();
    }

    /**
     * Cancelling with a match-all filter means no pending reply is delivered after the activity is
     * gone. Without it, the callback could dismiss a dialog or finish an activity that no longer
     * exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }
}
