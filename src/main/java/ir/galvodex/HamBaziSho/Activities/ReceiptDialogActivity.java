/*
 * Shows the result of verifying a payment whose return URI arrives as the intent data, and reports
 * that result through the static PaymentActivity.paymentListener. onCreate starts the
 * verification, and its callback fills refId and paymentSuccess through showResult. onDialogClose
 * later reads those fields to send either "ref_id" plus the reference or "notok", then finishes.
 * The accept button and the back key are the only ways to close it.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.ActivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.galvodex.HamBaziSho.R;

public class ReceiptDialogActivity extends BaseActivity {

    /**
     * Set only by showResult on success; stays empty otherwise.
     */
    String refId = "";
    /**
     * Stays false until the verification callback reports success, so closing before the callback
     * arrives reports "notok".
     */
    boolean paymentSuccess = false;

    private void onDialogClose(View view) {

        if (paymentSuccess) {

            // The reference is appended with no separator; reference 12345 is sent as
            // "ref_id12345".
            PaymentActivity.paymentListener.PaymentEnd("ref_id" + refId);

            try {
                ActivityManager vActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); // get a instance of the ActivityManager
                vActivityManager.killBackgroundProcesses("com.android.chrome");
            } catch (Exception e) {
                Log.d("dev_tag", "onCreate: " + e.getMessage());
            }
        } else {

            PaymentActivity.paymentListener.PaymentEnd("notok");

            try {
                ActivityManager vActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); // get a instance of the ActivityManager
                vActivityManager.killBackgroundProcesses("com.android.chrome");
            } catch (Exception e) {
                Log.d("dev_tag", "onCreate: " + e.getMessage());
            }
        }

        finish();
    }

    /**
     * Called from the verification callback. It records the outcome in the fields that
     * onDialogClose reads and fills the two text views.
     */
    private void showResult(TextView txtRefId, TextView txtError, boolean success, String callbackId, com.zarinpal.ewallets.purchase.PaymentRequest paymentRequest) {

        if (success) {
            refId = callbackId;
            paymentSuccess = true;
            txtRefId.setText("کد رهگیری شما:\n" + callbackId);
        } else {

            paymentSuccess = false;
            txtError.setText("خطا در پرداخت");
            txtRefId.setText("پرداختی انجام نشده است");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_receipt_dialog);

        Uri uri = getIntent().getData();
        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        TextView txtRef = findViewById(R.id.txtRefID);
        TextView txtError = findViewById(R.id.t1);

        // The dialog closes only through onDialogClose, so the payment listener always hears the result.
        setFinishOnTouchOutside(false);

        ZarinPal.getPurchase(this).verificationPayment(uri,
                (result, ref_id, paymentRequest) -> showResult(txtRef, txtError, result, ref_id, paymentRequest)
        );

        btnAccept.setOnClickListener(this::onDialogClose);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same close path, so the listener receives a result before the
        // activity finishes.
        onDialogClose(null);
    }
}
