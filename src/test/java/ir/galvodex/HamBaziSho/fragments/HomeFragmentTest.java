/*
 * Tests the home tab of MainActivity against the test server. It covers the banner, actor,
 * child-actor and best-video lists, the buttons opening each full list, pull to refresh, the
 * offline dialog, an answer arriving after home is left, and the first-run tour. home() signs in,
 * builds MainActivity, stores it in main for opened(), and waits until the content container is
 * visible. Lists are measured and laid out by hand at 800 by 400 so their item views exist to
 * click and read.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import ir.galvodex.HamBaziSho.Activities.AllActorVideosActivity;
import ir.galvodex.HamBaziSho.Activities.AllChildActorVideosActivity;
import ir.galvodex.HamBaziSho.Activities.AllUserVideosActivity;
import ir.galvodex.HamBaziSho.Activities.MainActivity;
import ir.galvodex.HamBaziSho.Activities.PlayTeaserVideoActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    private MainActivity main;

    /**
     * Each call builds a new MainActivity and replaces main, then returns the root view of the
     * fragment in fragment_container.
     */
    private View home() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitFor(() -> root.findViewById(R.id.homePageContentContainer).getVisibility() == View.VISIBLE);
        return root;
    }

    /**
     * Some ids name a wrapper whose first child is the RecyclerView and others the list itself.
     * The explicit measure and layout create the item views the tests read.
     */
    private static RecyclerView laidOut(View view) {
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 400);
        return list;
    }

    /**
     * Returns null when nothing was started, so assertNull can check a click that opened nothing.
     */
    private String opened() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTheContentOpensTeasersAndEachList() {
        View root = home();
        RecyclerView banner = laidOut(root.findViewById(R.id.recycler));
        // The seed gives three banners, six actors, three child actors and six best videos.
        assertEquals(3, banner.getAdapter().getItemCount());
        assertEquals(6, laidOut(root.findViewById(R.id.rv_actors)).getAdapter().getItemCount());
        assertEquals(3, laidOut(root.findViewById(R.id.rv_childActors)).getAdapter().getItemCount());
        RecyclerView best = laidOut(root.findViewById(R.id.recyclerView_bestVideo));
        assertEquals(6, best.getAdapter().getItemCount());
        assertEquals("علی رضایی", ((TextView) best.getChildAt(0).findViewById(R.id.tv_userVideo_userName)).getText().toString());

        banner.getChildAt(0).findViewById(R.id.image).performClick();
        Intent teaser = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayTeaserVideoActivity.class.getName(), teaser.getComponent().getClassName());
        assertEquals("uploads/teasers/1.mp4", teaser.getStringExtra("teaser_data"));
        // Position 1 gets a view holder only after scrolling and laying out again. That banner is
        // not a video, so clicking it shows a toast and starts nothing.
        banner.scrollToPosition(1);
        laidOut(banner).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        assertNull(opened());
        assertEquals("نوع بنر ویدئو نیست!", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.btn_showAllActorVideos).performClick();
        assertEquals(AllActorVideosActivity.class.getName(), opened());
        root.findViewById(R.id.btn_showAllChildActorVideos).performClick();
        assertEquals(AllChildActorVideosActivity.class.getName(), opened());
        root.findViewById(R.id.btn_showAllUserVideos).performClick();
        assertEquals(AllUserVideosActivity.class.getName(), opened());
    }

    @Test
    public void pullToRefreshReloadsTheContent() throws Exception {
        View root = home();
        // With the third teaser removed on the server, a real reload shows two banners instead of
        // three.
        server.data.teasers.remove(2);
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, instead of performing a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The content stays visible during the reload. Afterwards the refreshing flag is off, the
        // swipe is still enabled, and the banner count reflects the changed server.
        assertEquals(View.VISIBLE, root.findViewById(R.id.homePageContentContainer).getVisibility());
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(swipe.isEnabled());
        assertEquals(2, laidOut(root.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void anAnswerArrivingAfterLeavingHomeIsDropped() {
        signIn();
        // The activity only goes as far as resume before the profile tab is chosen.
        // executePendingTransactions makes the switch take effect before the home answers are
        // given a second to arrive. The test passes if nothing fails when they do.
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        main.findViewById(R.id.action_profile).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle(1000);
    }

    @Test
    public void offlineDialogRetriesOnlyOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is removed before home(), which still returns, so the content container is
        // visible even when the first load hits the offline dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        View root = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("عدم اتصال به اینترنت", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // OK while offline leaves the dialog up. After the network returns and the teasers are
        // emptied, OK closes it, and the banner list reloading to 0 items shows the retry really
        // fetched again.
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        server.data.teasers.clear();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> laidOut(root.findViewById(R.id.recycler)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void firstRunTourShowsItsTwoStepsOnce() {
        home();
        // Counting decor children first lets the test spot the tour overlay, which is appended at
        // index views after 600 ms of looper time. Each step is dismissed by clicking the second
        // child of the overlay's last child. Two steps remove it entirely.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int views = decor.getChildCount();
        idle(600);
        for (int step = 0; step < 2; step++) {
            assertEquals(views + 1, decor.getChildCount());
            ViewGroup overlay = (ViewGroup) decor.getChildAt(views);
            ((ViewGroup) overlay.getChildAt(overlay.getChildCount() - 1)).getChildAt(1).performClick();
        }
        assertEquals(views, decor.getChildCount());

        // A second MainActivity, after the same 600 ms, adds no overlay, so the tour shown once
        // does not appear again.
        home();
        decor = (ViewGroup) main.getWindow().getDecorView();
        views = decor.getChildCount();
        idle(600);
        assertEquals(views, decor.getChildCount());
    }
}
