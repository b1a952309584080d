package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * @description Toast消息提示类
 */
public class ToastUtil {

    /**
     * Toast
     */
    private static Toast mToast;

    /**
     * Process-wide singleton. It keeps one Toast so that a new message replaces the one on screen
     * rather than stacking up.
     */
    private static ToastUtil mToastUtils;

    /**
     * Overwritten on every getInstance call. hideKeyboard closes the keyboard only when it is an
     * Activity.
     */
    private static Context mContext;

    /**
     * 私有化构造器
     *
     * @param context
     */
    private ToastUtil(Context context) {
        if (mToast == null) {
            // The application context keeps the long-lived Toast from holding on to an Activity.
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        }
    }

    public static ToastUtil getInstance(Context context) {
        mContext = context;
        if (mToastUtils == null) {
            mToastUtils = new ToastUtil(context.getApplicationContext());
        }
        return mToastUtils;
    }

    /**
     * 弹出短时间提示消息
     *
     * @param string
     */
    public void showShortToast(String string) {
        if (mToast != null) {
            // Closes the soft keyboard before showing the text when the last Context passed to
            // getInstance is an Activity.
            hideKeyboard();
            mToast.setText(string);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * 弹出长时间提示消息
     *
     * @param string
     */
    public void showLongToast(String string) {
        if (mToast != null) {
            hideKeyboard();
            mToast.setText(string);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mContext instanceof Activity) {
            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }
}
