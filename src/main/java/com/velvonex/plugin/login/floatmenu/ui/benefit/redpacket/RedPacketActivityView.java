/*
 * Shows one red-packet activity in the float menu and lets the player join it, withdraw the
 * balance and browse its reward lists. Loading is a chain: initVariable calls getPlayerInfo, which
 * calls getRedPacketActivityInfo. That response fills activityInfo and the header views, then
 * setRedPacketActivityInfo calls getRedPacketList, and that response builds one pager page per
 * packet through setRedPacketView. Joining, withdrawing and claiming a reward in RedPacketAdapter
 * all end by calling getRedPacketActivityInfo again, so the whole chain reruns and the screen is
 * rebuilt. activityInfo is null until the first successful response, and onClick ignores every tap
 * until then.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.bean.RedPacketActivityInfo;
import com.velvonex.plugin.login.bean.RedPacketBean;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.widget.CommonDialog;
import com.velvonex.plugin.login.widget.TabIndicator;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketActivityView extends BaseRelativeLayout {
    /**
     * Index of the pager page last selected; it survives rebuilds so a refresh reopens the same
     * tab.
     */
    private int redPacketSelected = 0;
    /**
     * Latest logged-in user from the local store; its bind-phone value decides which withdraw path
     * getMoney takes.
     */
    protected User mCurrentUser;
    private TextView mTvActivityDesc;
    private TextView mTvTotalMoney;
    private TextView mTvActivityTip;
    private TextView mTvRewardCondition;
    private Button mBtnGetMoney;
    private TextView mTvActivityName;
    private TextView mTvRemainingTime;
    private TextView mTvActivityMoney;
    private Button mBtnJoinActivity;
    private TextView mTvRoleInfoOne;
    private TextView mTvRoleInfoTwo;
    private TextView mTvRoleInfoThree;
    private TextView mTvRoleInfoFour;
    private TextView mTvRoleInfoFive;
    private TextView mTvRoleInfoSix;
    private RedPacketViewPager mRedPacketViewPager;
    private TabIndicator mRedPacketTabIndicator;
    /**
     * Request identity holding only the user id and access token, sent with every request from
     * this view.
     */
    private User mUser;
    /**
     * Role sent with every request; it is a placeholder with empty strings and zero levels when
     * the float menu has no role.
     */
    private Role mRole;
    private RedPacketContainer mRedPacketContainer;
    /**
     * Parsed "activity" block of the last successful info response; it is replaced on each reload.
     */
    private RedPacketActivityInfo activityInfo;

    public RedPacketActivityView(Context context, RedPacketContainer redPackContainer) {
        super(context);
        mRedPacketContainer = redPackContainer;
    }

    @Override
    public void initVariable() {
        // 获取玩家信息
        getPlayerInfo();

        mTvActivityDesc = findViewById(R.id.tv_activity_desc);
        mTvTotalMoney = findViewById(R.id.tv_total_money);
        mTvActivityTip = findViewById(R.id.tv_red_packet_tip);
        mTvRewardCondition = findViewById(R.id.tv_reward_condition);
        mBtnGetMoney = findViewById(R.id.btn_get_money);
        mTvActivityName = findViewById(R.id.tv_activity_name);
        mTvRemainingTime = findViewById(R.id.tv_remaining_time);
        mTvActivityMoney = findViewById(R.id.tv_activity_money);
        mBtnJoinActivity = findViewById(R.id.btn_join_activity);
        mTvRoleInfoOne = findViewById(R.id.tv_role_info_one);
        mTvRoleInfoTwo = findViewById(R.id.tv_role_info_two);
        mTvRoleInfoThree = findViewById(R.id.tv_role_info_three);
        mTvRoleInfoFour = findViewById(R.id.tv_role_info_four);
        mTvRoleInfoFive = findViewById(R.id.tv_role_info_five);
        mTvRoleInfoSix = findViewById(R.id.tv_role_info_six);
        mRedPacketViewPager = findViewById(R.id.vp_red_packet);
        mRedPacketTabIndicator = findViewById(R.id.red_packet_indicator);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        this.mTvActivityDesc.setOnClickListener(this);
        this.mBtnGetMoney.setOnClickListener(this);
        this.mBtnJoinActivity.setOnClickListener(this);
    }

    /**
     * Builds mUser and mRole, then starts the first info request; it runs once, from initVariable.
     */
    private void getPlayerInfo() {
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        mUser = new User();
        mUser.setUserId(mCurrentUser.getUserId());
        mUser.setAccessToken(mCurrentUser.getAccessToken());

        mRole = mRedPacketContainer.getFloatMenuManager().getRoleInfo();
        if (mRole == null) {
            mRole = new Role();
            mRole.setRoleId("");
            mRole.setRoleName("");
            mRole.setServerId("");
            mRole.setServerName("");
            mRole.setRoleLevel(0);
            mRole.setVipLevel(0);
            mRole.setCareerLevel(0);
            mRole.setPower(0L);
        }

        getRedPacketActivityInfo();
    }

    /**
     * 获取红包活动信息列表
     */
    public void getRedPacketActivityInfo() {
        // Parses the "activity", "role_info" and "red_packet" blocks, then passes them to
        // setRedPacketActivityInfo; any status other than success leaves the screen unchanged.
        HttpHelper.getRedPacketActivityInfo(mContext, mUser, mRole, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    // A fresh object is made even when "activity" is absent, so the view then
                    // shows its default values.
                    activityInfo = new RedPacketActivityInfo();
                    JSONObject data = result.getData();
                    // 活动信息
                    JSONObject activityObject = data.optJSONObject("activity");
                    if (activityObject != null) {
                        activityInfo.setActivityId(activityObject.optString("id"));
                        activityInfo.setActivityName(activityObject.optString("name"));
                        activityInfo.setActivityDescription(activityObject.optString("description"));
                        activityInfo.setActivityRemainingDays(activityObject.optInt("remaining_days"));
                        activityInfo.setTotalPrize(activityObject.optString("total_prize"));
                        activityInfo.setWithdrawAmount(activityObject.optInt("withdraw_amount"));
                        activityInfo.setStatus(activityObject.optInt("status"));
                        activityInfo.setWithDrawDesc(activityObject.optString("withdraw_desc"));
                        activityInfo.setWithDrawToast(activityObject.optString("withdraw_toast"));
                    }
                    // 角色信息 role_info
                    JSONArray roleInfo = data.optJSONArray("role_info");
                    // 红包信息
                    String balance = data.optJSONObject("red_packet").optString("balance");
                    int status = data.optJSONObject("red_packet").optInt("status");
                    // The row balance and withdraw-button status come from "red_packet", not from
                    // activityInfo.
                    setRedPacketActivityInfo(mRole, roleInfo, balance, status);
                }
            }
        });
    }

    /**
     * 给界面设置数据:活动信息和角色信息
     *
     * @param roleInfo    角色信息
     * @param extraInfo   额外信息列表
     * @param totalMoney  现有红包金额
     * @param getMoneyBtn 提现按钮状态
     */
    private void setRedPacketActivityInfo(Role roleInfo, JSONArray extraInfo, String totalMoney, int getMoneyBtn) {
        // For example, a balance "12.5" shows as "12.5元", a withdraw_amount of 50 as "满50元能提现",
        // and remaining_days 3 as "剩余3天".
        mTvTotalMoney.setText(String.format("%s元", totalMoney));
        mTvActivityTip.setText(activityInfo.getWithDrawDesc());
        mTvActivityName.setText(activityInfo.getActivityName());
        mTvActivityMoney.setText(String.format("+%s元", activityInfo.getTotalPrize()));
        mTvRewardCondition.setText(String.format("满%d元能提现", activityInfo.getWithdrawAmount()));
        mTvRemainingTime.setText(String.format("剩余%d天", activityInfo.getActivityRemainingDays()));

        // Status 0 and 2 grey out and lock the join button with different labels; any other status
        // leaves its current look unchanged.
        if (activityInfo.getStatus() == 0) {
            mBtnJoinActivity.setText("活动结束");
            mBtnJoinActivity.setClickable(false);
            mBtnJoinActivity.setTextColor(Color.WHITE);
            mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
        } else if (activityInfo.getStatus() == 2) {
            mBtnJoinActivity.setText("已参与");
            mBtnJoinActivity.setClickable(false);
            mBtnJoinActivity.setTextColor(Color.WHITE);
            mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
        }

        // 1 enables withdrawing with the positive selector, 2 greys it out; other values leave the
        // button as it was.
        if (getMoneyBtn == 1) {
            mBtnGetMoney.setClickable(true);
            mBtnGetMoney.setBackgroundResource(R.drawable.jh_selector_positive_button);
        } else if (getMoneyBtn == 2) {
            mBtnGetMoney.setClickable(false);
            mBtnGetMoney.setTextColor(Color.WHITE);
            mBtnGetMoney.setBackgroundColor(Color.LTGRAY);
        }
        try {
            // Fewer than three lines leaves all six role views as laid out, and returns before the
            // optional lines are shown or hidden.
            if (extraInfo == null || extraInfo.length() < 3) {
                return;
            }
            mTvRoleInfoOne.setText(extraInfo.getString(0));
            mTvRoleInfoTwo.setText(extraInfo.getString(1));
            mTvRoleInfoThree.setText(extraInfo.getString(2));

            // With exactly three lines the fourth row is hidden and the tab indicator is moved up
            // to a 210dp top margin and a 40dp height, with 10dp side margins, to fill the gap.
            // Five or six lines show rows five and six as well.
            if (extraInfo.length() >= 4) {
                mTvRoleInfoFour.setText(extraInfo.getString(3));
                mTvRoleInfoFour.setVisibility(View.VISIBLE);
            } else {
                mTvRoleInfoFour.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
                params.setMargins(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 210), DensityUtil.dip2px(mContext, 10), 0);
                mRedPacketTabIndicator.setLayoutParams(params);
            }

            if (extraInfo.length() >= 5) {
                mTvRoleInfoFive.setText(extraInfo.getString(4));
                mTvRoleInfoFive.setVisibility(View.VISIBLE);
            } else {
                mTvRoleInfoFive.setVisibility(View.GONE);
            }

            if (extraInfo.length() >= 6) {
                mTvRoleInfoSix.setText(extraInfo.getString(5));
                mTvRoleInfoSix.setVisibility(View.VISIBLE);
            } else {
                mTvRoleInfoSix.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reached after the early return and a JSONException as well, so the list still loads
            // when the info lines are missing or cannot be read.
            getRedPacketList(roleInfo, activityInfo.getActivityId());
        }
    }

    /**
     * @param roleInfo   角色信息
     * @param activityId 活动id
     */
    private void getRedPacketList(Role roleInfo, final String activityId) {
        // Turns each array entry into a RedPacketBean with its level prizes, keeping the server
        // order, then builds the pages.
        HttpHelper.getAllRedPacketRecord(mContext, mUser, roleInfo, activityId, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    JSONArray jsonArray = result.getData();
                    List<RedPacketBean> redPacketList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedPacketBean redPacketBean = new RedPacketBean();
                        redPacketBean.setPacketName(jsonArray.optJSONObject(i).optString("packet_name"));
                        redPacketBean.setLevelType(jsonArray.optJSONObject(i).optInt("level_type"));
                        // levelPrize
                        JSONArray levelPrizes = jsonArray.optJSONObject(i).optJSONArray("level_prize");
                        List<RedPacketBean.LevelPrize> levelPrizesList = new ArrayList<>();
                        // A packet without "level_prize" gets an empty list, so its page has no
                        // rows.
                        if (levelPrizes != null) {
                            for (int j = 0; j < levelPrizes.length(); j++) {
                                RedPacketBean.LevelPrize levelPrize = new RedPacketBean.LevelPrize();
                                levelPrize.setDesc(levelPrizes.optJSONObject(j).optString("desc"));
                                levelPrize.setLevel(levelPrizes.optJSONObject(j).optString("level"));
                                levelPrize.setPrize(levelPrizes.optJSONObject(j).optString("prize"));
                                levelPrize.setStatus(levelPrizes.optJSONObject(j).optInt("status"));
                                levelPrizesList.add(levelPrize);
                            }
                        }
                        redPacketBean.setLevelPrizeList(levelPrizesList);
                        redPacketList.add(redPacketBean);
                    }
                    setRedPacketView(redPacketList);
                }
            }
        });
    }

    /**
     * @param redPacketBeanList 红包列表
     */
    private void setRedPacketView(List<RedPacketBean> redPacketBeanList) {
        final List<String> redPacketNameList = new ArrayList<>();
        for (int i = 0; i < redPacketBeanList.size(); i++) {
            redPacketNameList.add(redPacketBeanList.get(i).getPacketName());
        }
        mRedPacketTabIndicator.setTabItemTitles(redPacketNameList);

        // 设置子页面
        final List<View> redPacketListViews = new ArrayList<>();
        for (int i = 0; i < redPacketBeanList.size(); i++) {
            redPacketListViews.add(new RedPacketListView(mContext, this, redPacketBeanList.get(i), mRole, activityInfo.getActivityId()));
        }
        final RedPacketPagerAdapter redPacketPagerAdapter = new RedPacketPagerAdapter(redPacketListViews);
        // Each refresh replaces the listeners of the pages it replaces; the tab indicator adds its
        // own again in setViewPager below.
        mRedPacketViewPager.clearOnPageChangeListeners();
        mRedPacketViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A relayout is requested on the newly shown page, and the index is stored for the
                // next rebuild.
                redPacketListViews.get(position).requestLayout();
                redPacketSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With the limit equal to the page count, every page is kept alive instead of being
        // rebuilt when it is swiped away.
        mRedPacketViewPager.setOffscreenPageLimit(redPacketPagerAdapter.getCount());
        mRedPacketViewPager.setAdapter(redPacketPagerAdapter);
        // Reopens the previously selected tab. For example, after claiming a reward on tab 2, the
        // reload rebuilds the pages and comes back on tab 2.
        mRedPacketTabIndicator.setViewPager(mRedPacketViewPager, redPacketSelected);
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_view, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Before the first successful info response, taps on all three controls do nothing.
        if (activityInfo != null) {
            if (viewId == R.id.tv_activity_desc) {
                mRedPacketContainer.goNextView(new RedPacketActivityDescView(mContext, mRedPacketContainer, activityInfo.getActivityDescription()));
            } else if (viewId == R.id.btn_get_money) {
                getMoney();
            } else if (viewId == R.id.btn_join_activity) {
                joinRedPacketActivity();
            }
        }
    }

    /**
     * 提现
     */
    private void getMoney() {
        // With a bound phone the player confirms in a dialog before the request; with none, the
        // first withdraw step view opens instead.
        if (!mCurrentUser.getBindPhone().equals("")) {
            new CommonDialog(mContext).setTitle("温馨提示").setSingle(false)
                    .setMessage(activityInfo.getWithDrawToast())
                    .setPositiveBtnText("是").setNegativeBtnText("否")
                    .setOnPositiveClickListener(new CommonDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            realGetMoney();
                        }
                    }).show();
        } else {
            mRedPacketContainer.goNextView(new GetMoneyFirstStepView(mContext, mRedPacketContainer));
        }
    }

    /**
     * 去提现
     */
    private void realGetMoney() {
        // Success reloads the info and locks the withdraw button. Status 2 opens the second
        // withdraw step view, and a failure shows the server message.
        HttpHelper.getCash(mContext, activityInfo.getActivityId(), mUser, mRole, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    getRedPacketActivityInfo();
                    mBtnGetMoney.setBackgroundColor(Color.LTGRAY);
                    mBtnGetMoney.setTextColor(Color.WHITE);
                    mBtnGetMoney.setClickable(false);
                    ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                } else if (statusCode == 2) {
                    mRedPacketContainer.goNextView(new GetMoneySecondStepView(mContext, mRedPacketContainer));
                } else if (statusCode == StatusCode.FAIL) {
                    ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 加入活动
     */
    private void joinRedPacketActivity() {
        // Success marks the button as joined and reloads, so the status-driven look from
        // setRedPacketActivityInfo replaces this one; otherwise the server message is shown
        // briefly.
        HttpHelper.joinRedPacketActivity(mContext, activityInfo.getActivityId(), mUser, mRole, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
                    mBtnJoinActivity.setTextColor(Color.WHITE);
                    mBtnJoinActivity.setText("已参与");
                    getRedPacketActivityInfo();
                } else {
                    ToastUtil.getInstance(mContext).showShortToast(result.getMessage());
                }
            }
        });
    }
}
