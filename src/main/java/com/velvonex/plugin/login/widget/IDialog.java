package com.velvonex.plugin.login.widget;

/**
 * 加载对话框
 */

public interface IDialog {
    /**
     * 开启加载对话框
     */
    public void showMyDialog();
    /**
     * 开启加载对话框
     * @param msgId
     */
    public void showMyDialog(int msgId);

    /**
     * 开启加载对话框
     * @param msg
     */
    public void showMyDialog(String msg);

    /**
     * 隐藏加载对话框
     */
    public void hideMyDialog();
}
