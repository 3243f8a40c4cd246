/*
 * Runs a two-step sign-in on one screen. The mobile step checks the number and asks the server to
 * send a code; on success the layout swaps to the code step. The code step sends the number, the
 * code and the stored push token, saves the returned user and api_token in the HamBaziShoPref
 * preferences and opens MainActivity. The number checked in the first step is kept in a field that
 * the second step reuses, so the code step only works after a successful mobile step. Both
 * requests share one loading state that disables the two buttons until a reply arrives.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.MyFirebaseMessagingService;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.Response.InvitorResponse;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.Response.VerificationCodeResponse;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in: the mobile number first, then the code the server sends to it by SMS and,
 * optionally, the mobile number of the friend who invited the user.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Prefix for this screen's log lines, so they can be told apart from other screens' API logs.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private View mobileStepContainer;
    private View codeStepContainer;
    private View progress;
    private EditText mobileField;
    private EditText codeField;
    private EditText referrerField;
    private TextInputLayout mobileLayout;
    private TextInputLayout codeLayout;
    private Button sendMobileButton;
    private Button checkCodeButton;
    /**
     * Last number that passed validateMobile. The code request sends this value and does not read
     * the field again, so editing the field after the code step opens has no effect until the
     * number is sent again.
     */
    private String mobile;

    /**
     * Builds a fresh header map for each request; every call on this screen sends the same APP_KEY
     * header.
     */
    private Map<String, String> headers() {
        Map<String, String> headerOptions = new HashMap<>();
        headerOptions.put("APP_KEY", "YOUR_APP_KEY");
        return headerOptions;
    }

    /**
     * Only one step is visible at a time: true shows code entry, false returns to mobile entry,
     * and text already typed stays in place.
     */
    private void showStep(boolean codeStep) {
        mobileStepContainer.setVisibility(codeStep ? View.GONE : View.VISIBLE);
        codeStepContainer.setVisibility(codeStep ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabling both buttons while a request runs stops a second request from being queued before
     * the first returns; every callback path turns loading off again.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        sendMobileButton.setEnabled(!loading);
        checkCodeButton.setEnabled(!loading);
    }

    /**
     * An Iranian mobile number: 11 digits starting with 09.
     */
    private boolean validateMobile() {
        // Trimmed so surrounding spaces do not fail the pattern: 09123456789 passes, while
        // 9123456789 or a 12-digit number does not.
        String text = mobileField.getText().toString().trim();
        if (!text.matches("09\\d{9}")) {
            mobileLayout.setError(getString(R.string.err_msg_mobile));
            mobileField.requestFocus();
            return false;
        }
        mobileLayout.setError(null);
        // Stored only on success, so a rejected number leaves the earlier value of mobile
        // untouched.
        mobile = text;
        return true;
    }

    private void onSendMobileClicked(View view) {
        if (!validateMobile()) {
            return;
        }

        // A new service proxy is built for each request from the shared Retrofit instance.
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        setLoading(true);
        apiService.registerWithMobile(mobile, headers()).enqueue(new Callback<VerificationCodeResponse>() {
            @Override
            public void onResponse(Call<VerificationCodeResponse> call, Response<VerificationCodeResponse> response) {
                setLoading(false);
                // HTTP 500 is checked first so it gets its own message; any other non-2xx status
                // or an empty body falls to the generic failure below.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "registerWithMobile" + "->" + getString(R.string.serverRequestResponse500Log));
                    Toast.makeText(LoginActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    Log.v("API_RESPONSE", TAG + "->" + "registerWithMobile" + "->" + response.message());
                    Toast.makeText(LoginActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // This code is the status inside the JSON body, separate from the HTTP status;
                // only 200 moves to the code step, and anything else shows the server's message.
                if (response.body().getCode() == 200) {
                    Toast.makeText(LoginActivity.this, R.string.message_codeSent, Toast.LENGTH_LONG).show();
                    showStep(true);
                } else {
                    Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VerificationCodeResponse> call, Throwable t) {
                // onFailure covers network errors and replies that cannot be read, and reports
                // them as a connection problem.
                setLoading(false);
                Log.v("API_RESPONSE", TAG + "->" + "registerWithMobile" + "->" + t.getMessage());
                Toast.makeText(LoginActivity.this, R.string.message_internetConnectionFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onCheckCodeClicked(View view) {
        String code = codeField.getText().toString().trim();
        // Only emptiness is checked here; whether the code is correct is left to the server.
        if (code.isEmpty()) {
            codeLayout.setError(getString(R.string.err_msg_code));
            codeField.requestFocus();
            return;
        }
        codeLayout.setError(null);

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        setLoading(true);
        // Sends the number saved by the first step together with the device's stored push token,
        // so the server receives the token along with this sign-in.
        apiService.checkAuthCode(mobile, code, MyFirebaseMessagingService.getStoredToken(this), headers()).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                setLoading(false);
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "checkAuthCode" + "->" + getString(R.string.serverRequestResponse500Log));
                    Toast.makeText(LoginActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    Log.v("API_RESPONSE", TAG + "->" + "checkAuthCode" + "->" + response.message());
                    Toast.makeText(LoginActivity.this, R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A rejected code is shown both under the field and as a toast, and the screen
                // stays on the code step so the user can retry.
                if (response.body().getCode() != 200) {
                    codeLayout.setError(response.body().getMessage());
                    Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // The whole user is saved as JSON under User and its token separately under
                // api_token. MainActivity reads both keys from the same preferences file, and
                // apply updates the in-memory values at once, so the screen started below already
                // sees them.
                String apiToken = response.body().getUser().getApi_token();
                SharedPreferences.Editor editor = getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).edit();
                editor.putString("User", new Gson().toJson(response.body().getUser()));
                editor.putString("api_token", apiToken);
                editor.apply();

                // The referrer is optional; an empty field skips the invitation call.
                String referrer = referrerField.getText().toString().trim();
                if (!referrer.isEmpty()) {
                    sendInvitor(referrer, apiToken);
                }

                // Finishing first removes the login screen from the back stack, so Back from
                // MainActivity does not come back here.
                finish();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                setLoading(false);
                Log.v("API_RESPONSE", TAG + "->" + "checkAuthCode" + "->" + t.getMessage());
                Toast.makeText(LoginActivity.this, R.string.message_internetConnectionFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fire-and-forget: both outcomes are only logged, and the screen finishes right after this is
     * queued, so nothing waits on the result or shows it to the user.
     */
    private void sendInvitor(String referrer, String apiToken) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.setInvitor(referrer, apiToken, headers()).enqueue(new Callback<InvitorResponse>() {
            @Override
            public void onResponse(Call<InvitorResponse> call, Response<InvitorResponse> response) {
                Log.v("API_RESPONSE", TAG + "->" + "setInvitor" + "->" + response.message());
            }

            @Override
            public void onFailure(Call<InvitorResponse> call, Throwable t) {
                Log.v("API_RESPONSE", TAG + "->" + "setInvitor" + "->" + t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Called after setContentView so the decor view already holds the inflated layout.
        initBaseActivity();

        mobileStepContainer = findViewById(R.id.mobileStepContainer);
        codeStepContainer = findViewById(R.id.codeStepContainer);
        progress = findViewById(R.id.prgbr_login);
        mobileField = findViewById(R.id.input_mobile);
        codeField = findViewById(R.id.input_code);
        referrerField = findViewById(R.id.input_referrer);
        mobileLayout = findViewById(R.id.input_layout_mobile);
        codeLayout = findViewById(R.id.input_layout_code);
        sendMobileButton = findViewById(R.id.btn_sendMobile);
        checkCodeButton = findViewById(R.id.btn_checkCode);

        sendMobileButton.setOnClickListener(this::onSendMobileClicked);
        checkCodeButton.setOnClickListener(this::onCheckCodeClicked);
        // Going back to the mobile step only swaps visibility; mobile keeps its old value until a
        // number is sent again.
        findViewById(R.id.btn_changeMobile).setOnClickListener(view -> showStep(false));
    }
}
