/*
 * Notifies the manager that an opened float menu container has closed.
 */
package com.velvonex.plugin.login.floatmenu;

public interface OnItemMenuCloseListener {
    void onClosed();
}
