/*
 * An exit callback: the player either confirms the exit or cancels it.
 */
package com.velvonex.core.callback;

public interface ExitListener {

    void exitSuccess();

    void exitCancel();
}
