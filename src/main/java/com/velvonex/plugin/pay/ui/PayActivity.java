/*
 * Runs the checkout screen for the order held by PayPlugin: it shows amount and product, loads the
 * payment types from the server and, on Buy, asks the server to create a payment for the chosen
 * type. The order id arrives through the VELVONEX_ORDER_ID extra and is passed to the PayListener
 * success callbacks. For the alipay type the returned pay_url goes to the Alipay SDK on a worker
 * thread, and the result comes back through mHandler on the main thread; for wechat the URL is
 * opened with an ACTION_VIEW intent. Most listener calls are followed by finish(); the status 6
 * failure from paymentOrder leaves the screen open.
 */
package com.velvonex.plugin.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.plugin.pay.bean.AliPayResult;
import com.velvonex.plugin.pay.bean.PayTypeBean;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 充值界面
 */
public class PayActivity extends Activity implements View.OnClickListener {

    private static final String ALIPAY = "alipay";
    private static final String WECHAT = "wechat";
    /**
     * Intent extra key under which the caller passes the order id; initData reads it.
     */
    public static final String VELVONEX_ORDER_ID = "velvonexOrderId";
    private TextView mTvMoney;
    private TextView mTvProduct;
    private ListView mLvPayType;
    private Button mBtnBuy;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Index into the adapter's list of the chosen type; it starts at 0, which matches the first
     * item that getPayTypeList marks as selected.
     */
    private int selectPayType;
    private String mVelvonexOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jh_activity_pay);
        initView();
        initData();
    }

    private void initView() {
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        mTvProduct = (TextView) findViewById(R.id.tv_product);
        mLvPayType = (ListView) findViewById(R.id.lv_pay_type);
        mBtnBuy = (Button) findViewById(R.id.btn_buy);
        TextView tvCustomServiceTips = (TextView) findViewById(R.id.tv_custom_service_tips);
        ImageView ivCustomServiceTips = (ImageView) findViewById(R.id.iv_custom_service_tips);
        btnBack.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it;
        // Buy stays disabled until the pay-type list arrives and payTypeAdapter exists, which
        // keeps onClick from reading a null adapter.
        mBtnBuy.setClickable(false);
        tvCustomServiceTips.setOnClickListener(this);
        ivCustomServiceTips.setOnClickListener(this);
        mLvPayType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the check mark and selectPayType holds the index that pay
                // uses; both are updated together so the highlighted row is the one paid with.
                payTypeAdapter.select(position);

                selectPayType = position;
            }
        });
    }

    private void initData() {
        Order order = PayPlugin.getInstance().getOrder();
        // Dividing by 100d shifts two decimal places for display, e.g. a money value of 1999 gives
        // 19.99 and shows as "¥19.99".
        double money = order.getMoney() / 100d;
        mTvMoney.setText(String.format("¥%.2f", money));
        mTvProduct.setText(order.getProductName());
        mVelvonexOrderId = getIntent().getStringExtra(VELVONEX_ORDER_ID);
        getPayTypeList(this);
    }

    private void getPayTypeList(Context context) {
        HttpHelper.getPayTypeList(context, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                // Status 7 is the only one that builds the list; any other result leaves the list
                // empty and Buy unclickable.
                if (responseResult.getStatusCode() == 7) {
                    JSONArray data = responseResult.getData();
                    List<PayTypeBean> list = new ArrayList<PayTypeBean>();
                    // Each array element becomes one PayTypeBean; en_name is the value later sent
                    // to the server and compared with ALIPAY and WECHAT, while cn_name is the text
                    // the row shows.
                    for (int i = 0; i < data.length(); i++) {
                        PayTypeBean payTypeBean = new PayTypeBean();
                        payTypeBean.setCnName(data.optJSONObject(i).optString("cn_name"));
                        payTypeBean.setEnName(data.optJSONObject(i).optString("en_name"));
                        payTypeBean.setIconUrl(data.optJSONObject(i).optString("icon_url"));
                        if (i == 0){
                            payTypeBean.setSelected(true);
                        }
                        list.add(payTypeBean);
                    }
                    payTypeAdapter = new PayTypeAdapter(PayActivity.this, list);
                    mLvPayType.setAdapter(payTypeAdapter);


                    mBtnBuy.setClickable(true);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 is the tag aliPay puts on its result message; the Handler is created on
            // the main thread, so the listener calls and finish run there.
            if (msg.what == 1) {
                AliPayResult aliPayResult = new AliPayResult((Map<String,String>) msg.obj);
                String resultStatus = aliPayResult.getResultStatus();
                Log.d(aliPayResult.toString());
                // Only a result status of "9000" is reported as success; every other status is
                // reported as onPayFail with code 6.
                if (TextUtils.equals(resultStatus, "9000")) {
                    PayPlugin.getInstance().getPayListener().onPaySuccess(mVelvonexOrderId);
                } else {
                    PayPlugin.getInstance().getPayListener().onPayFail(6, "支付失败");
                }
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Back does not leave directly: the dialog's positive button keeps the user on the
            // screen, and only the negative one reports a cancel to the listener and finishes.
            CommonDialog dialog = CommonDialog.getInstance(this);
            dialog.setTitle("确定返回游戏吗？").setMessage("您尚未完成本次支付，是否确认退出").setSingle(false).setPositive("继续充值 ").setNegative("无情离开 ").setOnClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    PayPlugin.getInstance().getPayListener().onPayFail(6, "支付取消");
                    dialog.dismiss();
                    finish();
                }
            }).show();
        } else if (id == R.id.btn_buy) {
            // The en_name of the selected row is the payType sent to the server and later matched
            // in doPay.
            pay(payTypeAdapter.getItem(selectPayType).getEnName());
        } else if (id == R.id.tv_custom_service_tips) {
            // The tips text and the tips icon are two targets for the same action, opening
            // ContactServiceActivity.
            Intent intent = new Intent();
            intent.setClass(this,ContactServiceActivity.class);
            startActivity(intent);
        }else if (id == R.id.iv_custom_service_tips){
            Intent intent = new Intent();
            intent.setClass(this,ContactServiceActivity.class);
            startActivity(intent);
        }
    }

    private void pay(final String payType) {
        User user = PayPlugin.getInstance().getUser();
        Role role = PayPlugin.getInstance().getRole();
        Order order = PayPlugin.getInstance().getOrder();
        HttpHelper.paymentOrder(this, mVelvonexOrderId, payType, user, role, order, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                int statusCode = responseResult.getStatusCode();
                // Status 6 reports a failure without closing the activity, status 7 carries
                // pay_params.pay_url, and any other status does nothing.
                if (statusCode == 6) {
                    PayPlugin.getInstance().getPayListener().onPayFail(6, "支付失败");
                } else if (statusCode == 7) {
                    String payUrl = responseResult.getData().optJSONObject("pay_params").optString("pay_url");

                    doPay(payUrl, payType);
                }
            }
        });
    }

    private void doPay(String payUrl, String payType) {
        // A payType other than ALIPAY or WECHAT falls through with no action and no listener call.
        if (payType.equals(ALIPAY)) {
            aliPay(this, payUrl);
        } else if (payType.equals(WECHAT)) {
            // The installed-package check runs before the intent; if it passes but no activity
            // opens the URL, wechatPay's catch shows the same toast.
            if (isWeChatPaySupported(this)){
                wechatPay(this, payUrl);
            }else {
                ToastUtil.getInstance(this).showLongToast("请先安装微信客户端");
            }

        }
    }

    private void aliPay(final Context context, final String url) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipayTask = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                Map<String,String> result = alipayTask.payV2(url,true);

                // payV2 blocks until the SDK's pay flow ends, which is why aliPay runs it on a new
                // thread; the result map is posted to mHandler with what = 1 so handleMessage
                // handles it on the main thread. The (Activity) cast needs context to be an
                // Activity, and doPay passes this.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void wechatPay(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
            // onPaySuccess is called once startActivity returns without throwing; if no app can
            // open the URL, the catch shows a toast and the listener is not called.
            PayPlugin.getInstance().getPayListener().onPaySuccess(mVelvonexOrderId);
            finish();
        } catch (ActivityNotFoundException e) {
            e.getMessage();
            ToastUtil.getInstance(this).showLongToast("请先安装微信客户端");
        }
    }

    private static boolean isWeChatPaySupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Support here means an installed package named com.tencent.mm is found in the list; a
        // null list counts as not supported.
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packageInfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
