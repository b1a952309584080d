/*
 * Queues analytics events in local storage through EventDao and uploads them in batches. saveEvent
 * stores one tagged, timestamped event. updateUserData sets the user sent with later reports.
 * reportData reads every stored event, builds game, channel and device data plus fixed metadata
 * into one parameter map, and posts it without signing. When the server answers with ret equal to
 * 1, it deletes stored events up to the last id it sent. The singleton and its modelBean are
 * shared by all callers without synchronization.
 */
package com.velvonex.base.statistics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvonex.base.db.EventDao;
import com.velvonex.base.network.base.CallBack;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.ResponseFailure;
import com.velvonex.base.network.base.ResponseSuccess;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.GetCloneIdUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.TimeUtil;

import java.util.List;
import java.util.TreeMap;

public class VelvonexStatisticsUtil {
    private static VelvonexStatisticsUtil velvonexStatisticsUtil;
    /**
     * Kept for the life of the singleton, so a user set once stays in every later report until
     * updateUserData runs again.
     */
    private StatisticsModelBean modelBean = new StatisticsModelBean();
    /**
     * Lazy and unsynchronized; concurrent first calls could each build their own instance.
     */
    public static VelvonexStatisticsUtil getInstance() {
        if (velvonexStatisticsUtil == null){
            velvonexStatisticsUtil = new VelvonexStatisticsUtil();
        }
        return velvonexStatisticsUtil;
    }

    private VelvonexStatisticsUtil() {
    }

    public void saveEvent(Context context,String event){
        EventBean eventBean = new EventBean();
        eventBean.setEventTag(event);
        eventBean.setClickTime(String.valueOf(TimeUtil.unixTime()));
        // The event is only stored here; nothing is sent until reportData runs.
        EventDao.getInstance(context).add(eventBean);
    }
    public void updateUserData(String userId){
        UserBean userBean = new UserBean();
        userBean.setUserId(userId);
        // The other user fields are set to empty strings rather than null, so they appear in the
        // report as "".
        userBean.setOpenId("");
        userBean.setGender("");
        userBean.setBirth("");
        userBean.setAge("");
        modelBean.setUser(userBean);
    }
    //上传数据
    public void reportData(Context context){
        Log.d("VelvonexStatisticsUtil reportData");
        JsonObject gameData = new JsonObject();
        gameData.addProperty("game_id", MetaInfo.getPackageId(context));
        gameData.addProperty("game_name", DeviceInfo.getAppName(context));
        gameData.addProperty("game_ver", DeviceInfo.getGameVersion(context));

        JsonObject channelData = new JsonObject();
        // Uses the GetCloneIdUtil value when it is non-empty and falls back to MetaInfo.getCloneId
        // otherwise; in the first case GetCloneIdUtil.getCloneId is called twice.
        channelData.addProperty("ad_id", !StrUtil.isEmpty(GetCloneIdUtil.getCloneId(context)) ? GetCloneIdUtil.getCloneId(context) : MetaInfo.getCloneId(context));
        channelData.addProperty("channel_id", MetaInfo.getChannelId(context));
        channelData.addProperty("channel_version",ChannelConfigUtil.getInstance().getChannelVersion(context));



        modelBean.setEvent("click");
        modelBean.setIsTest("test");
        modelBean.setDataVer("1.0");
        modelBean.setClientTimeZone("+08:00");
        modelBean.setClientTs(String.valueOf(TimeUtil.unixTime()));
        // Stays 0 when no events are stored.
        int lastId = 0;
        List<EventBean> eventList = EventDao.getInstance(context).queryEventData();
        Log.d("eventList is " + eventList);
        if (!eventList.isEmpty()){
            // The last list entry's id becomes the bound for deleteAll; for events with ids 4, 5
            // and 9 in that order, lastId is 9.
            lastId = eventList.get(eventList.size() -1 ).getId();
        }


        modelBean.setClicks(eventList);
        // TreeMap sorts the keys, so the parameters go out in the order channel_platform, clicks,
        // client_time_zone, client_ts, data_ver, device, event, game, is_test, user.
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("clicks", modelBean.getClicks());
        param.put("user", modelBean.getUser());
        param.put("game", gameData);
        param.put("device", DeviceInfo.getStatisticsDeviceBean(context));
        param.put("channel_platform", channelData);
        param.put("event", "click");
        param.put("is_test", "test");
        param.put("data_ver", "1.0");
        param.put("client_time_zone", "+08:00");
        // Calls unixTime again, so this value can differ from the clientTs stored in modelBean a
        // few steps earlier.
        param.put("client_ts", String.valueOf(TimeUtil.unixTime()));
        // Effectively final copy, so the anonymous callback can capture lastId.
        int finalId = lastId;
        new HttpRequest.HttpRequestBuilder()
                .addContext(context)
                .addParams(param)
                .addUrl("https://analytics.example/agent/log")
                .isRequireSign(false)
                .execute(new CallBack() {

                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        // 上报成功后删除已上报的事件
                        if (result.getResponseContent().optInt("ret") == 1) {
                            EventDao.getInstance(context).deleteAll(finalId);
                            Log.d("数据埋点成功");
                        } else {
                            Log.d(result.getResponseContent().optString("msg"));
                        }
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        // A failed request is only logged, and the stored events stay for the next
                        // reportData call.
                        Log.e(result.getMessage());
                    }
                });
    }


}
