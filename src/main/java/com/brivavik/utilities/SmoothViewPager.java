package com.brivavik.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes glide over at least SCROLL_DURATION ms instead of the short
 * default, so the landing screen's timed page turns read as a slide.
 */
public class SmoothViewPager extends ViewPager {
    private static final int SCROLL_DURATION = 800;

    public SmoothViewPager(Context context) {
        super(context);
        slowScroller(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slowScroller(context);
    }

    /** ViewPager has no setter for its scroller, so the private field is replaced. */
    private void slowScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, Math.max(duration, SCROLL_DURATION));
                }
            });
        } catch (Exception e) {
            // The default scroller stays; pages still change, only faster.
        }
    }
}
