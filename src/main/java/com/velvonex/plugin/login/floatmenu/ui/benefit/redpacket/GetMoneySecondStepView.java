package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;

/**
 * Shown when the server takes a withdrawal only after a further step: tells the player to finish
 * it with customer service.
 */
public class GetMoneySecondStepView extends RedPacketActivityDescView {

    public GetMoneySecondStepView(Context context, RedPacketContainer redPacketContainer) {
        // Reuses the description page: fixed text plus its back button.
        super(context, redPacketContainer, "还差一步即可提现，请联系客服完成提现");
    }
}
