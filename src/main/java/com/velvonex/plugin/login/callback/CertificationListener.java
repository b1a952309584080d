/*
 * Callback that receives an age range and an fcm flag.
 */
package com.velvonex.plugin.login.callback;

public interface CertificationListener {
    void getCertificationInfo(int ageRange, boolean fcm);
}
