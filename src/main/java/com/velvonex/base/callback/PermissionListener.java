/*
 * Callback for a permission request: onGranted on success, otherwise onDenied with the refused
 * permission names.
 */
package com.velvonex.base.callback;

import java.util.List;

public interface PermissionListener {
    /**
     * 通过授权回调
     */
    void onGranted();

    /**
     * 拒绝授权回调
     * @param deniedPermissionList 被拒绝授权的权限列表
     */
    void onDenied(List<String> deniedPermissionList);
}
