/*
 * Callback telling the caller the announcement step is over, shown or not.
 */
package com.velvonex.core.announcement;

public interface AnnouncementListener {
    void onAnnouncementClosed();
}
