/*
 * Builds layout parameters for a floating panel, sized from the screen and the current
 * orientation, and lets the panel remove itself from its parent. In landscape the panel is pinned
 * to the start edge and given a computed width. In portrait it is pinned to the bottom and given a
 * computed height. getContainerLayoutParams sizes the whole panel for a FrameLayout parent.
 * getFillViewLayoutParams sizes a content area inside it. Both use the same constants, so the
 * content area is the panel minus a close strip and a navigation strip.
 */
package com.velvonex.plugin.login.floatmenu.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.plugin.login.utils.NotchScreenUtil;

public abstract class BaseContainerLayout extends BaseRelativeLayout {

    private static final int CLOSE_BUTTON_HEIGHT = 40;
    private static final int NAVIGATION_BAR_HEIGHT = 54;

    public BaseContainerLayout(Context context) {
        super(context);
    }

    /**
     * Portrait example: if dip2px gives 120 for CLOSE_BUTTON_HEIGHT and 162 for
     * NAVIGATION_BAR_HEIGHT and the screen width is 1080, the height is 120 + 1080 + 162 = 1362.
     * Landscape also adds the notch height, so a notch spacer can sit beside the navigation strip.
     */
    public static FrameLayout.LayoutParams getContainerLayoutParams(Context context) {
        FrameLayout.LayoutParams layoutParams;
        if (CommonUtils.isScreenOrientationLandscape(context)){
            int width = DensityUtil.dip2px(context, CLOSE_BUTTON_HEIGHT) + DensityUtil.getScreenHeight(context) + DensityUtil.dip2px(context, NAVIGATION_BAR_HEIGHT) + NotchScreenUtil.getNotchScreenHeight(context);
            layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.START;
        } else {
            int height = DensityUtil.dip2px(context, CLOSE_BUTTON_HEIGHT) + DensityUtil.getScreenWidth(context) + DensityUtil.dip2px(context, NAVIGATION_BAR_HEIGHT);
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            layoutParams.gravity = Gravity.BOTTOM;
        }
        return layoutParams;
    }

    /**
     * Matches getContainerLayoutParams. The content side equals screen height (landscape) or
     * screen width (portrait), and it is offset past the navigation strip (plus the notch in
     * landscape). That leaves the close strip at the far end of the panel.
     */
    public LayoutParams getFillViewLayoutParams(){
        LayoutParams layoutParams;
        if (CommonUtils.isScreenOrientationLandscape(mContext)) {
            layoutParams = new LayoutParams(DensityUtil.getScreenHeight(mContext), LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, NAVIGATION_BAR_HEIGHT) + NotchScreenUtil.getNotchScreenHeight(mContext);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth(mContext));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = DensityUtil.dip2px(mContext, NAVIGATION_BAR_HEIGHT);
        }
        return layoutParams;
    }

    /**
     * Must only be called while the view is attached to a ViewGroup parent; getParent() is cast
     * directly.
     */
    protected void close(){
        ((ViewGroup)getParent()).removeView(this);
    }
}
