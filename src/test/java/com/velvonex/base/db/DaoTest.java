/*
 * Exercises the SQLite DAOs on the Robolectric application. OrderDao adds and retries orders until
 * they arrive, EventDao deletes events by id, and CycleGameTimeDao keeps play time per uid in
 * cycles that roll over once end_time passes. setUp resets the database singletons so each test's
 * DAOs belong to its own application. endCycle expires a cycle by writing end_time directly. The
 * last test checks that the database stays open while any caller still holds it.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.Order;
import com.velvonex.base.statistics.EventBean;
import com.velvonex.base.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The helper, the manager and the DAOs are process singletons; each test has a new app.
        TestSupport.resetSingletons(DBHelper.class, DBManager.class, OrderDao.class, EventDao.class, CycleGameTimeDao.class);
        context = RuntimeEnvironment.getApplication();
    }

    private static Order order(String id) {
        Order order = new Order();
        order.setVelvonexOrderId(id);
        order.setMoney(600);
        order.setPayType("unknown");
        order.setProductId("p1");
        order.setProductName("gems");
        order.setPayInfo("info");
        order.setProductCount(1);
        return order;
    }

    @Test
    public void ordersArePolledUntilArrivedOrRetriedFiveTimes() {
        OrderDao dao = OrderDao.getInstance(context);
        assertNotEquals(-1, dao.addOrder(order("A")));
        assertNotEquals(-1, dao.addOrder(order("B")));
        assertEquals("gems", dao.getOrder("B").getProductName());

        // With A marked arrived, only B is left waiting. Each updateOrderRetryTime returns B's new
        // retry count, so the four calls return 1, 2, 3 and 4.
        dao.setOrderArrived("A");
        for (int i = 1; i <= 4; i++) {
            assertEquals(i, dao.updateOrderRetryTime("B"));
        }
        List<Order> waiting = dao.getNoArrivedOrder();
        assertEquals(1, waiting.size());
        // The id set with setVelvonexOrderId comes back through getOrderId on rows the DAO reads.
        assertEquals("B", waiting.get(0).getOrderId());
        assertEquals(4, waiting.get(0).getRetryTime());

        // B is still listed at a retry count of 4 but drops out at 5, and an id with no row gets 0
        // instead of a count.
        assertEquals(5, dao.updateOrderRetryTime("B"));
        assertTrue(dao.getNoArrivedOrder().isEmpty());
        assertEquals(0, dao.updateOrderRetryTime("unknown order"));
    }

    @Test
    public void eventsAreDeletedUpToTheLastUploadedId() {
        EventDao dao = EventDao.getInstance(context);
        for (String tag : new String[]{"a", "b", "c"}) {
            EventBean event = new EventBean();
            event.setEventTag(tag);
            event.setClickTime("1");
            dao.add(event);
        }
        List<EventBean> events = dao.queryEventData();
        assertEquals(3, events.size());

        // deleteAll removes rows up to and including the given id, so deleting through the second
        // event's id leaves only c. Passing 0 then also removes c, so 0 clears whatever is left.
        dao.deleteAll(events.get(1).getId());
        events = dao.queryEventData();
        assertEquals(1, events.size());
        assertEquals("c", events.get(0).getEventTag());

        dao.deleteAll(0);
        assertTrue(dao.queryEventData().isEmpty());
    }

    @Test
    public void playTimeStartsAgainAfterTheFifteenDayCycle() {
        CycleGameTimeDao dao = CycleGameTimeDao.getInstance(context);
        // A uid with no row yet reads as -1.
        assertEquals(-1, dao.queryCycleGameTime("u1"));
        assertNotEquals(-1, dao.addCycleGameTime("u1"));
        dao.updateCycleGameTime("u1", 120);
        assertEquals(120, dao.queryCycleGameTime("u1"));
        assertFalse(dao.isNextCycleGameTime("u1"));

        endCycle("u1");
        // The next cycle is written while the query's cursor is still open.
        assertEquals(0, dao.queryCycleGameTime("u1"));
        // The query that rolled the cycle already took the new-cycle flag, so this stays false.
        // After the next expiry it reports true once and false on the following call.
        assertFalse(dao.isNextCycleGameTime("u1"));
        endCycle("u1");
        assertTrue(dao.isNextCycleGameTime("u1"));
        assertFalse(dao.isNextCycleGameTime("u1"));
    }

    /**
     * Sets end_time to one second before now so the next read sees the cycle as over;
     * closeDatabase balances this getWritableDatabase.
     */
    private void endCycle(String uid) {
        DBManager manager = DBManager.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("end_time", TimeUtil.unixTime() - 1);
        manager.getWritableDatabase().update(DBHelper.GAME_CYCLE_TIME_TABLE, values, "uid=?", new String[]{uid});
        manager.closeDatabase();
    }

    @Test
    public void oneThreadClosingDoesNotCloseTheDatabaseUnderAnother() throws Exception {
        DBManager manager = DBManager.getInstance(context);
        SQLiteDatabase held = manager.getReadableDatabase();
        final EventDao dao = EventDao.getInstance(context);
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 10; i++) {
                        EventBean event = new EventBean();
                        event.setEventTag("t");
                        event.setClickTime("1");
                        dao.add(event);
                        dao.queryEventData();
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Four threads closing their own opens left the test's handle open, and the single
        // closeDatabase matching it then closes it. All 4 × 10 = 40 adds were kept.
        assertTrue(held.isOpen());
        manager.closeDatabase();
        assertFalse(held.isOpen());
        assertEquals(40, dao.queryEventData().size());
    }
}
