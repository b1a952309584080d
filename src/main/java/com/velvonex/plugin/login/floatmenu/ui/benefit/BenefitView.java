/*
 * Content of the benefits tab. Each time it is attached it logs an analytics event, clears the
 * shared menu item's red dot, resets its icon, and asks the server for game info, shown in
 * mGameText on success. Tapping the copy text puts a fixed name on the clipboard and shows a
 * toast. It then stores the menu item's red-dot flag through FloatMenuDao. The shared
 * LevelOneFloatMenuItem is read through BenefitCenterContainer.getBenefit.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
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
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 福利View
 */
public class BenefitView extends BaseRelativeLayout {


    private TextView mCopyText;
    private TextView mGameText;

    private BenefitCenterContainer mBenefitCenterContainer;
    public BenefitView(Context context, BenefitCenterContainer benefitCenterContainer) {
        super(context);
        mBenefitCenterContainer = benefitCenterContainer;
        // Uses the container's fill parameters so this view occupies the area between the close
        // strip and the navigation strip.
        setLayoutParams(mBenefitCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mCopyText = findViewById(R.id.jh_copy_text);
        mGameText = findViewById(R.id.jh_game_text);
    }

    @Override
    public void initListener() {
        mCopyText.setOnClickListener(this);
    }

    @Override
    public void initView() {
        getGameInfo();
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_benefit_view, this);
    }

    @Override
    public void onClick(View view) {
        // super.onClick records the analytics event named by the clicked view's String tag, if one
        // is set in the layout.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.jh_copy_text) {
            copyText();
        }
    }

    /**
     * Asynchronous. On any status other than SUCCESS the text is left unchanged.
     */
    private void getGameInfo() {
        HttpHelper.getGameInfo(mContext, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    mGameText.setText(responseResult.getData());
                }
            }
        });
    }

    private void copyText() {
        StrUtil.copy("示例乐园", mContext);
        ToastUtil.getInstance(mContext).showLongToast("公众号名称已经复制到剪切板");
        // Stores the item's current isShowRedDot. onAttachedToWindow has already set it to false,
        // so this persists the cleared dot unless something else changed it in between.
        FloatMenuDao.getInstance(mContext).updateLevelOneMenuItemRedDot(mBenefitCenterContainer.getBenefit().getId(), mBenefitCenterContainer.getBenefit().isShowRedDot());
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs initVariable, initView and initListener first, so the game info request
        // starts before the red dot is cleared. The clearing here changes only the in-memory item;
        // copyText persists it.
        super.onAttachedToWindow();
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_welfare_contact");
        mBenefitCenterContainer.getBenefit().setShowRedDot(false);
        mBenefitCenterContainer.getBenefit().setIconResId(R.drawable.jh_float_welfare);
    }
}
