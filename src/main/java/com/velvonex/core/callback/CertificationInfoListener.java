/*
 * Callback that receives a result code together with certification details.
 */
package com.velvonex.core.callback;

import com.velvonex.core.bean.CertificationInfo;

public interface CertificationInfoListener {

    void onResult(int resultCode, CertificationInfo info);
}
