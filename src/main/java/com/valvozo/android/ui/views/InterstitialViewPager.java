package com.valvozo.android.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import app.ads.SdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Screenshot pager whose page scroll can be slowed down and which hands out the pages beside the
 * current one. Pages carry their position as tag.
 */
public class InterstitialViewPager extends ViewPager {

    public InterstitialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page scrolls take the given factor times their usual duration. ViewPager has no setter for
     * its scroller, so the field is replaced.
     */
    public void setScrollDurationFactor(final double factor) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // ViewPager's own quintic ease-out
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
                }
            });
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Key 0 is the page left of the current one, key 1 the page right of it. A page that does not
     * exist is stood in for by a detached view.
     */
    public Map<Integer, View> getSideViews() {
        Map<Integer, View> sideViews = new HashMap<>();
        sideViews.put(0, findPage(getCurrentItem() - 1));
        sideViews.put(1, findPage(getCurrentItem() + 1));
        return sideViews;
    }

    private View findPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Integer.valueOf(position).equals(child.getTag())) {
                return child;
            }
        }
        return new View(getContext());
    }
}
