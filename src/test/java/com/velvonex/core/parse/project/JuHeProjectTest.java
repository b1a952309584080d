/*
 * Runs JuHeProject through init, login and pay on a Robolectric activity while SdkServer answers.
 * setUp turns the privacy policy switch off in the server params and grants READ_PHONE_STATE
 * before init, then waits for initSuccess. tearDown stops timers and clears the recording plugin.
 * The test logs in a stored account, returns the session through onLoginResponse and pays one
 * order. It then marks that order paid on the server and orders again to reach the already-paid
 * path.
 */
package com.velvonex.core.parse.project;

import android.Manifest;
import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.project.JuHeProject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project variant that checks the channel login with the server (oauth) and takes its orders
 * from the server before the channel pays, on the channel the Application loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class JuHeProjectTest {
    /**
     * Collects init, the login data and pay results in arrival order, so the test reads them by
     * index.
     */
    private final List<String> events = new ArrayList<>();
    private final Project project = new JuHeProject();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        project.initProject();
        SdkServer.params.addProperty("privacy_policy_switch", false);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        project.init(game, new InitListener() {
            @Override
            public void initSuccess() {
                events.add("init");
            }

            @Override
            public void initFail(int code, String msg) {
            }
        });
        TestSupport.waitFor(() -> events.contains("init"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopTimers();
        TestSupport.plugin(null);
    }

    @Test
    public void oauthHandsTheGameItsSessionAndTheServersOrderIsPaidOnce() throws Exception {
        TestSupport.RecordingPlugin plugin = TestSupport.plugin(new TestSupport.RecordingPlugin());
        TestSupport.stored(game, "player01");
        project.login(game, new LoginListener() {
            @Override
            public void onLoginSuccess(String data) {
                events.add(data);
            }

            @Override
            public void onLoginFail(int code, String msg) {
            }
        });
        // Two entries means init plus the login data: a JSON session with user_id and token,
        // handed back below the way the game would.
        TestSupport.waitFor(() -> events.size() == 2);
        JsonObject session = JsonParser.parseString(events.get(1)).getAsJsonObject();
        assertEquals(SdkServer.account("player01").userId, session.get("user_id").getAsString());
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(session.get("user_id").getAsString());
        userInfo.setAccessToken(session.get("token").getAsString());
        project.onLoginResponse(game, userInfo);

        PayListener payListener = new PayListener() {
            @Override
            public void paySuccess(String velvonexOrderId) {
                events.add("paid " + velvonexOrderId);
            }

            @Override
            public void payFail() {
                events.add("pay fail");
            }
        };
        Order first = TestSupport.order();
        // Sets the status the next PayTask call reports, before pay starts it.
        PayTask.setNextResultStatus("9000");
        project.pay(game, first, new Role(), payListener);
        TestSupport.buyOnPayPage();
        // pay rewrites the order's orderId to P plus its velvonexOrderId and keeps the order in
        // OrderDao as not yet arrived.
        assertEquals("P" + first.getVelvonexOrderId(), first.getOrderId());
        // The third event is "paid " followed by the order id. The substring(5) below strips those
        // five characters, the word and its space, to pass just the id to SdkServer.pay.
        TestSupport.waitFor(() -> events.size() == 3);
        assertEquals(first.getVelvonexOrderId(), OrderDao.getInstance(game).getNoArrivedOrder().get(0).getOrderId());

        // The channel's order paid settles the order its payment number belongs to: ordered
        // again, the server says so, and the plugins and the game hear of it.
        SdkServer.pay(events.get(2).substring(5));
        project.pay(game, TestSupport.order(), new Role(), payListener);
        TestSupport.waitFor(() -> events.size() == 4);
        // The plugin hears paid cp-1 exactly once, and the latest toast carries the given text.
        // The fourth event names the first order's getVelvonexOrderId rather than a new order.
        assertEquals(Collections.singletonList("paid cp-1"), plugin.events);
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        assertEquals("paid " + first.getVelvonexOrderId(), events.get(3));
        assertTrue(TestSupport.nothingStarted());
    }
}
