/*
 * Checks PaymentActivity. When it opens, it posts an order form to the payment page in its
 * WebView. When the WebView client sees a result URL start loading, it reports the result to the
 * static payment listener and finishes. The custom shadow keeps what was posted so the form body
 * can be compared. load calls onPageStarted directly, which simulates navigation without any
 * network.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers PostingWebView for every test in the class, so each WebView created during setup
 * records what it posted.
 */
@Config(shadows = PaymentActivityTest.PostingWebView.class)
public class PaymentActivityTest extends AppTestBase {

    /** Keeps what postUrl sent, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until postUrl is called. postedData is decoded with the platform
         * default charset, which is enough for an ASCII form body.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    /**
     * Collects, in order, every string the payment listener receives during a test.
     */
    private final List<String> results = new ArrayList<>();

    private PaymentActivity open() {
        // The listener is registered through a static setter before the activity is built, so it
        // is already in place when a result page loads.
        PaymentActivity.setPaymentListener(results::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("product_id", "15").putExtra("scenario_price", "18000");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private static void load(PaymentActivity payment, String url) {
        WebView web = payment.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void postsTheOrderAndReportsThePaidRefId() {
        signIn();
        PaymentActivity payment = open();
        PostingWebView web = Shadow.extract(payment.findViewById(R.id.webView));
        assertEquals("https://api.gamepay.example/api/payment", web.postedUrl);
        // The form body takes amount and product_id from the intent extras, followed by the app
        // key and the signed-in user's token.
        assertEquals("amount=18000&product_id=15&APP_KEY=YOUR_APP_KEY&api_token=" + StandInData.DEMO_TOKEN, web.postedData);
        load(payment, "https://api.gamepay.example/paymentResult_app?code=200&ref_id=4821");
        // A paid result with ref_id 4821 is reported as "ref_id4821", and the activity then
        // closes.
        assertEquals(Collections.singletonList("ref_id4821"), results);
        assertTrue(payment.isFinishing());
    }

    @Test
    public void resultUrlsAreParsedOnlyOnTheResultPage() {
        PaymentActivity payment = open();
        load(payment, "https://api.gamepay.example/api/payment");
        load(payment, "http://api.gamepay.example/paymentResult_app?code=200&ref_id=1");
        load(payment, "https://other.example/paymentResult_app?code=200&ref_id=2");
        assertEquals(Collections.emptyList(), results);
        assertFalse(payment.isFinishing());
        load(payment, "https://api.gamepay.example/paymentResult_app?code=-51&ref_id=3");
        load(payment, "https://api.gamepay.example/paymentResult_app");
        load(payment, "https://api.gamepay.example/paymentResult_app?code=200");
        // On the result page, code -51 and a missing code each give "no0", while code 200 without
        // a ref_id gives the bare "ref_id". After these the activity has finished.
        assertEquals(Arrays.asList("no0", "no0", "ref_id"), results);
        assertTrue(payment.isFinishing());
    }
}
