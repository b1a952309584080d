package testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvonex.api.ChannelApi;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.User;
import com.velvonex.base.db.CycleGameTimeDao;
import com.velvonex.base.db.DBHelper;
import com.velvonex.base.db.DBManager;
import com.velvonex.base.db.EventDao;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.network.base.Requester;
import com.velvonex.base.plugin.Plugin;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.core.antiindulgence.AntiIndulgenceAction;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAction;
import com.velvonex.core.update.DownLoadManager;
import com.velvonex.core.update.UpdateAction;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.widget.DialogHelper;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindow;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.sdk.mkt.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import standin.server.SdkServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the Robolectric tests: the SDK's singletons outlive a test in the sandbox, the server
 * stand-in runs once per JVM, and replies arrive on the main looper, which a test idles.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears each class's static fields of its own type (its singleton). */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        // Only fields typed exactly as the class are cleared; a singleton held as a subclass or an
        // interface type is left. A static final field of that type would make set throw
        // IllegalAccessException even after setAccessible.
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static void clearStatic(Class<?> c, String name) throws Exception {
        // The field must be declared on c itself; an inherited one gives NoSuchFieldException.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Clears what the login plugin keeps between screens: its singletons and the progress dialog,
     * which is kept across pages, so one left by an earlier test is not this one's.
     */
    public static void resetLoginPlugin() throws Exception {
        clearStatic(DialogHelper.class, "sProgressDialog");
        resetSingletons(AccountAction.class, UserDao.class, FloatMenuDao.class, ToastUtil.class,
                AnalysisUtils.class, FloatWindow.class);
    }

    /**
     * Clears the core's singletons, with the login plugin's and the databases', for a run from a
     * new Application; the Application loads the channel and project again.
     */
    public static void resetSdk() throws Exception {
        resetLoginPlugin();
        // Class.forName throws ClassNotFoundException if this class is renamed or moved.
        resetSingletons(ChannelApi.class, InitManager.class, PrivacyAction.class, UpdateAction.class, DownLoadManager.class,
                CertificationAction.class, OrderAction.class, AntiIndulgenceAction.class,
                Class.forName("com.velvonex.core.antiindulgence.GameTimeHeartbeatTask"), CommonDialog.class,
                DBHelper.class, DBManager.class, OrderDao.class, EventDao.class, CycleGameTimeDao.class,
                VelvonexStatisticsUtil.class);
        // The preferences are opened once per process, and each test has a new app.
        clearStatic(SharedPreferencesHelper.class, "sharedPreferences");
    }

    /** The SDK's requests started and not yet reported back. */
    public static List<Object> requestsInFlight() throws Exception {
        // Called only for its side effect, ahead of reading the static mDispatcher; a null there
        // would make the next lines throw.
        Requester.getInstance();
        Field field = Requester.class.getDeclaredField("mDispatcher");
        field.setAccessible(true);
        Object dispatcher = field.get(null);
        Field running = dispatcher.getClass().getDeclaredField("runningAsyncCalls");
        running.setAccessible(true);
        // The copy is made under the dispatcher's monitor, so the caller holds a snapshot that
        // later starts and ends of calls do not change.
        synchronized (dispatcher) {
            return new ArrayList<>((Collection<?>) running.get(dispatcher));
        }
    }

    /**
     * Waits for the requests a test started (those in flight beyond the ones given) to report back:
     * a late answer would land in the next test and open the SDK's caches with this test's app.
     */
    public static void settle(List<Object> before) throws Exception {
        // Holds once every request now running was already running before, so requests started and
        // finished in between do not hold it up. waitFor idles the main looper, so their callbacks
        // run first.
        waitFor(() -> before.containsAll(requestsInFlight()));
    }

    /**
     * Stops the timers a login response starts: play time, order polling, the heartbeat and the
     * welcome tip's countdown.
     */
    public static void stopTimers() throws Exception {
        CertificationAction.getInstance().stopToCalculateGameTime();
        OrderAction.getInstance().stopPolling();
        AntiIndulgenceAction.getInstance().stopGameHeartBeatTask();
        stopCountdowns();
    }

    /**
     * Cancels the SDK's countdowns still running (the welcome tip's, the code buttons'): each tick
     * posts to this test's views, and a tick that lands while the next test's setup idles the main
     * looper, before Robolectric has an application, fails that test. Needs java.util opened.
     */
    public static void stopCountdowns() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by name because TimerThread is not public; reading its fields needs
            // java.util opened to reflection.
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Field queueField = thread.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(thread);
                // The queue's slots include nulls, hence the null check below.
                Field tasks = queue.getClass().getDeclaredField("queue");
                tasks.setAccessible(true);
                // Holds the queue's own monitor, so the timer thread does not take or reorder a
                // task during the scan.
                synchronized (queue) {
                    for (Object task : (Object[]) tasks.get(queue)) {
                        // Only the SDK's tasks, inner and anonymous classes included, are
                        // cancelled; a cancelled task stays in the queue and the timer drops it
                        // instead of running it.
                        if (task != null && task.getClass().getName().startsWith("com.velvonex.")) {
                            ((TimerTask) task).cancel();
                        }
                    }
                }
            }
        }
    }

    /** Runs a step that ends in System.exit, stopping the exit; fails if it does not exit. */
    public static void assertExits(Runnable step) {
        // Java 18 and later throw UnsupportedOperationException here unless the JVM runs with
        // java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other check, including the reset in finally; without it, the default
            // check would refuse many calls made while the step runs.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            step.run();
            fail("no exit");
        } catch (SecurityException expected) {
            // Only an exit with status 0 passes. The AssertionError from fail is not a
            // SecurityException, so it reaches the test.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Starts the server stand-in with a fresh state. */
    public static void startServer() throws Exception {
        // The server starts once per JVM; reset still clears what earlier tests left in it.
        StandInServer.start();
        SdkServer.reset();
    }

    /** Registers an account with the password "secret1" and returns it signed in. */
    public static User signedIn(Context context, String userName) throws Exception {
        Result<String> register = new Result<>();
        HttpHelper.accountRegister(context, userName, "secret1", register);
        // The register result's data is an authorize code, exchanged below as the game's server
        // would.
        return session(register.get().getData());
    }

    /** A registered account with the password "secret1", stored on the device as the last login. */
    public static User stored(Context context, String userName) throws Exception {
        User user = signedIn(context, userName);
        // The session gives only the id and token; the stored login also needs the name and
        // password.
        user.setUserName(userName);
        user.setPassword("secret1");
        user.setUserType(1);
        UserDao.getInstance(context).saveUser(user);
        return user;
    }

    /** The user with the id and token the game's server gets for an authorize code. */
    public static User session(String authorizeCode) {
        JsonObject session = SdkServer.oauth(authorizeCode);
        User user = new User();
        user.setUserId(session.get("user_id").getAsString());
        user.setAccessToken(session.get("token").getAsString());
        return user;
    }

    /** Whether no activity is waiting to start, passing over permission requests. */
    public static boolean nothingStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.peekNextStartedActivity();
        // Removes the permission requests it passes over, so a later nextStarted does not see them
        // either.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            app.getNextStartedActivity();
            next = app.peekNextStartedActivity();
        }
        return next == null;
    }

    /** The next activity started, waiting for one. */
    public static Intent nextStarted() throws Exception {
        waitFor(() -> !nothingStarted());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the last step started; it must be of the given class. */
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent intent = nextStarted();
        // The started intent must be explicit; an intent with no component throws
        // NullPointerException here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The views shown in the tree under the view, the view first. */
    public static List<View> shownViews(View view) {
        List<View> found = new ArrayList<>();
        // isShown is false when any ancestor is hidden, so a hidden group's children are visited
        // but not listed.
        if (view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shownViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * The id must belong to an EditText; a missing view throws NullPointerException and another
     * view type throws ClassCastException.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast the click ends with. */
    public static void clickForToast(Activity screen, int id, String toast) throws Exception {
        // Counted before the click, so an earlier toast cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Only the latest toast is compared; if the click shows two, the last one must match.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline: 20000 ms. A condition that already holds returns at once, without
        // idling the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs what background threads posted to the main looper; the sleep gives those
            // threads time to post.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The game's order for 60 diamonds at 6 yuan, as the game hands it to the SDK. */
    public static Order order() {
        Order order = new Order();
        order.setOrderId("cp-1");
        // In fen, as PayParam takes it: 600 fen is 6 yuan.
        order.setMoney(600);
        order.setProductId("p1");
        order.setProductName("60 钻石");
        order.setPayInfo("server 1");
        return order;
    }

    /** Opens the pay page the order started and, once its pay types are listed, buys. */
    public static void buyOnPayPage() throws Exception {
        PayActivity page = next(PayActivity.class);
        ListView payTypes = page.findViewById(R.id.lv_pay_type);
        // The list fills when the pay types arrive; waiting for a row keeps the buy click from
        // coming before any type is listed.
        waitFor(() -> payTypes.getChildCount() > 0);
        page.findViewById(R.id.btn_buy).performClick();
    }

    /** A plugin as plugin_config.json would load it: keeps what the SDK hands it. */
    public static class RecordingPlugin extends Plugin {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onPaySuccess(Context context, Order order) {
            events.add("paid " + order.getOrderId());
        }

        @Override
        public void onPayFail(Context context, Order order) {
            events.add("failed " + order.getOrderId());
        }

        @Override
        public void onExit(Context context) {
            events.add("exit");
        }
    }

    /** Puts a plugin beside the configured ones (none are shipped), or with null clears them. */
    @SuppressWarnings("unchecked")
    public static RecordingPlugin plugin(RecordingPlugin plugin) throws Exception {
        Field field = PluginManager.class.getDeclaredField("mPluginLists");
        field.setAccessible(true);
        Map<String, Plugin> plugins = (Map<String, Plugin>) field.get(null);
        // Clears the configured plugins as well, so only the recording one, or none, receives
        // calls.
        plugins.clear();
        if (plugin != null) {
            plugins.put("recording", plugin);
        }
        return plugin;
    }

    /** A callback that keeps each result and checks it came on the main thread. */
    public static class Result<T> implements HttpCallBack<T> {
        private final List<ResponseResult<T>> results = new ArrayList<>();

        @Override
        public void onFinished(ResponseResult<T> result) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(result);
        }

        /** Waits for the one result. */
        public ResponseResult<T> get() throws Exception {
            waitFor(() -> !results.isEmpty());
            // Idles once more after the first result, so a second result already posted is counted
            // and fails the size check.
            ShadowLooper.idleMainLooper();
            assertEquals(1, results.size());
            return results.get(0);
        }
    }
}
