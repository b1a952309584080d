/*
 * Reusable confirmation dialog with a title, a message and one or two buttons, set up through
 * chained setters before show. The setters only store values; refreshView copies them into the
 * views. refreshView runs in onCreate and again after every show, so values changed between shows
 * take effect. Each button calls its listener, if one is set, and then dismisses. The back key and
 * outside touches do not close it, so a button is the only way out.
 */
package com.velvonex.plugin.login.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.sdk.mkt.R;

/**
 * 自定义对话框
 */

public class CommonDialog extends Dialog {

    private Button mBtnNegative,mBtnPositive;

    private TextView mTvTitle,mContent;

    /**
     * Empty or null values hide the title and message and give the buttons default labels.
     */
    private String mTitle,mMessage,mPositiveBtnText,mNegativeBtnText;
    //是否为单一个按钮（true 单 false 双)
    private boolean isSingle = false;

    public CommonDialog(Context context) {
        super(context, R.style.jh_dialog_common_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_dialog_common_tips);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run first, because refreshView and initEvent use the view fields it fills.
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it executes while the dialog is still
                // showing.
                if (onPositiveClickListener != null){
                    onPositiveClickListener.onPositiveClick();
                }
                dismiss();
            }
        });
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNegativeClickListener != null){
                    onNegativeClickListener.onNegativeClick();
                }
                dismiss();
            }
        });
    }

    /**
     * 刷新文本
     */
    private void refreshView() {
        // TextUtils.isEmpty treats null and "" alike, so both hide the title.
        if (!TextUtils.isEmpty(mTitle)){
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }else{
            mTvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mMessage)){
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(mMessage);
        }else{
            mContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPositiveBtnText)){
            mBtnPositive.setText(mPositiveBtnText);
        }else{
            mBtnPositive.setText("确定");
        }
        if (!TextUtils.isEmpty(mNegativeBtnText)){
            mBtnNegative.setText(mNegativeBtnText);
        }else{
            mBtnNegative.setText("取消");
        }
        // Single mode hides only the negative button; the positive button always stays.
        if (isSingle){
            mBtnNegative.setVisibility(View.GONE);
        }else{
            mBtnNegative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // On first use super.show runs onCreate, which creates the views, so refreshView after it
        // always has views to fill.
        super.show();
        refreshView();
    }

    private void initView() {
        mBtnNegative = (Button) findViewById(R.id.btn_negative);
        mBtnPositive = (Button) findViewById(R.id.btn_positive);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mContent = (TextView) findViewById(R.id.tv_message);
    }

    private OnPositiveClickListener onPositiveClickListener;

    private OnNegativeClickListener onNegativeClickListener;

    public interface OnPositiveClickListener{
        void onPositiveClick();
    }

    public interface OnNegativeClickListener{
        void onNegativeClick();
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public CommonDialog setOnPositiveClickListener(OnPositiveClickListener positiveClickListener){
        this.onPositiveClickListener = positiveClickListener;
        return this;
    }

    public CommonDialog setOnNegativeClickListener(OnNegativeClickListener negativeClickListener){
        this.onNegativeClickListener = negativeClickListener;
        return this;
    }

    /************************************************设置传入的文本*************************************************/
    public CommonDialog setMessage(String message){
        this.mMessage = message;
        return this;
    }

    public CommonDialog setTitle(String mTitle){
        this.mTitle = mTitle;
        return this;
    }

    public CommonDialog setPositiveBtnText(String btnPositiveText){
        this.mPositiveBtnText = btnPositiveText;
        return this;
    }

    public CommonDialog setNegativeBtnText(String btnNegativeText){
        this.mNegativeBtnText = btnNegativeText;
        return this;
    }

    /**
     * true shows only the positive button; false, the default, shows both.
     */
    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }
}
