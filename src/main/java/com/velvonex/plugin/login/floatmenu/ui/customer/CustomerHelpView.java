/*
 * Shows a customer-service contact panel. It underlines a text view and fills it with the "wechat"
 * value from an HttpHelper.getCustomerService request, and tapping the text copies it to the
 * clipboard with a toast. The hook methods depend on each other's order: getContentView must
 * inflate the layout before initVariable looks up the text view, and initVariable must run before
 * initListener and initView use that view. An analytics event is recorded whenever the view is
 * attached to a window.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import org.json.JSONObject;

public class CustomerHelpView extends BaseRelativeLayout {

    private TextView mTvGongzhonghaoName;

    private CustomerServiceContainer mCustomerServiceContainer;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The container removes and re-adds this view on each tab switch, so returning to this tab
        // records the event again.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_contact");
    }

    public CustomerHelpView(Context context, CustomerServiceContainer customerServiceContainer) {
        super(context);
        mCustomerServiceContainer = customerServiceContainer;
        setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mTvGongzhonghaoName = (TextView) findViewById(R.id.tv_gongzhonghao_name);
    }

    @Override
    public void initListener() {
        mTvGongzhonghaoName.setOnClickListener(this);
    }

    @Override
    public void initView() {

        //设置下划线
        mTvGongzhonghaoName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        HttpHelper.getCustomerService(mContext, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                // On any non-success status the text keeps whatever the layout provided, so a tap
                // copies that text instead of a fetched value.
                if(responseResult.getStatusCode() == StatusCode.SUCCESS){
                    mTvGongzhonghaoName.setText(responseResult.getData().optString("wechat"));
                }
            }
        });
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_help_view, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_gongzhonghao_name) {
            //复制内容
            StrUtil.copy(mTvGongzhonghaoName.getText().toString(), mContext);
            ToastUtil.getInstance(mContext).showLongToast("复制成功");
        }
    }


}
