/*
 * Checks the four-page intro slider. The next button advances the pages, and the skip button is
 * hidden on the last page. Moving past the last page starts SplashScreenActivity and finishes the
 * intro. Finishing once must be remembered in shared preferences, because a later launch goes
 * straight to the splash, and clearing the preferences brings the slides back.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroSliderActivityTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks exactly one launch
     * and later checks start from an empty queue.
     */
    private void assertOpensSplash(IntroSliderActivity intro) {
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstLaunchShowsSlidesThenSplashAndLaterLaunchSkipsThem() {
        IntroSliderActivity intro = Robolectric.buildActivity(IntroSliderActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        View next = intro.findViewById(R.id.btn_next);
        View skip = intro.findViewById(R.id.btn_skip);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, skip.getVisibility());
        next.performClick();
        assertOpensSplash(intro);

        // A fresh launch with no clicks already redirects, which proves the first run's completion
        // was saved.
        assertOpensSplash(Robolectric.buildActivity(IntroSliderActivity.class).setup().get());

        prefs().edit().clear().commit();
        intro = Robolectric.buildActivity(IntroSliderActivity.class).setup().get();
        // With preferences cleared, setup starts nothing, so the slides show again and skip leaves
        // them the same way next does.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        intro.findViewById(R.id.btn_skip).performClick();
        assertOpensSplash(intro);
    }
}
