/*
 * A logout result callback that carries no data in either case.
 */
package com.velvonex.core.callback;

public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFail();
}
