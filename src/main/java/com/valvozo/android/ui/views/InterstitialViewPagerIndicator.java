/*
 * Draws a centred row of dots, one per item, with the dot of the pager's current page in its own
 * colour. setItemsCount and setViewPager store their value and invalidate, and the page-selection
 * listener invalidates again, so onDraw reads the latest count and position.
 */
package com.valvozo.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.android.R;

/**
 * One dot per screenshot, centred. The dot of the current page is highlighted; the pager repeats
 * the screenshots, so the current dot is the pager position modulo the count.
 */
public class InterstitialViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemsCount;
    private InterstitialViewPager viewPager;

    public InterstitialViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
        invalidate();
    }

    public void setViewPager(InterstitialViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no items nothing is drawn, which also keeps the modulo below from dividing by zero.
        if (itemsCount <= 0) {
            return;
        }
        // Each dot's diameter is half the view height, centres are two diameters apart, and the
        // row is centred horizontally. Example: height 20, width 100 and three items give radius 5
        // and step 20, so the first centre is at 30 and the others at 50 and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (itemsCount - 1)) / 2f;
        int current = viewPager == null ? 0 : viewPager.getCurrentItem() % itemsCount;
        for (int i = 0; i < itemsCount; i++) {
            paint.setColor(getResources().getColor(i == current ? R.color.color_tv_indicator_current : R.color.color_tv_indicator_other));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
