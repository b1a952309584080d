/*
 * Fetches an announcement over HTTP and, if one comes back, opens AnnouncementActivity with its
 * title and content. If none comes back, it tells the caller at once that the announcement is
 * closed. The listener is kept in a static field so the screen can notify it later, when the user
 * closes it.
 */
package com.velvonex.core.announcement;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.Announcement;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;

public class AnnouncementAction {

    /**
     * Replaced on every getAnnouncement call, so only the latest caller is notified.
     */
    private static AnnouncementListener mAnnouncementListener;

    static AnnouncementListener getAnnouncementListener() {
        return mAnnouncementListener;
    }

    public static void getAnnouncement(final Context context, AnnouncementListener announcementListener) {
        mAnnouncementListener = announcementListener;
        HttpHelper.getAnnouncement(context, new HttpCallBack<Announcement>() {
            @Override
            public void onFinished(ResponseResult<Announcement> result) {
                Announcement announcement = result.getData();

                if (announcement != null) {
                    Intent intent = new Intent();
                    intent.putExtra(AnnouncementActivity.TITLE, announcement.getTitle());
                    intent.putExtra(AnnouncementActivity.CONTENT, announcement.getContent());
                    intent.setClass(context, AnnouncementActivity.class);
                    context.startActivity(intent);
                } else {
                    // With no announcement there is nothing to show, so the caller carries on as
                    // if one had been shown and closed.
                    mAnnouncementListener.onAnnouncementClosed();
                }
            }
        });
    }
}
