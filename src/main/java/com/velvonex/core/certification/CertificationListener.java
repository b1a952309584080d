/*
 * Callback for certification outcomes: certified, or logged out.
 */
package com.velvonex.core.certification;

public interface CertificationListener {

    void onCertified();

    void onLogout();
}
