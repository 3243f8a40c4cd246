/*
 * Drives InboxActivity for a signed-in user and checks several things. Both message lists fill
 * from the server. Opening the screen marks every stored message as seen. Tapping a row shows that
 * message's body in a dialog. The tab strip and the ViewPager follow each other in both
 * directions. The test keeps its ActivityController in a field so the shared teardown can take the
 * activity through pause, stop and destroy.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;

import static org.junit.Assert.assertEquals;

public class InboxActivityTest extends AppTestBase {

    private ActivityController<InboxActivity> controller;

    /**
     * Runs after every test in the class, so any test added here must assign controller or this
     * teardown throws a NullPointerException.
     */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * RecyclerView only creates child views during a layout pass, so the list is measured and laid
     * out at a fixed 1080x1920 before reading a child. Here row is a visible child index, not an
     * adapter position.
     */
    private static String rowText(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(R.id.messageTitle)).getText().toString();
    }

    /**
     * Sends a down event and an up event with the same timestamp at height 10, which the view
     * handles as a single tap at horizontal position x.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void showsBothTabsMarksAllReadOpensAMessageAndSwitchesTabs() {
        signIn();
        controller = Robolectric.buildActivity(InboxActivity.class).setup();
        InboxActivity inbox = controller.get();
        RecyclerView mine = inbox.findViewById(R.id.rv_myMessage);
        RecyclerView global = inbox.findViewById(R.id.rv_globalMessage);
        // The adapters are attached only after the asynchronous requests answer, so reading item
        // counts earlier would dereference null.
        waitFor(() -> mine.getAdapter() != null && global.getAdapter() != null);

        assertEquals(3, mine.getAdapter().getItemCount());
        assertEquals(3, global.getAdapter().getItemCount());
        assertEquals("مسابقه ماهانه آغاز شد", rowText(global, 0));
        assertEquals("امتیاز شما افزایش یافت", rowText(mine, 0));
        // The server marks messages as read asynchronously, so this polls its stored messages
        // until every one has seen set to 1.
        waitFor(() -> server.data.messages.stream().allMatch(m -> m.seen == 1));

        mine.getChildAt(1).performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("ویدئوی شما رد شد، دلیل را در ویدئوهای من ببینید", text.getText().toString());

        ViewPager pager = inbox.findViewById(R.id.viewPager);
        TabLayout tabs = inbox.findViewById(R.id.tabs);
        View strip = inbox.findViewById(R.id.tab);
        // The pager opens on page 1. A tap near the strip's left edge must move it to page 0, and
        // selecting tab 1 must bring it back, which shows the tabs and pages are linked both ways.
        assertEquals(1, pager.getCurrentItem());
        tap(strip, 1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
    }
}
