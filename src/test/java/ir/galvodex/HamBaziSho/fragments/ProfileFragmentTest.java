/*
 * Robolectric tests of the profile screen in MainActivity: its header, stats and tabs, and the
 * change of picture through the gallery and a crop screen. The tests check the screen with no
 * stored user. They check that a server answer arriving after the profile was left either throws
 * nothing or still reaches the server and the "User" preference. They also check that the uploaded
 * file holds exactly the cropped bytes. pickAndCrop plays both the gallery and the crop activity
 * by answering the intents the app starts for a result.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import ir.galvodex.HamBaziSho.Activities.MainActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase {

    /**
     * A small PNG held as Base64; its decoded bytes are what the crop step hands back.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void opensWithNoStoredUser() {
        // Only the token is stored and getUserInfo fails, so no user ever arrives: the name shows
        // navigation_emptyUserName, the empty-picture view is visible and the first-name field
        // stays empty.
        prefs().edit().putString("api_token", StandInData.DEMO_TOKEN).commit();
        server.failWith500("getUserInfo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
        assertEquals(main.getString(R.string.navigation_emptyUserName), ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyImageContainer).getVisibility());
        waitFor(() -> {
            idle(20);
            return main.findViewById(R.id.input_firstName) != null;
        });
        assertEquals("", ((TextView) main.findViewById(R.id.input_firstName)).getText().toString());
    }

    @Test
    public void aRejectedTokenAnsweredAfterLeavingTheProfileIsDropped() {
        signIn();
        // Changing the server's record under its lock makes the app's token stop matching, so the
        // next request is rejected.
        synchronized (server) {
            server.userByToken(StandInData.DEMO_TOKEN).api_token = "signed-in-elsewhere";
        }
        // the server answers only once the profile and its tabs have been left for home
        synchronized (server) {
            // Everything up to leaving for home stays inside the lock, so the rejection can only
            // be answered after the profile fragments are gone; executePendingTransactions applies
            // that switch before the lock is released.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
            waitFor(() -> {
                idle(20);
                return main.findViewById(R.id.rv_myVideo) != null;
            });
            main.findViewById(R.id.action_home).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // No assertion: the test passes as long as the late rejection throws nothing.
        settle(1000);
    }

    @Test
    public void showsStatsAndTabsAndUploadsCroppedGalleryPicture() throws Exception {
        signIn();
        String oldPic = server.userByToken(StandInData.DEMO_TOKEN).pic;
        // Built without the fromIAlsoActivity extra, the activity starts on home, and the profile
        // is reached through action_profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.homePageContentContainer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.action_profile).performClick();
        waitFor(() -> main.findViewById(R.id.userGeneralInfoContainer) != null
                && main.findViewById(R.id.userGeneralInfoContainer).isShown());
        // These counts and the name come from the server's data for the demo user.
        assertEquals("4", ((TextView) main.findViewById(R.id.myVideoCount)).getText().toString());
        assertEquals("120", ((TextView) main.findViewById(R.id.mySumPoints)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.myLikedVideoCount)).getText().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(main.getString(R.string.myVideosFragmentTitle), tabs.getTabAt(0).getText());
        // Reached this way the pager starts on page 1; opened with the extra it starts on page 0,
        // as the end of the test checks.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("سارا احمدی", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());

        byte[] cropped = Base64.getDecoder().decode(PNG);
        pickAndCrop(main, cropped);
        // The server's file name changes once the upload is stored, and its bytes must equal the
        // crop exactly, so the app sends the cropped file unchanged.
        waitFor(() -> !oldPic.equals(server.userByToken(StandInData.DEMO_TOKEN).pic));
        String newPic = server.userByToken(StandInData.DEMO_TOKEN).pic;
        assertArrayEquals(cropped, server.file(newPic).bytes);
        // The stored User JSON must carry the new file name too.
        waitFor(() -> prefs().getString("User", "").contains(newPic));

        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
        idle(100);
        assertEquals(0, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aPictureAnsweredAfterLeavingTheProfileIsStillStored() throws Exception {
        signIn();
        String oldPic = server.userByToken(StandInData.DEMO_TOKEN).pic;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIAlsoActivity", true)).setup().get();
        // The lock holds the upload's answer back until the user has moved to home; it must still
        // reach the server and then the stored User.
        synchronized (server) {
            pickAndCrop(main, Base64.getDecoder().decode(PNG));
            idle(0);
            main.findViewById(R.id.action_home).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        waitFor(() -> !oldPic.equals(server.userByToken(StandInData.DEMO_TOKEN).pic));
        waitFor(() -> prefs().getString("User", "").contains(server.userByToken(StandInData.DEMO_TOKEN).pic));
    }

    /** Picks a gallery picture on the open profile and hands back its crop, which starts the upload. */
    private static void pickAndCrop(MainActivity main, byte[] cropped) throws Exception {
        main.findViewById(R.id.selectedImageView).performClick();
        // Chooses the gallery option in the dialog that tapping the picture opens; the app must
        // then start ACTION_PICK for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.lnGallery).performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered only after the app has created this file under its files folder.
        File picFile = new File(main.getFilesDir(), "ProfilePicture/Picture.jpg");
        waitFor(picFile::exists);
        // The URI is only passed along, and the crop intent must carry it unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Delivering the pick must make the app start CropImageActivity for a result.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        // The test does the crop activity's work: it writes the bytes to the output path the app
        // asked for and returns success with that URI, which starts the upload.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }
}
