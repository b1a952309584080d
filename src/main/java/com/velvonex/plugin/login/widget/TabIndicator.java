/*
 * A row of equal-width tab titles kept in step with a ViewPager. setTabItemTitles rebuilds one
 * centred TextView per title, and a tap on a title sets the pager's page. Each tap reads
 * mViewPager when it happens, so titles may be set before the pager. Colouring, though, touches
 * only the tabs present when highlight runs, so titles set after setViewPager stay uncoloured
 * until the next page change.
 */
package com.velvonex.plugin.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tab titles over a ViewPager: a tap on a title turns to its page, and the title of the
 * page shown is highlighted.
 */
public class TabIndicator extends LinearLayout {
    private ViewPager mViewPager;
    /**
     * Held as a single instance so the same listener can later be removed from a pager that is
     * being replaced.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            highlight(position);
        }
    };

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemTitles(List<String> titles) {
        // Earlier tabs are removed, so repeated calls replace the titles rather than add to them.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager, int selected) {
        // Detaching from the old pager stops its page changes from recolouring these tabs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(selected);
        // Called directly so the title is marked even when the pager already shows that page and
        // no selection event follows.
        highlight(selected);
    }

    private void highlight(int selected) {
        // The selected tab turns red and the others dark grey; an index with no tab, such as 5
        // with three tabs, leaves all of them grey. The cast holds while children come only from
        // setTabItemTitles.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.RED : Color.DKGRAY);
        }
    }
}
