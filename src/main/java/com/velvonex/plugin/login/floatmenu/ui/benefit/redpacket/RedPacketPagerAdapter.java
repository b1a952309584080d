/*
 * Serves a fixed list of ready-made views. Each page is the view itself, added on instantiate and
 * removed on destroy, so it can be added again when the pager comes back to it.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Hands the red-packet pager its prebuilt pages.
 */
public class RedPacketPagerAdapter extends PagerAdapter {
    /**
     * Held by reference; getCount reads its size on each call.
     */
    private List<View> mViews;

    public RedPacketPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so comparing identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
