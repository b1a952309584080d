/*
 * Inflates the red packet fragment layout into this frame and hands its CustomListView a
 * RedPacketAdapter built from the constructor arguments. All work happens once in the constructor.
 * The view keeps no fields and has no later refresh path, so new data means building a new
 * instance.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.velvonex.base.bean.Role;
import com.velvonex.plugin.login.bean.RedPacketBean;
import com.velvonex.plugin.login.widget.CustomListView;
import com.velvonex.sdk.mkt.R;

public class RedPacketListView extends FrameLayout {

    public RedPacketListView(Context context, RedPacketActivityView redPacketActivityView, RedPacketBean redPacketBean,
                             Role roleInfo, String activityId) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_fragment, this);
        CustomListView redPacketList = (CustomListView) this.findViewById(R.id.red_packet_list);
        RedPacketAdapter redPacketAdapter = new RedPacketAdapter(context, redPacketActivityView, activityId, redPacketBean, roleInfo);
        redPacketList.setAdapter(redPacketAdapter);
    }
}
