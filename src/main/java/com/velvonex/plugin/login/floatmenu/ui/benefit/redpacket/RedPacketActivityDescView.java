/*
 * Shows a fixed text taken at construction and offers only a back button, which calls the
 * container's backFrontView. GetMoneySecondStepView reuses it with its own message.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * A text page of the red-packet activity, such as its rules, with a way back.
 */
public class RedPacketActivityDescView extends BaseRelativeLayout {
    private RedPacketContainer mRedPacketContainer;
    /**
     * Set in the constructor and only read by initView; changing it later does not update the
     * shown text.
     */
    private String mDescription;

    public RedPacketActivityDescView(Context context, RedPacketContainer redPacketContainer, String description) {
        super(context);
        mRedPacketContainer = redPacketContainer;
        mDescription = description;
    }

    @Override
    public void initVariable() {
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.jh_activity_desc)).setText(mDescription);
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_desc_view, this);
    }

    @Override
    public void initListener() {
        // Only the back button is wired, so onClick acts on that id alone.
        findViewById(R.id.jh_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.jh_back) {
            mRedPacketContainer.backFrontView();
        }
    }
}
