/*
 * Callback pair through which a privacy decision reaches the caller.
 */
package com.velvonex.core.privacy;

/**
 * 描述: 隐私政策事件接口
 */
public interface PrivacyListener {

    void agree();

    void disagree();
}
