/*
 * Wraps a RecyclerView in a FrameLayout so the banner can be placed in layouts as one view. The
 * RecyclerView is built in code and is filled only through setAdapter.
 */
package ir.galvodex.HamBaziSho.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Teaser banner: shows the adapter's items in one horizontal row that snaps to one item per
 * swipe.
 */
public class BannerLayout extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * Every constructor funnels into the three-argument one, so the RecyclerView exists whether
     * the view is created in code or inflated from XML.
     */
    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Attached after the layout manager is set; when scrolling stops, the helper settles on
        // the nearest item.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Until this is called the row stays empty.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Contract for reporting a tapped banner by its adapter position.
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
