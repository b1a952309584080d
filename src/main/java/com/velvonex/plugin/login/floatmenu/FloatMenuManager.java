/*
 * Builds and drives a floating menu ball over an Activity for the latest logged-in user.
 * Construction at once requests the menu configuration over HTTP. It runs the response through
 * ParseMenuItemUtils to get the three top-level items, a logo drawable and a red-packet flag, then
 * reports readiness through FloatMenuListener.onInitSuccess. Calling show() after that callback
 * builds the FloatWindow with the items at fixed positions 0, 1 and 2. Clicking an item hides the
 * ball and adds the matching container to the Activity's content view; closing it restores the
 * item icon, the logo and the ball.
 */
package com.velvonex.plugin.login.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.exception.VelvonexException;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.BenefitCenterContainer;
import com.velvonex.plugin.login.floatmenu.ui.customer.CustomerServiceContainer;
import com.velvonex.plugin.login.floatmenu.ui.personal.PersonalCenterContainer;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindow;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindowMenuBuilder;
import com.velvonex.sdk.mkt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatMenuManager {
    /**
     * Must be an Activity by the time show() runs, because the window builder and addContentView
     * cast it.
     */
    private Context mContext;
    /**
     * Only the most recently opened container; destroyFloatWindow and onCertified remove this one
     * from its parent.
     */
    private BaseContainerLayout mCurrentContainer;
    /**
     * Set and read only through setRoleInfo and getRoleInfo; containers are given this manager and
     * can reach it there.
     */
    private Role mRole;
    /**
     * Null until show() is called; updateItemIcon and updateTopIcon dereference it without a
     * check.
     */
    private FloatWindow mFloatWindow;
    /**
     * Filled by the HTTP callback from the parsed menu map; each stays null when the response has
     * no entry for it, and that item is then left out of the float window.
     */
    private LevelOneFloatMenuItem mPersonal;
    private LevelOneFloatMenuItem mBenefits;
    private LevelOneFloatMenuItem mCustomerService;

    private int mLogoResId;
    /**
     * Set from the parse result; updateTopIcon lets it take precedence over any red dot.
     */
    private boolean mHasRedPacket;
    private User mCurrentUser;
    private FloatMenuListener mFloatMenuListener;

    public interface FloatMenuListener {
        /**
         * 浮点协议界面初始化完成
         */
        void onInitSuccess();

        /**
         * 退出成功回调
         */
        void onLogoutSuccess();
    }

    public FloatMenuListener getFloatMenuListener() {
        return mFloatMenuListener;
    }

    /**
     * Starts the network request immediately. The listener may be called back any time after
     * construction and is never called on a failed status or a parse exception.
     */
    public FloatMenuManager(Context context, FloatMenuListener floatMenuListener) {
        mContext = context;
        mFloatMenuListener = floatMenuListener;
        getFloatMenuItem();
    }

    /**
     * Asynchronous: the item, logo and red-packet fields are written only inside onFinished.
     */
    private void getFloatMenuItem() {
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        User user = new User();
        // The request carries a fresh User holding only the access token and user id, while the
        // full record stays in mCurrentUser for parsing and onCertified.
        user.setAccessToken(mCurrentUser.getAccessToken());
        user.setUserId(mCurrentUser.getUserId());
        HttpHelper.getFloatMenuItem(mContext, user, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    try {
                        // Besides building items, parse creates or reuses a database row per menu
                        // item and returns a JSONObject bundling the item map, logo drawable and
                        // red-packet flag.
                        JSONObject json = ParseMenuItemUtils.parse(mContext, mCurrentUser, responseResult.getData());
                        String menuItems = json.optString(ParseMenuItemUtils.MENU_ITEMS);
                        // 根据有无红包显示不同logo
                        mLogoResId = json.optInt(ParseMenuItemUtils.LOGO_RES_ID);
                        mHasRedPacket = json.optBoolean(ParseMenuItemUtils.HAS_RED_PACKET);
                        // The map is keyed by menu id, so the three gets below pick each top-level
                        // item by the same constants the parser used as keys.
                        Map<String, LevelOneFloatMenuItem> levelOneFloatMenuItems = new Gson().fromJson(menuItems,
                                new TypeToken<HashMap<String, LevelOneFloatMenuItem>>() {
                                }.getType());
                        mPersonal = levelOneFloatMenuItems.get(ParseMenuItemUtils.PERSONAL);
                        mBenefits = levelOneFloatMenuItems.get(ParseMenuItemUtils.BENEFITS);
                        mCustomerService = levelOneFloatMenuItems.get(ParseMenuItemUtils.CUSTOMER_SERVICE);
                        Log.d("personal = " + mPersonal);
                        Log.d("mBenefits = " + mBenefits);
                        Log.d("mCustomerService = " + mCustomerService);
                        // Called only after all three item fields are assigned, which is what lets
                        // show() build a complete window.
                        mFloatMenuListener.onInitSuccess();
                    } catch (VelvonexException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Positions are fixed per item, not packed: with personal missing, benefits still sits at 1
     * and customer service at 2, keeping them aligned with the click handler and updateItemIcon.
     */
    private void initFloatWindow() {
        FloatWindowMenuBuilder builder = new FloatWindowMenuBuilder((Activity) mContext);
        if (mPersonal != null) {
            builder.addMenuItem(0, mPersonal);
        }
        if (mBenefits != null) {
            builder.addMenuItem(1, mBenefits);
        }
        if (mCustomerService != null) {
            builder.addMenuItem(2, mCustomerService);
        }
        mFloatWindow = builder.build();
        // Uses the logo chosen during parsing; later refreshes go through updateTopIcon instead.
        mFloatWindow.setLogoBackground(mLogoResId);
        mFloatWindow.showFloat();
        mFloatWindow.setOnMenuClickListener(new FloatWindow.OnMenuClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The ball stays hidden while a container is open; the close listener's
                // updateItemIcon call shows it again.
                mFloatWindow.hideFloat();
                if (position == 0) {
                    AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_ball_user");
                    // Each click creates a new container and replaces mCurrentContainer, so only
                    // the latest one is tracked for removal.
                    mCurrentContainer = new PersonalCenterContainer(mContext, mPersonal, FloatMenuManager.this,
                            new OnItemMenuCloseListener() {
                                @Override
                                public void onClosed() {
                                    Log.e("PersonalCenterContainer close");
                                    // position is final, so the listener restores the icon of the
                                    // item that opened this container.
                                    updateItemIcon(position);
                                }
                            });
                    addContentView(mCurrentContainer);
                } else if (position == 1) {
                    AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_ball_welfare");
                    mCurrentContainer = new BenefitCenterContainer(mContext, mBenefits, FloatMenuManager.this,
                            new OnItemMenuCloseListener() {
                                @Override
                                public void onClosed() {
                                    Log.e("BenefitCenterContainer close");
                                    updateItemIcon(position);
                                }
                            });
                    addContentView(mCurrentContainer);
                } else if (position == 2) {
                    AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_ball_service");
                    mCurrentContainer = new CustomerServiceContainer(mContext, mCustomerService, FloatMenuManager.this,
                            new OnItemMenuCloseListener() {
                                @Override
                                public void onClosed() {
                                    Log.e("CustomerServiceContainer close");
                                    updateItemIcon(position);
                                }
                            });
                    addContentView(mCurrentContainer);
                }
            }

            @Override
            public void onShowMenu() {
                // Opening the menu only records an analytics event; no state changes here.
                AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_ball_open");
            }
        });
    }

    /**
     * Overlays the container on the Activity's existing content using the layout params
     * BaseContainerLayout supplies.
     */
    private void addContentView(BaseContainerLayout containerLayout) {
        ((Activity) mContext).addContentView(containerLayout,
                BaseContainerLayout.getContainerLayoutParams(mContext));
    }

    /**
     * Resets the item's background to its current icon resource, which onCertified may have
     * changed, then reshows the ball and recomputes the logo. Needs show() to have run.
     */
    private void updateItemIcon(int position) {
        if (position == 0) {
            mFloatWindow.setItemBackground(0, mPersonal.getIconResId());
        } else if (position == 1) {
            mFloatWindow.setItemBackground(1, mBenefits.getIconResId());
        } else if (position == 2) {
            mFloatWindow.setItemBackground(2, mCustomerService.getIconResId());
        }
        mFloatWindow.showFloat();
        updateTopIcon();
    }

    /**
     * Same precedence as ParseMenuItemUtils.parse: red packet, then a red dot on personal or
     * benefits, else the plain logo; customer service never adds a dot. Example: no red packet,
     * personal dot false, benefits dot true gives the red-dot logo.
     */
    private void updateTopIcon() {
        if (mHasRedPacket) {
            mFloatWindow.setLogoBackground(R.drawable.jh_float_logo_red_packet);
        } else if ((mPersonal != null && mPersonal.isShowRedDot())
                || (mBenefits != null && mBenefits.isShowRedDot())) {
            mFloatWindow.setLogoBackground(R.drawable.jh_float_logo_with_red_dot);
        } else {
            mFloatWindow.setLogoBackground(R.drawable.jh_float_logo);
        }
    }

    /**
     * Call after onInitSuccess; before that the item fields are null and the window gets no menu
     * items.
     */
    public void show() {
        initFloatWindow();
    }

    /**
     * 隐藏浮点
     */
    private void hideFloatWindow() {
        if (mFloatWindow != null) {
            mFloatWindow.hideFloat();
        }
    }

    /**
     * 销毁浮点和容器
     */
    public void destroyFloatWindow() {
        // Does nothing if show() was never called.
        if (mFloatWindow != null) {
            // The open container is removed first so it does not stay on screen once the ball is
            // gone.
            if (mCurrentContainer != null && mCurrentContainer.getParent() != null) {
                ((ViewGroup) mCurrentContainer.getParent()).removeView(mCurrentContainer);
            }
            hideFloatWindow();
            mFloatWindow.destroyFloat();
        }
    }

    public Role getRoleInfo() {
        return mRole;
    }

    public void setRoleInfo(Role role) {
        mRole = role;
    }

    /**
     * Marks the user certified, clears the personal red dot in memory and switches it to the plain
     * account icon. It then refreshes the ball and logo and closes the open container; like
     * updateItemIcon it expects show() to have run.
     */
    public void onCertified() {
        Log.d("FloatMenuListener onCertified");
        mCurrentUser.setCertification(true);
        if (mPersonal != null) {
            mPersonal.setShowRedDot(false);
            mPersonal.setIconResId(R.drawable.jh_float_account);
            updateItemIcon(0);
            if (mCurrentContainer != null && mCurrentContainer.getParent() != null) {
                ((ViewGroup) mCurrentContainer.getParent()).removeView(mCurrentContainer);
            }
        }
    }
}
