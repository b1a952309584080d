/*
 * Shows customer-service contact details (QQ number, phone, email) and lets the user act on each
 * one. onCreate sets the layout, looks up the views, underlines the three text fields, requests
 * the contact values from the server and registers this activity as the one click handler. A tap
 * first copies the shown text to the clipboard, then opens a QQ chat, opens the dialer, or only
 * confirms the copy for email. Until the request returns status 1, the fields keep the text the
 * layout gives them.
 */
package com.velvonex.plugin.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.sdk.mkt.R;

import org.json.JSONObject;

/**
 * @Description: 在线服务
 */
public class ContactServiceActivity extends Activity implements View.OnClickListener{

    private TextView serviceQQ;
    private TextView servicePhone;
    private TextView serviceEmail;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable has to run before initView and initListener, because both use the views it
        // looks up and would otherwise hit null fields.
        setContentView(this.getContentView());
        initVariable();
        initView();
        initListener();
    }

    public void initVariable() {
        mBack = (ImageView) findViewById(R.id.jh_back);
        serviceQQ = (TextView) findViewById(R.id.jh_service_qq);
        servicePhone = (TextView) findViewById(R.id.jh_service_phone);
        serviceEmail = (TextView) findViewById(R.id.jh_service_email);

    }

    public void initListener() {
        mBack.setOnClickListener(this);
        serviceQQ.setOnClickListener(this);
        servicePhone.setOnClickListener(this);
        serviceEmail.setOnClickListener(this);
    }

    public void initView() {
        serviceQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        servicePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        HttpHelper.getCustomerService(this, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                // Only status code 1 fills the fields; any other result leaves the layout text in
                // place, and optString yields an empty string for a missing key.
                if (responseResult.getStatusCode() == 1) {
                    serviceQQ.setText(responseResult.getData().optString("qq"));
                    servicePhone.setText(responseResult.getData().optString("phone"));
                    serviceEmail.setText(responseResult.getData().optString("email"));
                }
            }
        });
    }

    public int getContentView() {
        return R.layout.jh_activity_pay_contact_service;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; the copy always happens before the follow-up action, so the
        // value is on the clipboard even when no QQ client or dialer is found.
        int id = view.getId();
        if (id == R.id.jh_back){
            finish();
        }else if (id == R.id.jh_service_qq){
            StrUtil.copy(serviceQQ.getText().toString(),this);
            callQQ();
        }else if (id == R.id.jh_service_phone) {
            StrUtil.copy(servicePhone.getText().toString(),this);
            callPhoneDial();
        }else if (id == R.id.jh_service_email){
            StrUtil.copy(serviceEmail.getText().toString(),this);
            showToast("复制成功");
        }
    }

    /**
     * 调起QQ聊天
     */
    private void callQQ() {
        if (CommonUtils.isQQClientAvailable(this)){
            // The QQ number is read back from the displayed text, so it is whatever the server
            // returned or the layout default.
            String url="mqqwpa://im/chat?chat_type=crm&uin="+serviceQQ.getText().toString()+"&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }else {
            showToast("未检测到QQ，请先安装QQ哦");
        }

    }

    /**
     * 调起手机拨号
     */
    private void callPhoneDial() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri uri = Uri.parse("tel:" + servicePhone.getText().toString());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(uri);
        // resolveActivity returns null when no installed app handles the intent, in which case
        // startActivity would throw ActivityNotFoundException, so the toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }else {
            showToast("未检测到拨号软件，请先安装拨号软件");
        }

    }

    protected void showToast(String msg) {
        ToastUtil.getInstance(this).showShortToast(msg);
    }
}
