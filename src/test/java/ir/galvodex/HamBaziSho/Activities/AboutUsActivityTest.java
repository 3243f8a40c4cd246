/*
 * Checks that each of the about screen's three link rows starts an ACTION_VIEW intent for its own
 * address. links[i] is paired with urls[i] by index.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends AppTestBase {

    @Test
    public void linksOpenTheSiteTelegramAndInstagram() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        int[] links = {R.id.lnSite, R.id.lnTelegram, R.id.lnInstagram};
        String[] urls = {"https://app-site.example", "https://t.me/example_channel", "http://instagram.com/example_account"};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the intent
        // from its own click.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }
}
