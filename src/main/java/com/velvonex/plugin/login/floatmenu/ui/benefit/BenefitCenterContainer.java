/*
 * Welfare center panel with up to two tabs, red packet and benefits, chosen by the second-level
 * items of the given menu item. On attach it scans those items for the two known menu ids and
 * builds both tab views. It then sets up the navigation items: the selected one is highlighted and
 * unclickable, and an absent one is hidden. Finally it shows a default tab, preferring red packet.
 * Tab clicks swap the displayed child, using mCurrentView (kept by the addView override) to know
 * what to remove. Closing removes the panel and notifies the close listener.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.OnItemMenuCloseListener;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket.RedPacketContainer;
import com.velvonex.plugin.login.utils.NotchScreenUtil;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;

/**
 * 福利中心容器
 */
public class BenefitCenterContainer extends BaseContainerLayout {

    private static final String BENEFITS = "benefits";
    private static final String RED_PACKET = "red_packet";

    /**
     * Only ever set to true, in initViewList, so a later attach can add flags but never clear
     * them.
     */
    private boolean hasRedPacket = false;
    private boolean hasBenefit = false;

    private ImageView mClose;

    private TextView mRedPacketItem;
    private TextView mBenefitItem;

    private LevelOneFloatMenuItem mBenefit;
    private RedPacketContainer mRedPacketView;
    private BenefitView mBenefitView;
    /**
     * Last child passed to the single-argument addView. Inflation in getContentView uses a
     * different addView overload, so layout children are not tracked here.
     */
    private View mCurrentView;


    private FloatMenuManager mFloatMenuManager;
    private OnItemMenuCloseListener mOnItemMenuCloseListener;

    public BenefitCenterContainer(Context context, LevelOneFloatMenuItem levelOneFloatMenuItem, FloatMenuManager floatMenuManager, OnItemMenuCloseListener closeItemMenuViewListener) {
        super(context);
        mBenefit = levelOneFloatMenuItem;
        mFloatMenuManager = floatMenuManager;
        mOnItemMenuCloseListener = closeItemMenuViewListener;
    }

    public LevelOneFloatMenuItem getBenefit() {
        return mBenefit;
    }

    /**
     * When both tabs exist, red packet wins. When neither exists, nothing is added and
     * mCurrentView stays unset.
     */
    private void addDefaultView() {
        if (hasRedPacket) {
            addView(mRedPacketView);
        } else if (hasBenefit){
            addView(mBenefitView);
        }
    }

    /**
     * New tab views are created on every attach. Example: second-level ids "red_packet" and
     * "benefits" set both flags; an id matching neither is ignored.
     */
    private void initViewList() {
        mRedPacketView = new RedPacketContainer(mContext, mFloatMenuManager, this);
        mBenefitView = new BenefitView(mContext, this);

        ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = mBenefit.getLevelTwoFloatMenuItems();
        for (LevelTwoFloatMenuItem levelTwoFloatMenuItem : levelTwoFloatMenuItems) {
            if (levelTwoFloatMenuItem.getMenuId().equals(RED_PACKET)) {
                hasRedPacket = true;
            }
            if (levelTwoFloatMenuItem.getMenuId().equals(BENEFITS)) {
                hasBenefit = true;
            }
        }
    }

    /**
     * Trace: both flags give red packet selected and benefits unselected but clickable. Only
     * benefits gives benefits selected. Only red packet hides the benefits item. Neither hides
     * both.
     */
    private void initNavigationBar() {
        if (hasRedPacket) {
            setRedPacketItemStatus(true);
        } else {
            mRedPacketItem.setVisibility(GONE);
        }

        if (hasBenefit && hasRedPacket) {
            setBenefitItemStatus(false);
        } else if (hasBenefit) {
            setBenefitItemStatus(true);
        } else {
            mBenefitItem.setVisibility(GONE);
        }
    }

    /**
     * A selected item is made unclickable, so tapping the tab already shown does nothing.
     * Unselecting restores clickability.
     */
    private void setRedPacketItemStatus(boolean selected){
        if (selected) {
            mRedPacketItem.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.jh_float_red_packet_selected), null, null);
            mRedPacketItem.setTextColor(mContext.getResources().getColor(R.color.jh_red));
            mRedPacketItem.setClickable(false);
        } else {
            mRedPacketItem.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.jh_float_red_packet), null, null);
            mRedPacketItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mRedPacketItem.setClickable(true);
        }
    }

    private void setBenefitItemStatus(boolean selected){
        if (selected) {
            mBenefitItem.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.jh_float_welfare_selected), null, null);
            mBenefitItem.setTextColor(mContext.getResources().getColor(R.color.jh_orange));
            mBenefitItem.setClickable(false);
        } else {
            mBenefitItem.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.jh_float_welfare), null, null);
            mBenefitItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mBenefitItem.setClickable(true);
        }
    }

    /**
     * The old child is removed before the new one is added; addView then records the new child as
     * current, so the next switch removes the right view.
     */
    private void redPacketItemSelected() {
        setRedPacketItemStatus(true);
        setBenefitItemStatus(false);
        removeView(mCurrentView);
        addView(mRedPacketView);
    }

    private void benefitItemSelected() {
        setRedPacketItemStatus(false);
        setBenefitItemStatus(true);
        removeView(mCurrentView);
        addView(mBenefitView);
    }

    /**
     * Recording the child before adding it keeps mCurrentView in step with the tab switches and
     * addDefaultView.
     */
    @Override
    public void addView(View child) {
        mCurrentView = child;
        super.addView(child);
    }

    @Override
    public void initVariable() {
        // Only the close button and navigation items come from the layout. The tab views are built
        // in code in initView.
        mClose = findViewById(R.id.jh_close);
        mRedPacketItem = findViewById(R.id.jh_red_packet_item);
        mBenefitItem = findViewById(R.id.jh_benefit_item);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mRedPacketItem.setOnClickListener(this);
        mBenefitItem.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // initViewList must run first because it sets the flags that initNavigationBar and
        // addDefaultView read, and it creates the views addDefaultView adds.
        initViewList();
        initNavigationBar();
        addDefaultView();
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_benefit_center_container, this);
        // The spacer width equals the notch height, the same amount getContainerLayoutParams adds
        // to the landscape width.
        if (CommonUtils.isScreenOrientationLandscape(mContext) && NotchScreenUtil.getNotchScreenHeight(mContext) > 0) {
            final View view = findViewById(R.id.jh_notch_view);
            view.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(NotchScreenUtil.getNotchScreenHeight(mContext), ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * No super.onClick call, so these clicks record no tag-based analytics event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_red_packet_item) {
            redPacketItemSelected();
        } else if (id == R.id.jh_benefit_item) {
            benefitItemSelected();
        }
    }

    @Override
    protected void close() {
        // Removes the panel first, then tells the listener it has closed.
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }
}
