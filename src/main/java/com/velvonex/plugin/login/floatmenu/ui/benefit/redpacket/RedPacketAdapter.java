/*
 * Fills the rows of one packet's reward list and sends the claim request for a single level. Each
 * row is one LevelPrize from the RedPacketBean given at construction. Its status picks which of
 * five state views is visible, and only status 4 shows a claim button wired to
 * getRedPacketLevelPrize. A successful claim calls back into
 * RedPacketActivityView.getRedPacketActivityInfo, which refetches the activity and the packet
 * lists and rebuilds the pages. btnGetReward is shared by every row and holds the button that was
 * tapped last, which the response enables again.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.bean.RedPacketBean;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.sdk.mkt.R;

public class RedPacketAdapter extends BaseAdapter {
    /**
     * The packet this list shows; its level prizes are the rows, and its level type goes with
     * every claim.
     */
    RedPacketBean mRedPacketBean;
    private Context mContext;
    private RedPacketActivityView mRedPackActivityView;
    private Button btnGetReward;
    private String mActivityId;
    private Role mRole;
    protected User mCurrentUser;

    /**
     * Reads the latest logged-in user once, so claims use that user's id and token.
     */
    public RedPacketAdapter(Context context, RedPacketActivityView redPackActivityView, String activityId, RedPacketBean redPacketBean, Role roleInfo) {
        mContext = context;
        mRedPackActivityView = redPackActivityView;
        mRedPacketBean = redPacketBean;
        mRole = roleInfo;
        mActivityId = activityId;
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public int getCount() {
        // One row per level prize; a packet with no levels gives an empty list.
        return mRedPacketBean.getLevelPrizeList().size();
    }

    @Override
    public RedPacketBean.LevelPrize getItem(int position) {
        return mRedPacketBean.getLevelPrizeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.jh_float_red_packet_record_item, null);
        //赠送元宝数
        TextView tvRewardMoney = convertView.findViewById(R.id.tv_reward_money);
        //领取元宝条件描述
        TextView tvRewardConditionDesc = convertView.findViewById(R.id.tv_reward_condition_desc);
        //领取元宝按钮(status=4时)
        btnGetReward = convertView.findViewById(R.id.btn_get_reward);
        //未完成(status=1)
        TextView tvIncomplete = convertView.findViewById(R.id.tv_incomplete);
        //已领取(status=2)
        TextView tvReceived = convertView.findViewById(R.id.tv_received);
        //已结束(status=3)
        TextView tvEnd = convertView.findViewById(R.id.tv_end);
        //已过期(status=5)
        TextView tvExpired = convertView.findViewById(R.id.tv_expired);


        RedPacketBean.LevelPrize levelPrize = mRedPacketBean.getLevelPrizeList().get(position);
        if (levelPrize != null) {
            //赠送元宝数
            tvRewardMoney.setText(levelPrize.getPrize());
            //领取条件描述
            tvRewardConditionDesc.setText(levelPrize.getDesc());
            // Status 1 incomplete, 2 received, 3 ended, 4 claimable, 5 expired; each branch shows
            // exactly one of these views. Any other status leaves the inflated layout's defaults.
            if (levelPrize.getStatus() == 1) {
                tvReceived.setVisibility(View.GONE);
                tvEnd.setVisibility(View.GONE);
                btnGetReward.setVisibility(View.GONE);
                tvIncomplete.setVisibility(View.VISIBLE);
                tvExpired.setVisibility(View.GONE);
            } else if (levelPrize.getStatus() == 2) {
                btnGetReward.setVisibility(View.GONE);
                tvReceived.setVisibility(View.VISIBLE);
                tvIncomplete.setVisibility(View.GONE);
                tvEnd.setVisibility(View.GONE);
                tvExpired.setVisibility(View.GONE);
            } else if (levelPrize.getStatus() == 3) {
                btnGetReward.setVisibility(View.GONE);
                tvReceived.setVisibility(View.GONE);
                tvEnd.setVisibility(View.VISIBLE);
                tvIncomplete.setVisibility(View.GONE);
                tvExpired.setVisibility(View.GONE);
            } else if (levelPrize.getStatus() == 4) {
                tvReceived.setVisibility(View.GONE);
                tvEnd.setVisibility(View.GONE);
                btnGetReward.setVisibility(View.VISIBLE);
                tvIncomplete.setVisibility(View.GONE);
                tvExpired.setVisibility(View.GONE);
                btnGetReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's button is disabled before the request so the claim
                        // cannot be sent twice while it is in flight; the answer enables it again.
                        btnGetReward = (Button) v;
                        btnGetReward.setClickable(false);
                        getRedPacketLevelPrize(mActivityId, mRedPacketBean.getLevelPrizeList().get(position).getLevel(),
                                mRedPacketBean.getLevelType());
                    }
                });
            } else if (levelPrize.getStatus() == 5) {
                btnGetReward.setVisibility(View.GONE);
                tvReceived.setVisibility(View.GONE);
                tvEnd.setVisibility(View.GONE);
                tvIncomplete.setVisibility(View.GONE);
                tvExpired.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * 领取某项红包元宝
     *
     * @param activityId  活动id
     * @param rewardLevel 奖励档位
     * @param levelType   档位类型
     */
    private void getRedPacketLevelPrize(String activityId, String rewardLevel, int levelType) {
        User user = new User();
        user.setUserId(mCurrentUser.getUserId());
        user.setAccessToken(mCurrentUser.getAccessToken());
        HttpHelper.getLevelPrize(mContext, activityId, user, mRole, rewardLevel, levelType, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                // The button is enabled again on every outcome, so a failed claim can be retried
                // after its toast.
                btnGetReward.setClickable(true);
                if (result.getStatusCode() == StatusCode.SUCCESS) {
                    mRedPackActivityView.getRedPacketActivityInfo();
                } else {
                    ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                }
            }
        });
    }
}
