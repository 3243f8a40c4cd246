/*
 * Opens a full-screen web page that posts a payment request built from the stored api_token and
 * the intent's product_id and scenario_price, then watches page loads for the gateway's result
 * address. When that address starts loading, the outcome is reported to the static PaymentListener
 * and the activity closes, so callers must set the listener with setPaymentListener before
 * starting this activity.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.utils.PaymentListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentActivity extends AppCompatActivity {
    WebView webView;
    public static PaymentListener paymentListener;

    /**
     * The callback lives in a static field, so every instance of this activity shares it and it
     * stays set after the activity finishes.
     */
    public static void setPaymentListener(PaymentListener paymentListener) {
        PaymentActivity.paymentListener = paymentListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        webView = (WebView) findViewById(R.id.webView);

        // کانکت شدن به شیرد پرفرنس
        SharedPreferences HamBaziShoPref = getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);

        String api_token = HamBaziShoPref.getString("api_token", "");

        // دریافت داده های ارسالی
        Intent intent = getIntent();

        String product_id = intent.getStringExtra("product_id");
        String scenario_price = intent.getStringExtra("scenario_price");

        // The values are joined without URL encoding into a form body, which postUrl then sends as
        // the bytes of the POST request.
        String postData = "amount=" + scenario_price +
                "&product_id=" + product_id +
                "&APP_KEY=YOUR_APP_KEY" +
                "&api_token=" + api_token;

        // فرستادن اطلاعات بالا روی وبویو
        webView.postUrl("https://api.gamepay.example/api/payment", postData.getBytes());
        webView.getSettings().setJavaScriptEnabled(true);


        WebViewClient mwebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                // A load counts as a result only when it is https on api.gamepay.example and its
                // path starts with /paymentResult_app; any other page load, including the first
                // payment page, is ignored.
                if ("https".equalsIgnoreCase(uri.getScheme())
                        && "api.gamepay.example".equalsIgnoreCase(uri.getHost())
                        && path != null
                        && path.startsWith("/paymentResult_app")) {
                    // Only a code query value of exactly 200 counts as success; any other or
                    // missing code reports "no0".
                    if ("200".equals(uri.getQueryParameter("code"))) {
                        String refIdRegex = "ref_id=\\d+";

                        Pattern pattern = Pattern.compile(refIdRegex);
                        // The search runs on the encoded query, and a null query becomes an empty
                        // string so the matcher finds nothing.
                        String query = uri.getEncodedQuery();
                        Matcher matcher = pattern.matcher(query != null ? query : "");
                        String ref_id = "";
                        if (matcher.find(0)) {
                            ref_id = matcher.group(0);
                        }
                        // For example, the query code=200&ref_id=4821 matches ref_id=4821, which
                        // is trimmed to 4821 and reported as ref_id4821; with no match, only
                        // ref_id is reported.
                        ref_id = ref_id.replace("ref_id=", "");
                        paymentListener.PaymentEnd("ref_id" + ref_id);
                    } else {
                        paymentListener.PaymentEnd("no0");
                    }
                    // Runs for both success and failure, so the payment page closes as soon as a
                    // result address starts loading.
                    finish();
                }
            }

        };

        webView.setWebViewClient(mwebViewClient);

    }
}
