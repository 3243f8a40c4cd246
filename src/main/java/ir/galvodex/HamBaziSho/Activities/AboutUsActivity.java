/*
 * Shows a static information screen with a toolbar title, a back icon and three tappable rows.
 * Each row hands a fixed web address to whatever app handles ACTION_VIEW. Glide loads drawable
 * resources asynchronously into the page background, three partner icons and the logo. All view
 * lookups happen in onCreate after setContentView, and the row listeners only forward to the
 * private open methods.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ir.galvodex.HamBaziSho.R;

public class AboutUsActivity extends AppCompatActivity {

    LinearLayout siteLayout;
    LinearLayout telegramLayout;
    LinearLayout instagramLayout;
    ImageView tuskaIcon;
    ImageView abreZendegiIcon;
    ImageView rubikaIcon;
    /**
     * Public, and assigned only inside loadLogo, so it stays null until onCreate has run that
     * method.
     */
    public ImageView logoImage;

    private void onBackIconClick(View view) {
        onBackPressed();
    }
    /**
     * Builds an implicit ACTION_VIEW intent so the system chooses a browser or matching app. The
     * View parameter only matches the click listener's signature.
     */
    private void openWebsite(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app-site.example"));
        startActivity(intent);
    }
    /**
     * Same implicit-intent pattern as openWebsite, with the channel address instead.
     */
    private void openTelegram(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://t.me/example_channel"));
        startActivity(intent);
    }
    private void openInstagram(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://instagram.com/example_account"));
        startActivity(intent);
    }
    /**
     * Looks the view up on every call and stores it in logoImage, so it needs the layout already
     * set by setContentView. Glide then fills it asynchronously.
     */
    public void loadLogo() {
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        Glide.with(this)
                .load(R.drawable.logonew)
                .into(logoImage);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; without a layout each lookup returns null and
        // the first setter would throw.
        setContentView(R.layout.activity_about_us);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView pageTitle = findViewById(R.id.toolbar_pageTitle);
        siteLayout = findViewById(R.id.lnSite);
        telegramLayout = findViewById(R.id.lnTelegram);
        instagramLayout = findViewById(R.id.lnInstagram);
        rubikaIcon = findViewById(R.id.imgRubika);
        tuskaIcon = findViewById(R.id.imgTuska);
        abreZendegiIcon = findViewById(R.id.imgAbreZendegi);

        pageTitle.setText(R.string.activityAboutUs_title);

        siteLayout.setOnClickListener(v -> {
            openWebsite(v);
        });

        telegramLayout.setOnClickListener(v -> {
            openTelegram(v);
        });

        instagramLayout.setOnClickListener(v -> {
            openInstagram(v);
        });

        ImageView backIcon = findViewById(R.id.toolbar_backIcon);
        backIcon.setOnClickListener(view -> onBackIconClick(view));
        // The background is a RelativeLayout, not an ImageView, so Glide loads into a
        // SimpleTarget. The callback applies the drawable by hand once it is ready.
        final RelativeLayout background = findViewById(R.id.lnBg);
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // setBackground exists only from API 16 (JELLY_BEAN); on older versions
                        // the layout keeps its default background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });

        Glide.with(this)
                .load(R.drawable.logo_tooska1)
                .into(tuskaIcon);
        Glide.with(this)
                .load(R.drawable.logo_rubika)
                .into(rubikaIcon);
        Glide.with(this)
                .load(R.drawable.logo_abrzendegi)
                .into(abreZendegiIcon);
        // Runs last, after the layout is in place, because loadLogo does its own view lookup.
        loadLogo();
    }
}
