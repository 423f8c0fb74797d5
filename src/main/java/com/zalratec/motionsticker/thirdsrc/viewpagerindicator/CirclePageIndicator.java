/*
 * Draws one circle per page of the attached pager, all outlined except the selected page, which is
 * filled. setViewPager registers this view as a page-change listener and copies the pager's
 * current item, and after that onPageSelected updates currentPage and redraws. Every size comes
 * from radius: onMeasure asks for four radii of width per page and three of height, and onDraw
 * centres the row in whatever width the view gets.
 */
package com.zalratec.motionsticker.thirdsrc.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a view pager, one per page, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 3 dp in pixels. For example, density 2 gives a radius of 6 px and a stroke width
        // of 2 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    /**
     * Follows the pager's pages; listeners the pager already has stay.
     */
    public void setViewPager(ViewPager pager) {
        // Removing this view from the previous pager stops that pager's page changes from moving
        // the indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // A null pager throws here.
        viewPager.addOnPageChangeListener(this);
        // This is read directly, because onPageSelected fires only for later changes.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Returns 0 with no pager or no adapter, so the view measures to its padding alone and
        // draws no circles.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 pages at radius 6 give 120 px plus padding, and resolveSize lets an exact
        // or smaller parent limit win.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * radius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // The row is centred; each circle takes four radii.
        float left = (getWidth() - count * radius * 4) / 2 + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * radius * 4, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * Scroll offsets are ignored, so the filled circle jumps only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
