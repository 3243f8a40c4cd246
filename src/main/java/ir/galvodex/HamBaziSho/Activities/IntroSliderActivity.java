/*
 * Shows a four-slide walkthrough in a ViewPager, with a row of dot indicators and skip and next
 * buttons, then hands off to the splash screen. onCreate checks a stored first-launch flag. If the
 * flag is already cleared it goes straight to finishIntro; otherwise it wires up the pager, the
 * inner adapter and the page listener. The adapter inflates one slide layout per position from
 * layoutIds and loads that slide's background image with Glide. The listener redraws the dots and
 * relabels the buttons on each page change. Skip, and next pressed on the last slide, both go
 * through finishIntro, which clears the flag before starting the splash activity.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.utils.PrefManager;

public class IntroSliderActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private Button skipButton, nextButton;
    /**
     * The adapter's page count, the number of dots and the last-page test all read this array's
     * length. Adding a slide means adding its layout here and a matching background branch in
     * instantiateItem.
     */
    private int[] layoutIds;
    private SliderAdapter pagerAdapter;
    private PrefManager prefs;
    /**
     * Each position reported to onPageSelected redraws the dots. On the last slide the next button shows the
     * start label and skip is hidden. Every other slide restores both.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // With four layouts the last index is 4 - 1 = 3, so only page 3 gets the start label.
            if (position == layoutIds.length - 1) {
                nextButton.setText("شروع");
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText("بعدی");
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void onNextClick(View view) {
        // On page 3 of 4 this gives 4, which is not below 4, so finishIntro runs instead of moving
        // the pager. Next on the last slide therefore ends the intro.
        int nextPage = getPageOffset(1);

        if (nextPage < layoutIds.length) {
            viewPager.setCurrentItem(nextPage);
        } else {
            finishIntro();
        }
    }

    private void onSkipClick(View view) {
        finishIntro();
    }

    private void updateDots(int currentPage) {
        // Every call builds fresh dot views instead of recolouring existing ones. The
        // removeAllViews below keeps old dots from piling up in the layout.
        dots = new TextView[layoutIds.length];
        int[] colourActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colourInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Both colour arrays are indexed by the current page, not by the dot, so each page has
            // its own inactive and active colour. Each array needs at least as many entries as
            // layoutIds. For example, on page 2 every dot gets colourInactive[2], then dot 2 is
            // switched to colourActive[2].
            dots[i].setTextColor(colourInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }
        // Skips the highlight when layoutIds is empty, where index currentPage would not exist.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(colourActive[currentPage]);
        }
    }

    private int getPageOffset(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    private void finishIntro() {
        // Clearing the flag first means the next onCreate finds isFirstLaunch false and leaves the
        // slider at once.
        prefs.setFirstLaunch(false);
        // Continue to the splash screen
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void setTransparentStatusBar() {
        // setStatusBarColor needs Lollipop or later; older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the window draw the system bar backgrounds
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Make transparent status bar
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_slider);

        prefs = new PrefManager(this);
        // When the intro was already seen, finishIntro starts the splash screen and finishes this
        // activity. The rest of onCreate still runs on the finishing instance.
        if (!prefs.isFirstLaunch()) {
            finishIntro();
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        final RelativeLayout background = (RelativeLayout) findViewById(R.id.lnBg);
        // Glide loads the image asynchronously, and the SimpleTarget sets the drawable as the
        // background only once it is ready. setBackground needs Jelly Bean, so below that the
        // background stays unset.
        Glide.with(this).load(R.drawable.appbg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background.setBackground(resource);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        layoutIds = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4};
        // The initial dots are drawn directly here because the listener is attached later and only
        // reacts to page selections.
        updateDots(0);
        setTransparentStatusBar();
        pagerAdapter = new SliderAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(pageListener);

        skipButton.setOnClickListener(view -> onSkipClick(view));

        nextButton.setOnClickListener(view -> onNextClick(view));
    }


    /**
     * This is an inner, non-static class, so it reads the outer activity's layoutIds and calls the
     * activity's getSystemService.
     */
    public class SliderAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        Context context;

        public SliderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated View itself as the page key, so an identity
            // check is enough to match them.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with attachToRoot false and then calling addView explicitly adds the view
            // to the container exactly once.
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);

            // Each position pairs its own container id with its own drawable. A position beyond 3
            // would get an inflated view with no background loaded.
            if (position == 0) {
                final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.relBG1);
                Glide.with(context).load(R.drawable.intro001).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });
            } else if (position == 1) {
                final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.relBG2);
                Glide.with(context).load(R.drawable.intro002).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });
            } else if (position == 2) {
                final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.relBG3);
                Glide.with(context).load(R.drawable.intro003).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });
            } else if (position == 3) {
                final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.relBG4);
                Glide.with(context).load(R.drawable.intro004).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            background.setBackground(resource);
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the same View object that instantiateItem added and returned as the key.
            container.removeView(view);
        }

    }
}
