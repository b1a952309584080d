/*
 * Checks that reportData uploads the saved events with the user id set by updateUserData, then
 * deletes only those events from EventDao. Two events are saved before the report and one after
 * it. Once a single row is left, it must be the later one, and SdkServer's first upload must hold
 * two clicks and user 10000.
 */
package com.velvonex.base.statistics;

import android.content.Context;

import com.velvonex.base.db.DBHelper;
import com.velvonex.base.db.DBManager;
import com.velvonex.base.db.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VelvonexStatisticsUtilTest {

    @Test
    public void anUploadDeletesOnlyTheEventsItSent() throws Exception {
        // The database and statistics singletons are reset first so the table starts with this
        // test's events only.
        TestSupport.resetSingletons(DBHelper.class, DBManager.class, EventDao.class, VelvonexStatisticsUtil.class);
        TestSupport.startServer();
        final Context context = RuntimeEnvironment.getApplication();
        VelvonexStatisticsUtil statistics = VelvonexStatisticsUtil.getInstance();
        statistics.saveEvent(context, "jhsdk_first_open");
        statistics.saveEvent(context, "jhsdk_first_login");
        statistics.updateUserData("10000");
        statistics.reportData(context);
        // Saved while the upload is on its way: it stays for the next report.
        statistics.saveEvent(context, "jhsdk_first_pay");
        TestSupport.waitFor(() -> EventDao.getInstance(context).queryEventData().size() == 1);

        List<EventBean> left = EventDao.getInstance(context).queryEventData();
        assertEquals("jhsdk_first_pay", left.get(0).getEventTag());
        assertEquals(2, SdkServer.uploads.get(0).getAsJsonArray("clicks").size());
        assertEquals("10000", SdkServer.uploads.get(0).getAsJsonObject("user").get("user_id").getAsString());
    }
}
