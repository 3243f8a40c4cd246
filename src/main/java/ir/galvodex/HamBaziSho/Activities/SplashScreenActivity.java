/*
 * Shows the splash for two seconds, then routes to MainActivity if a saved API token exists, or to
 * LoginActivity otherwise, provided the network is available. Without network it swaps the logo
 * for a retry panel. Retry repeats the check and navigates only once the device is online.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;

public class SplashScreenActivity extends BaseActivity {

    private void onRetryClick(View view) {

        // If still offline the retry panel stays as it is, with no message.
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {

            navigateNext();
        }
    }

    private void checkNetworkAndContinue(View logoContainer, View noNetworkContainer) {

        if (AppHelper.isNetworkAvailable(getApplicationContext())) {

            navigateNext();
        } else {

            logoContainer.setVisibility(View.GONE);

            noNetworkContainer.setVisibility(View.VISIBLE);
        }

    }

    private void navigateNext() {

        Intent intent;
        if(isLoggedIn()) {

            // Both branches finish before starting the next screen, so the splash is not left in
            // the back stack.
            finish();

            intent = new Intent(this, MainActivity.class);
        }else {

            finish();

            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Reads "api_token" from the "HamBaziShoPref" preferences; a missing or empty token counts as
     * logged out.
     */
    private boolean isLoggedIn() {

        boolean isLoggedIn = false;

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);

        if(sharedPref.getString("api_token", "") != null && !sharedPref.getString("api_token", "").equals("")) {

            isLoggedIn = true;
        }

        return isLoggedIn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        View logoContainer = findViewById(R.id.logoContainer);
        View noNetworkContainer = findViewById(R.id.noNetworkConnectionContainer);
        View buttonTryAgain = findViewById(R.id.networkConnectionTryAgain);

        // Runs the network check 2000 ms after creation on the handler's thread, so the logo stays
        // visible for at least that long.
        new Handler().postDelayed(() -> checkNetworkAndContinue(logoContainer, noNetworkContainer), 2000);

        buttonTryAgain.setOnClickListener(this::onRetryClick);

    }
}
