package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pages through the red packets of the activity, one list of level prizes each, as tall as its
 * tallest page, since it sits in the page's scroll view.
 */
public class RedPacketViewPager extends ViewPager {

    public RedPacketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height lets each page report its full natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Only pages currently attached count; with no children the height is 0.
            height = Math.max(height, child.getMeasuredHeight());
        }
        // EXACTLY fixes the pager to the height of the tallest page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
