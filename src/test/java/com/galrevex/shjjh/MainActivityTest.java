/*
 * Robolectric tests that drive MainActivity from the game's side. Each test starts the server,
 * resets the SDK, and launches the shell. The engine's callFromGame makes the calls a game would,
 * and sentToGame collects what the shell sends back. The helpers build on one another: started
 * shows the game, login gets a session, and loggedIn completes the server check so the float menu
 * exists. Private SDK state is read by reflection, and teardown settles open requests and stops
 * timers so the next test starts clean.
 */
package com.galrevex.shjjh;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.privacy.PrivacyAgreementOverViewActivity;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.project.splash.SplashActivity;
import com.velvonex.sdk.mkt.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.next;
import static testsupport.TestSupport.text;
import static testsupport.TestSupport.waitFor;

/**
 * The game shell as the splash starts it, with the engine stand-in playing the game's side: each
 * call the game makes goes through the channel API to the SDK, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity shell;
    private EgretNativeAndroid engine;
    private List<Object> requests;

    @Before
    public void setUp() throws Exception {
        // The server is up before the SDK is reset, and the list of requests in flight is captured
        // now so teardown can settle them.
        TestSupport.startServer();
        TestSupport.resetSdk();
        requests = TestSupport.requestsInFlight();
    }

    @After
    public void tearDown() throws Exception {
        // Settling the requests keeps late callbacks from landing in the next test; stopping the
        // timers halts polling that a login started.
        TestSupport.settle(requests);
        TestSupport.stopTimers();
    }

    private void open(Intent intent) {
        // setup drives the shell through create, start and resume; the engine is read only after
        // that.
        shell = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        engine = EgretNativeAndroid.running();
    }

    /** Waits for the game view the init ends with; returns the URL it shows. */
    private String gameView() throws Exception {
        ViewGroup content = shell.findViewById(android.R.id.content);
        // The init is done once the engine's root frame is the first child of the content view.
        waitFor(() -> content.getChildCount() > 0 && content.getChildAt(0) == engine.getRootFrameLayout());
        // The game view's first child is a TextView holding the URL the game was loaded from.
        return ((TextView) engine.getRootFrameLayout().getChildAt(0)).getText().toString();
    }

    /** The shell started with the privacy prompt off and the phone state held, the game showing. */
    private void started() throws Exception {
        // The privacy prompt is turned off, and the phone-state permission is granted up front, so
        // storage is the only permission the shell asks for.
        SdkServer.params.addProperty("privacy_policy_switch", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(null);
        gameView();
    }

    private String waitForGame(String name) throws Exception {
        waitFor(() -> engine.sentToGame.containsKey(name));
        // The message is removed once read, so a second wait for the same name needs a new
        // message, as the logout test relies on.
        return engine.sentToGame.remove(name);
    }

    /** The game logs a stored account in; returns what the shell sent it. */
    private JSONObject login(String userName) throws Exception {
        // The account is saved in the shell beforehand, so nativeLogin can log in with no form.
        TestSupport.stored(shell, userName);
        engine.callFromGame("nativeLogin", "");
        return new JSONObject(waitForGame("nativeLoginSuccess"));
    }

    /** The game logs in and hands back what its server got for the session. */
    private void loggedIn(String userName) throws Exception {
        String session = login(userName).getString("session_id");
        // The session goes through the server's oauth check, and the answer comes back as the
        // game's login response; the float menu exists only after that.
        engine.callFromGame("onLoginRsp", SdkServer.oauth(session).toString());
        waitFor(() -> floatMenu() != null);
    }

    private static List<String> logged(String tag) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }

    private static FloatMenuManager floatMenu() throws Exception {
        // The manager is private and stays null until a login response passes its check.
        return (FloatMenuManager) field(AccountAction.getInstance(), "mFloatMenuManager");
    }

    /** A field of one of the SDK's actions, which nothing public shows. */
    private static Object field(Object action, String name) throws Exception {
        Field field = action.getClass().getDeclaredField(name);
        // setAccessible is needed because these fields are private.
        field.setAccessible(true);
        return field.get(action);
    }

    /** Whether the play-time timer or order polling runs, by the flag each keeps. */
    private static boolean running(Object action) throws Exception {
        // The same field name is read from whichever action is passed; both CertificationAction
        // and OrderAction are checked with it.
        return (boolean) field(action, "isPollingStarted");
    }

    @Test
    public void theSplashStartsTheShellWhichAsksPrivacyThenShowsTheGameFromTheServersUrl() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must hand over to MainActivity rather than open it some other way.
        Intent main = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        open(main);
        // Agreeing on the privacy page is what lets the init go on to load the game.
        next(PrivacyAgreementOverViewActivity.class).findViewById(R.id.jh_agree).performClick();
        assertEquals("https://game-host.example/index.html", gameView());
    }

    @Test
    public void theShellsPermissionRequestReportsWhatWasGranted() throws Exception {
        started();
        // The phone state is held, so only storage is asked for; cancelled (empty answers), that
        // counts as refused: partly granted.
        ShadowActivity.PermissionsRequest request = shadowOf(shell).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The log is cleared so only entries written while the result is handled are counted.
        ShadowLog.clear();
        shell.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(Arrays.asList("REQUEST_PERMISSION_BOTH_HAS1", "REQUEST_PERMISSION_BOTH_HAS1"), logged("MainActivity"));
    }

    @Test
    public void nativeLoginSendsTheSessionWithTheGameAndChannelIds() throws Exception {
        started();
        JSONObject login = login("player01");
        // The uid is empty at this stage; the player is known only through the session, which the
        // server's oauth resolves to the account's user id.
        assertEquals("", login.getString("uid"));
        assertEquals("1001", login.getString("game_id"));
        assertEquals("2001", login.getString("channel_id"));
        assertEquals("3001", login.getString("game_channel_id"));
        assertEquals(SdkServer.account("player01").userId,
                SdkServer.oauth(login.getString("session_id")).get("user_id").getAsString());
    }

    @Test
    public void onlyALoginResponseWithTheServersSessionStartsTheFloatMenu() throws Exception {
        started();
        String session = login("player02").getString("session_id");
        // An empty response has no server session, so it fails the second check and adds nothing
        // to the window.
        engine.callFromGame("onLoginRsp", "{}");
        assertTrue(logged("JHLOG").contains("onLoginResponse 二验失败"));
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        // The count is taken before the real response so the two views FloatWindow adds, the menu
        // row and the logo, can be seen arriving.
        int views = decor.getChildCount();
        engine.callFromGame("onLoginRsp", SdkServer.oauth(session).toString());
        waitFor(() -> decor.getChildCount() == views + 2);
    }

    @Test
    public void nativeZfOpensThePayPageWithTheGamesPriceAndProduct() throws Exception {
        started();
        loggedIn("player03");
        engine.callFromGame("nativeZF", "{\"goodsCount\":1,\"goodsName\":\"60 钻石\",\"price\":6,\"cpOrderId\":\"cp-7\","
                + "\"roleId\":\"r1\",\"roleName\":\"剑客\",\"serverId\":\"s1\",\"productId\":\"p1\","
                + "\"productName\":\"server 1\",\"callbackUrl\":\"https://game-host.example/notify\"}");
        PayActivity page = next(PayActivity.class);
        // A price of 6 is shown with two decimals and a yuan sign.
        assertEquals("¥6.00", text(page, R.id.tv_money));
        assertEquals("60 钻石", text(page, R.id.tv_product));
    }

    @Test
    public void uploadRoleDataGivesTheFloatMenuTheRole() throws Exception {
        started();
        loggedIn("player04");
        String role = "{\"dataType\":3,\"serverId\":\"s1\",\"serverName\":\"一区\","
                + "\"roleId\":\"r1\",\"roleName\":\"剑客\",\"roleLevel\":30,\"guildName\":\"\",\"roleVip\":2,"
                + "\"roleBalance\":\"%s\",\"combat\":\"9000\"}";
        // An empty balance skips the upload.
        engine.callFromGame("uploadRoleData", String.format(role, ""));
        // Idling runs any posted work, so the null below means the upload really was skipped and
        // is not just still pending.
        ShadowLooper.idleMainLooper();
        assertNull(floatMenu().getRoleInfo());
        engine.callFromGame("uploadRoleData", String.format(role, "100"));
        waitFor(() -> floatMenu().getRoleInfo() != null);
        // The role is renamed for the menu: roleVip becomes vip_level, the string combat becomes
        // the number power, and career_level, which the game never sent, is 0.
        assertEquals("{\"role_id\":\"r1\",\"role_name\":\"剑客\",\"server_id\":\"s1\",\"server_name\":\"一区\","
                + "\"role_level\":30,\"vip_level\":2,\"career_level\":0,\"power\":9000}", floatMenu().getRoleInfo().toString());
    }

    @Test
    public void aLogoutFromTheGameOrFromTheSdkSendsOnSdkLogout() throws Exception {
        started();
        // With certification on, the play-time timer runs and can be seen stopping at logout.
        SdkServer.params.addProperty("certification_register", true);
        loggedIn("player05");
        // Order polling has its timer once the params it asks for have come back.
        waitFor(() -> running(CertificationAction.getInstance()) && field(OrderAction.getInstance(), "mTimer") != null);
        // A password change in the float menu ends the session from the SDK's side, with its
        // play-time timer and order polling.
        floatMenu().getFloatMenuListener().onLogoutSuccess();
        assertEquals("", waitForGame("onSdkLogout"));
        assertFalse(running(CertificationAction.getInstance()) || running(OrderAction.getInstance()));
        engine.callFromGame("sdkLogout", "");
        // A logout from the game sends the same empty onSdkLogout as one from the SDK.
        assertEquals("", waitForGame("onSdkLogout"));
    }

    @Test
    public void backAsksAndOnlyAConfirmedExitEndsTheGame() throws Exception {
        started();
        shell.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        // The positive button keeps the game running; the dialog closes and the shell does not
        // finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.assertExits(() -> {
            // The negative button is the one that exits.
            confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        });
        assertTrue(shell.isFinishing());
    }
}
