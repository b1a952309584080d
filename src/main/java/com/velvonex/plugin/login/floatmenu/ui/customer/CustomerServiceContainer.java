/*
 * Hosts the float menu's customer-service panel with two tabs, a contact view and an FAQ view.
 * Each tab is shown only when the menu item's level-two entries include its id. initView builds
 * both child views, scans the entries for the "customer_help" and "faq" ids, styles the tab bar
 * and adds the default page, in that order, because the last two steps read the flags the scan
 * sets. Tapping a tab swaps the single content page tracked by the overridden addView, and closing
 * also notifies the close listener.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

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
import com.velvonex.plugin.login.utils.NotchScreenUtil;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;

public class CustomerServiceContainer extends BaseContainerLayout {

    private static final String CUSTOMER_HELP = "customer_help";
    private static final String FAQ = "faq";

    private TextView mCustomerHelpItem;
    private TextView mFaqItem;

    private CustomerHelpView mCustomerHelpView;
    private FAQView mFaqView;

    private ImageView mClose;

    private LevelOneFloatMenuItem mCustomerService;
    private FloatMenuManager mFloatMenuManager;

    private OnItemMenuCloseListener mOnItemMenuCloseListener;

    /**
     * Set only by initViewList. If both stay false, both tabs are hidden and no content page is
     * added.
     */
    private boolean hasCustomerHelp = false;
    private boolean hasFaq = false;

    /**
     * Updated only by the overridden single-argument addView, so it tracks the page added by
     * addDefaultView or by a tab switch. It is the view removed on the next switch.
     */
    private View mCurrentView;


    public CustomerServiceContainer(Context context, LevelOneFloatMenuItem item,
                                    FloatMenuManager manager, OnItemMenuCloseListener closeListener) {
        super(context);
        mCustomerService = item;
        mFloatMenuManager = manager;
        mOnItemMenuCloseListener = closeListener;
    }

    /**
     * Customer help wins when both flags are set, which matches initNavigationBar marking it
     * selected. With neither flag nothing is added and mCurrentView stays null.
     */
    private void addDefaultView() {
        if (hasCustomerHelp) {
            addView(mCustomerHelpView);
        }else if (hasFaq) {
            addView(mFaqView);
        }
    }

    /**
     * Both views are always created; the loop only decides which become reachable. Each entry's
     * menu id must be non-null since equals is called on it, and a repeated id just sets the same
     * flag again.
     */
    private void initViewList() {

        mCustomerHelpView = new CustomerHelpView(mContext, this);
        mFaqView = new FAQView(mContext, this);

        ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = mCustomerService.getLevelTwoFloatMenuItems();
        for (LevelTwoFloatMenuItem levelTwoFloatMenuItem : levelTwoFloatMenuItems) {
            if (levelTwoFloatMenuItem.getMenuId().equals(CUSTOMER_HELP)) {
                hasCustomerHelp = true;
            }
            if (levelTwoFloatMenuItem.getMenuId().equals(FAQ)) {
                hasFaq = true;
            }
        }

    }

    /**
     * Example: with both ids present, help shows selected and FAQ unselected. With only "faq", the
     * help tab is hidden and FAQ shows selected. With neither, both tabs are hidden.
     */
    private void initNavigationBar() {
        if (hasCustomerHelp) {
            setCustomerHelpItemStatus(true);
        } else {
            mCustomerHelpItem.setVisibility(View.GONE);
        }

        if (hasFaq && hasCustomerHelp) {
            setFaqItemStatus(false);
        } else if (hasFaq){
            setFaqItemStatus(true);
        } else {
            mFaqItem.setVisibility(View.GONE);
        }
    }

    /**
     * true means selected: purple icon and text, and the tab is made non-clickable so tapping the
     * active tab does nothing. false restores the white, clickable look.
     */
    private void setCustomerHelpItemStatus(boolean enable) {
        if (enable) {
            mCustomerHelpItem.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_customer_help_selected),
                    null,
                    null);
            mCustomerHelpItem.setTextColor(mContext.getResources().getColor(R.color.jh_purple));
            mCustomerHelpItem.setClickable(false);
        } else {
            mCustomerHelpItem.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_customer_help),
                    null,
                    null);
            mCustomerHelpItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mCustomerHelpItem.setClickable(true);
        }
    }

    /**
     * Same scheme as setCustomerHelpItemStatus, except that green marks the selected state.
     */
    private void setFaqItemStatus(boolean enable) {
        if (enable) {
            mFaqItem.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_faq_selected),
                    null,
                    null);
            mFaqItem.setTextColor(mContext.getResources().getColor(R.color.jh_green));
            mFaqItem.setClickable(false);
        } else {
            mFaqItem.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_faq),
                    null,
                    null);
            mFaqItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mFaqItem.setClickable(true);
        }
    }

    private void customerHelpSelected() {
        setCustomerHelpItemStatus(true);
        setFaqItemStatus(false);
        // Removing the current page before adding the new one keeps exactly one page in the
        // content area. addView then records the new page as current.
        removeView(mCurrentView);
        addView(mCustomerHelpView);
    }

    private void faqSelected() {
        setCustomerHelpItemStatus(false);
        setFaqItemStatus(true);
        removeView(mCurrentView);
        addView(mFaqView);
    }

    @Override
    public void addView(View child) {
        mCurrentView = child;
        super.addView(child);
    }

    @Override
    public void initVariable() {
        mClose = (ImageView) findViewById(R.id.jh_close);

        mCustomerHelpItem = (TextView) findViewById(R.id.jh_customer_help_item);
        mFaqItem = (TextView) findViewById(R.id.jh_faq_item);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mCustomerHelpItem.setOnClickListener(this);
        mFaqItem.setOnClickListener(this);
    }

    @Override
    public void initView() {

        initViewList();
        initNavigationBar();
        addDefaultView();
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_service_center_container, this);

        // The spacer is shown only in landscape with a nonzero notch height, sized to the notch
        // height in width and to the full parent height. Otherwise it keeps the visibility from
        // the layout.
        if (CommonUtils.isScreenOrientationLandscape(mContext)) {
            if (NotchScreenUtil.getNotchScreenHeight(mContext) > 0) {
                View notchView = findViewById(R.id.jh_notch_view);
                notchView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(NotchScreenUtil.getNotchScreenHeight(mContext), ViewGroup.LayoutParams.MATCH_PARENT);
                notchView.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_customer_help_item) {
            customerHelpSelected();
        } else if (id == R.id.jh_faq_item) {
            faqSelected();
        }
    }

    /**
     * The base close runs first, then the listener is notified. The listener is called without a
     * null check, so the constructor must receive a non-null one.
     */
    @Override
    protected void close() {
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }
}
