/*
 * Shows a modal prompt with an optional title, a message and one or two buttons, configured
 * through chained setters on a shared instance. getInstance reuses one static dialog until dismiss
 * clears it, so the next request builds a fresh one. On the first show, onCreate inflates the
 * layout, binds the views, applies the stored texts and wires both buttons to the OnClickListener.
 * show then applies the texts again, so setters called before a later show take effect. Button
 * clicks only notify the listener and never close the dialog themselves.
 */
package com.velvonex.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CommonDialog extends Dialog {
    private Context mContext;
    private Button btnNegative;
    private Button btnPositive;
    private TextView tvTitle;
    private TextView tvMsg;
    private String title;
    private String message;
    private String positive;
    private String negative;
    private boolean isSingle = false;
    private OnClickListener onClickListener;

    /**
     * Holds the one live dialog; dismiss resets it to null.
     */
    private static CommonDialog commonDialog;

    private CommonDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "jh_base_dialog_style"));
        this.mContext = context;
    }

    /**
     * The context is used only when no instance exists; later calls return the existing dialog and
     * ignore the context passed in.
     */
    public static CommonDialog getInstance(Context context) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(context);
        }
        return commonDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(mContext, "jh_base_custom_dialog"));
        // Touching outside the dialog does not close it, but the back key cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initView();
        // Must come after initView, because refreshView writes into the bound views.
        refreshView();
        initEvent();
    }

    private void initEvent() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onPositiveClick();
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Copies the stored fields into the views. An empty or null button label falls back to the
     * default text. An empty title hides the title view, and an empty message leaves the message
     * view's current text in place.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            tvMsg.setText(message);
        }

        if (!TextUtils.isEmpty(positive)) {
            btnPositive.setText(positive);
        } else {
            btnPositive.setText("确定");
        }

        if (!TextUtils.isEmpty(negative)) {
            btnNegative.setText(negative);
        } else {
            btnNegative.setText("取消");
        }

        // Single mode hides the negative button and stretches the positive one to full width.
        // Turning single mode off later shows the negative button again but does not restore the
        // positive button's width.
        if (isSingle) {
            btnNegative.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = btnPositive.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            btnPositive.setLayoutParams(layoutParams);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, because the first show triggers onCreate, and only then are the
        // views bound.
        refreshView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the field makes the next getInstance build a new dialog with default settings.
        commonDialog = null;
    }

    private void initView() {
        btnNegative = (Button) findViewById(ResourceUtils.getId(mContext, "btn_negative"));
        btnPositive = (Button) findViewById(ResourceUtils.getId(mContext, "btn_positive"));
        tvTitle = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_title"));
        tvMsg = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_message"));
    }


    /**
     * Neither callback dismisses the dialog, so the listener must call dismiss itself when the
     * choice should close it.
     */
    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Each setter stores its value and returns this for chaining; the value is applied at the next
     * onCreate or show, not immediately.
     */
    public CommonDialog setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }
}
