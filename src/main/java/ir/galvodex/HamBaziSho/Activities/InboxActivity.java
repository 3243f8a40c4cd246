/*
 * Shows the inbox as a ViewPager of fragment pages with two tab widgets bound to it, and on each
 * creation asks the server to mark all messages as read. The server call runs asynchronously
 * through Retrofit and only logs its outcome. It changes no view and does not hold up the pager
 * set-up.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.Message;
import ir.galvodex.HamBaziSho.Models.Response.SetAllMessageStateToReadResponse;
import ir.galvodex.HamBaziSho.adapters.MainPagerAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private NavigationTabStrip tabStrip;
    private ViewPager pager;
    private List<Message> messages = new ArrayList<>();

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Sends the saved token and app key. HTTP 500, other non-successful codes, a null body and
     * transport failures are each only logged, and the user sees nothing in any of these cases.
     */
    private void markAllMessagesRead() {
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("HamBaziShoPref", MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", "");
        Map<String, String> fields = new HashMap<>();
        fields.put("APP_KEY", "YOUR_APP_KEY");

        Call<SetAllMessageStateToReadResponse> call = api.setAllMessagesRead(apiToken, fields);

        call.enqueue(new Callback<SetAllMessageStateToReadResponse>() {
            @Override
            public void onResponse(Call<SetAllMessageStateToReadResponse> call, Response<SetAllMessageStateToReadResponse> response) {
                String logMessage;
                // Checked before isSuccessful so that a 500 gets its own log line; other failing
                // codes return without logging.
                if (response.code() == 500) {
                    logMessage = TAG + "->" + "changeAllMessageStateToReadInServer" + "->" + getString(R.string.serverRequestResponse500Log);
                    Log.v("API_RESPONSE", logMessage);
                    return;
                }

                if (!response.isSuccessful()) {
                    return;
                }

                logMessage = TAG + "->" + "changeAllMessageStateToReadInServer" + "->" + getString(R.string.serverRequestResponseSuccess);
                Log.v("API_RESPONSE", logMessage);

                SetAllMessageStateToReadResponse body = response.body();

                if (body != null) {
                    logMessage = TAG + "->" + "changeAllMessageStateToReadInServer" + "->" + body.getMessage();
                } else {
                    logMessage = TAG + "->" + "changeAllMessageStateToReadInServer" + "->" + getString(R.string.serverRequestResponseBoddyIsNull);
                }

                Log.v("API_RESPONSE", logMessage);
            }

            @Override
            public void onFailure(Call<SetAllMessageStateToReadResponse> call, Throwable t) {
                String logMessage = TAG + "->" + "changeAllMessageStateToReadInServer" + "->" + t.getMessage() + "IOException";
                Log.v("API_RESPONSE", logMessage);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_pageTitle);
        toolbarTitle.setText(R.string.activityInbox_title);
        ImageView backImageView = (ImageView) findViewById(R.id.toolbar_backIcon);
        backImageView.setOnClickListener(this::onBackClicked);

        final LinearLayout lnBg = (LinearLayout) findViewById(R.id.lnBg);
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            lnBg.setBackground(resource);
                        }
                    }
                });

        // Called after the content view and toolbar exist, and before the pager and tabs are
        // built.
        initBaseActivity();

        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(viewPagerAdapter);
        // Opens on the last page rather than the first. For example, with three pages it selects
        // index 2.
        pager.setCurrentItem(viewPagerAdapter.getCount() - 1);
        tabStrip = (NavigationTabStrip) findViewById(R.id.tab);
        // The strip takes its titles and selection from the pager, so the pager's adapter must be
        // set before this call.
        tabStrip.setViewPager(pager);
        tabStrip.setStripGravity(NavigationTabStrip.StripGravity.BOTTOM);
        tabStrip.setStripType(NavigationTabStrip.StripType.LINE);
        tabStrip.setBackgroundColor(Color.parseColor("#ffffff"));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // Runs each time the activity is created, including after a configuration change that
        // recreates it.
        markAllMessagesRead();
    }
}
