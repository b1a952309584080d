package testsupport;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.widget.DialogHelper;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindow;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.SdkServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Shared by the Robolectric tests: the SDK's singletons outlive a test in the sandbox, the server
 * stand-in runs once per JVM, and replies arrive on the main looper, which a test idles.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears each class's static fields of its own type (its singleton). */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Clears what the login plugin keeps between screens: its singletons and the progress dialog,
     * which is kept across pages, so one left by an earlier test is not this one's.
     */
    public static void resetLoginPlugin() throws Exception {
        Field dialog = DialogHelper.class.getDeclaredField("sProgressDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        resetSingletons(AccountAction.class, UserDao.class, FloatMenuDao.class, ToastUtil.class,
                AnalysisUtils.class, FloatWindow.class);
    }

    /** Starts the server stand-in with a fresh state. */
    public static void startServer() throws Exception {
        StandInServer.start();
        SdkServer.reset();
    }

    /** Registers an account with the password "secret1" and returns it signed in. */
    public static User signedIn(Context context, String userName) throws Exception {
        Result<String> register = new Result<>();
        HttpHelper.accountRegister(context, userName, "secret1", register);
        return session(register.get().getData());
    }

    /** The user with the id and token the game's server gets for an authorize code. */
    public static User session(String authorizeCode) {
        JsonObject session = SdkServer.oauth(authorizeCode);
        User user = new User();
        user.setUserId(session.get("user_id").getAsString());
        user.setAccessToken(session.get("token").getAsString());
        return user;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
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
            ShadowLooper.idleMainLooper();
            assertEquals(1, results.size());
            return results.get(0);
        }
    }
}
