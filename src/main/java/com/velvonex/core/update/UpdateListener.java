/*
 * A callback with one method, called when an update finishes.
 */
package com.velvonex.core.update;

public interface UpdateListener {

    void updateFinish();
}
