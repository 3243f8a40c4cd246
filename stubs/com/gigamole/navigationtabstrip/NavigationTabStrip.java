/*
 * Stand-in for the NavigationTabStrip library's view (com.gigamole.navigationtabstrip), written
 * from its caller in InboxActivity. It shows the bound pager's page titles, marks the current
 * page with a line or point at the chosen gravity, follows page changes and selects a page when
 * its title is tapped.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    public enum StripGravity {
        BOTTOM, TOP
    }

    public enum StripType {
        LINE, POINT
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager viewPager;
    private StripGravity stripGravity = StripGravity.BOTTOM;
    private StripType stripType = StripType.LINE;
    private int selectedIndex;
    private float stripPosition;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(14 * density);
        stripPaint.setColor(Color.parseColor("#FF4081"));
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        selectedIndex = viewPager.getCurrentItem();
        stripPosition = selectedIndex;
        requestLayout();
        invalidate();
    }

    public void setStripGravity(StripGravity stripGravity) {
        this.stripGravity = stripGravity;
        invalidate();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        invalidate();
    }

    private int getTabCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = (int) (48 * density);
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getTabCount();
        if (count == 0) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        float tabWidth = (float) getWidth() / count;
        float textY = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < count; i++) {
            // Titles come from the pager adapter's getPageTitle in this stub, unlike the
            // NavigationTabStrip library, which takes them from setTitles or the nts_titles
            // attribute.
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                continue;
            }
            titlePaint.setColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
            canvas.drawText(title.toString(), tabWidth * i + tabWidth / 2f, textY, titlePaint);
        }

        float stripSize = 3 * density;
        float left = tabWidth * stripPosition;
        if (stripType == StripType.LINE) {
            float top = stripGravity == StripGravity.BOTTOM ? getHeight() - stripSize : 0;
            canvas.drawRect(left, top, left + tabWidth, top + stripSize, stripPaint);
        } else {
            float centerY = stripGravity == StripGravity.BOTTOM ? getHeight() - stripSize * 2 : stripSize * 2;
            canvas.drawCircle(left + tabWidth / 2f, centerY, stripSize, stripPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getTabCount();
        if (count == 0 || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int index = (int) (event.getX() / ((float) getWidth() / count));
                index = Math.max(0, Math.min(count - 1, index));
                viewPager.setCurrentItem(index);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        stripPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        stripPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
