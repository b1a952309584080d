/*
 * Hosts the red-packet screens as a stack of views, with RedPacketActivityView at the bottom.
 * addView pushes each shown child onto mFillViews. goNextView hides the current view but keeps it
 * in the stack, so backFrontView can pop the current view and re-show the one beneath it.
 * goNextViewAndPopCurrentView drops the current view from the stack entirely.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.BenefitCenterContainer;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayDeque;

public class RedPacketContainer extends BaseContainerLayout {
    private RedPacketActivityView mRedPackActivityView;
    private ArrayDeque<View> mFillViews;
    /**
     * Kept so child views can read the current role from it.
     */
    private FloatMenuManager mFloatMenuManager;

    public FloatMenuManager getFloatMenuManager() {
        return mFloatMenuManager;
    }

    private BenefitCenterContainer mBenefitCenterContainer;

    public RedPacketContainer(Context context,FloatMenuManager floatMenuManager, BenefitCenterContainer benefitCenterContainer) {
        super(context);
        mBenefitCenterContainer = benefitCenterContainer;
        mFloatMenuManager=floatMenuManager;
        // Takes its size from the benefit center's fill-view layout params.
        setLayoutParams(mBenefitCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mFillViews = new ArrayDeque<>();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        mRedPackActivityView = new RedPacketActivityView(mContext,this);
        addView(mRedPackActivityView);
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_container, this);
    }

    @Override
    public void addView(View child) {
        // Every view shown here is recorded, so the top of mFillViews is always the visible child.
        mFillViews.push(child);
        super.addView(child);
    }

    public void goNextView(View view) {
        // The removed view stays in the stack, so going back can show it again.
        removeView(mFillViews.peek());
        addView(view);
    }

    public void goNextViewAndPopCurrentView(View view) {
        removeView(mFillViews.pop());
        addView(view);
    }

    /**
     * Pops the current view and the one below it. Re-adding the lower view pushes it back, so it
     * becomes the top again.
     */
    public void backFrontView() {
        View currentView = mFillViews.pop();
        View frontView = mFillViews.pop();
        removeView(currentView);
        addView(frontView);
    }
}
