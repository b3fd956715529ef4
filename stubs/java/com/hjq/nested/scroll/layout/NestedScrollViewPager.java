// Stand-in for NestedScrollViewPager (com.hjq.nested.scroll.layout, not served): a ViewPager inside nested scrolling.
package com.hjq.nested.scroll.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** A {@link ViewPager} that takes part in nested scrolling, so it can sit in a scrolling parent. */
public class NestedScrollViewPager extends ViewPager {

    public NestedScrollViewPager(Context context) {
        this(context, null);
    }

    public NestedScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
