package com.velvonex.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.announcement.AnnouncementAction;
import com.velvonex.core.announcement.AnnouncementActivity;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationActivity;
import com.velvonex.core.certification.NoCertificationLimitTipActivity;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAgreementDetailActivity;
import com.velvonex.core.privacy.PrivacyAgreementOverViewActivity;
import com.velvonex.core.privacy.PrivacyAgreementWarningActivity;
import com.velvonex.core.update.ForceUpdateProcessActivity;
import com.velvonex.core.update.ForceUpdateTipActivity;
import com.velvonex.core.update.InstallTipActivity;
import com.velvonex.core.update.SoftUpdateTipActivity;
import com.velvonex.sdk.mkt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.clickForToast;
import static testsupport.TestSupport.next;
import static testsupport.TestSupport.text;
import static testsupport.TestSupport.type;

/**
 * The core SDK as the game reaches it: the manifest's Application has loaded the channel and the
 * project, and each call goes through ChannelApi on the game's activity, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelApiTest {
    /**
     * Tests assert both on the order of entries and on the newest one; clearing it between steps
     * makes a later wait see only what came after.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Success records "init" and failure "init fail <code>", so waitForEvent("init") returns on
     * either outcome because both start with that prefix.
     */
    private final InitListener initListener = new InitListener() {
        @Override
        public void initSuccess() {
            events.add("init");
        }

        @Override
        public void initFail(int code, String msg) {
            events.add("init fail " + code);
        }
    };
    /**
     * The data is appended after the 6-character "login " prefix, so substring(6) on the event
     * gives it back unchanged.
     */
    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess(String data) {
            events.add("login " + data);
        }

        @Override
        public void onLoginFail(int code, String msg) {
            events.add("login fail " + code);
        }
    };
    /**
     * Registered in startInit, so a logout the SDK starts on its own, such as from the
     * certification tip, is recorded here as well.
     */
    private final LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            events.add("logout");
        }

        @Override
        public void onLogoutFail() {
            events.add("logout fail");
        }
    };
    /**
     * The order id follows the 5-character "paid " prefix, which paid() strips with substring(5).
     */
    private final PayListener payListener = new PayListener() {
        @Override
        public void paySuccess(String velvonexOrderId) {
            events.add("paid " + velvonexOrderId);
        }

        @Override
        public void payFail() {
            events.add("pay fail");
        }
    };
    /**
     * Both outcomes begin with "exit", so waitForEvent("exit") returns on a cancel too; the exit
     * test tells the two apart by comparing the whole string.
     */
    private final ExitListener exitListener = new ExitListener() {
        @Override
        public void exitSuccess() {
            events.add("exit");
        }

        @Override
        public void exitCancel() {
            events.add("exit cancel");
        }
    };
    private ChannelApi api;
    private Activity game;
    /**
     * Handle from TestSupport, taken in setUp and given back to settle in tearDown and mid-test,
     * so no request is still pending when the next step or test begins.
     */
    private List<Object> requests;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSdk();
        requests = TestSupport.requestsInFlight();
        api = ChannelApi.getInstance();
        // A bare Activity stands in for the game's screen; SDK pages are started from it and
        // dialogs and views are attached to its window.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle(requests);
        TestSupport.stopTimers();
        TestSupport.plugin(null);
    }

    /**
     * Returns the whole newest entry, not just the prefix: if the last entry is "login abc",
     * waitForEvent("login ") returns "login abc". An earlier matching entry does not end the wait
     * once a newer one follows it.
     */
    private String waitForEvent(String prefix) throws Exception {
        TestSupport.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith(prefix));
        return events.get(events.size() - 1);
    }

    /** Init with the privacy prompt switched off and the phone-state permission held. */
    private void startInit() {
        // With the switch off, init skips the privacy overview page, and with the permission held
        // it makes no permission request, so it can run straight to initSuccess.
        SdkServer.params.addProperty("privacy_policy_switch", false);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        api.init(game, initListener);
        api.setLogoutListener(logoutListener);
    }

    private void initialized() throws Exception {
        // Blocks until an entry starting with "init" is recorded, so every later SDK call finds
        // the SDK initialized.
        startInit();
        waitForEvent("init");
    }

    /** Logs a stored account in, then returns its session as the game's server gets it. */
    private UserInfo loggedIn(String userName) throws Exception {
        // Storing the account first lets login finish with no form to fill in, which is why the
        // test only has to wait for the login event.
        TestSupport.stored(game, userName);
        api.login(game, loginListener);
        // Drops "login " and has TestSupport turn the remaining login data into the session the
        // server issued.
        User session = TestSupport.session(waitForEvent("login ").substring(6));
        // Only the user id and access token are copied, and that is all onLoginResponse receives
        // from these tests.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(session.getUserId());
        userInfo.setAccessToken(session.getAccessToken());
        return userInfo;
    }

    private static JsonObject json(String... keyValues) {
        JsonObject json = new JsonObject();
        // Reads the arguments in pairs, so json("title", "A", "toast", "B") gives
        // {"title":"A","toast":"B"}; an odd count throws ArrayIndexOutOfBoundsException at
        // keyValues[i + 1]. Every value is stored as a string, so number or boolean fields are
        // added afterwards with addProperty.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    private static JsonObject update(boolean force) {
        JsonObject update = json("update_package_url", "https://sdk-server.example/shjjh.apk",
                "update_package_size", "35M");
        // Added as a boolean; true leads init to ForceUpdateTipActivity and false to
        // SoftUpdateTipActivity in the tests below.
        update.addProperty("is_force_update", force);
        return update;
    }

    /** Pays through the pay page with the billing stand-in answering paid; returns the order no. */
    private String paid() throws Exception {
        PayTask.setNextResultStatus("9000");
        api.pay(game, TestSupport.order(), new Role(), payListener);
        TestSupport.buyOnPayPage();
        return waitForEvent("paid ").substring(5);
    }

    /** Waits, letting the clock run, for the SDK's tip dialog; returns it. */
    private static Dialog commonDialog(String title) throws Exception {
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper 500 ms forward, so delayed dialogs appear without
            // real waiting; the loop ends once the newest dialog is a CommonDialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() instanceof CommonDialog;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the title so a different CommonDialog left from an earlier step can't pass as the
        // one expected.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        return dialog;
    }

    @Test
    public void initAsksPrivacyThenPhoneStateThenActivatesAndChecksForUpdates() throws Exception {
        // Neither the privacy switch nor the permission is set up, so both the privacy overview
        // page and the permission request appear.
        api.init(game, initListener);
        PrivacyAgreementOverViewActivity overview = next(PrivacyAgreementOverViewActivity.class);
        overview.findViewById(R.id.jh_agree).performClick();
        assertTrue(overview.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Nothing is recorded while the permission request is unanswered; init waits for
        // onRequestPermissionsResult.
        assertTrue(events.isEmpty());
        // Refused, init goes on all the same, as the game shell hands the answer on.
        api.onRequestPermissionsResult(game, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForEvent("init");
        // The server counts device activations, so exactly one activation follows the first
        // completed init.
        TestSupport.waitFor(() -> SdkServer.activatedDevices == 1);
        assertTrue(InitManager.getInstance().getInitState());

        // Agreed once, the next start asks no more.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        events.clear();
        api.init(game, initListener);
        waitForEvent("init");
        // Consent is stored and the permission held, so the second init opens no page at all.
        assertTrue(TestSupport.nothingStarted());
    }

    @Test
    public void privacyPagesLeadToEachOtherAndDisagreeEndsTheGame() throws Exception {
        // Offline, the start goes on to the next step without storing a consent.
        SdkServer.down = true;
        api.init(game, initListener);
        // With the server down, init still reaches the permission request, which shows it went
        // past the privacy step.
        TestSupport.waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertFalse(SharedPreferencesHelper.getBoolean(game, "IS_PRIVACY_AGREED"));
        // Pending offline requests are settled before the server comes back, so none of them gets
        // a live answer.
        TestSupport.settle(requests);
        SdkServer.down = false;

        api.init(game, initListener);
        // The pages chain: overview to detail, detail's close back to overview, overview's close
        // to warning, warning to detail and back to warning, then disagree.
        next(PrivacyAgreementOverViewActivity.class).findViewById(R.id.jh_privacy_agreement_detail).performClick();
        PrivacyAgreementDetailActivity detail = next(PrivacyAgreementDetailActivity.class);
        assertEquals("https://sdk-server.example/index.html#/secret_agree?hasLogo=true",
                shadowOf((WebView) detail.findViewById(R.id.jh_privacy_agreement_detail)).getLastLoadedUrl());
        detail.findViewById(R.id.jh_close).performClick();
        next(PrivacyAgreementOverViewActivity.class).findViewById(R.id.jh_close).performClick();
        next(PrivacyAgreementWarningActivity.class).findViewById(R.id.jh_privacy_agreement_detail).performClick();
        next(PrivacyAgreementDetailActivity.class).findViewById(R.id.jh_close).performClick();
        PrivacyAgreementWarningActivity warning = next(PrivacyAgreementWarningActivity.class);
        // Disagreeing ends the app: the test expects an exit, the game activity finishing, no init
        // event and no stored consent.
        TestSupport.assertExits(() -> warning.findViewById(R.id.jh_disagree).performClick());
        assertTrue(game.isFinishing());
        assertTrue(events.isEmpty());
        assertFalse(SharedPreferencesHelper.getBoolean(game, "IS_PRIVACY_AGREED"));
    }

    @Test
    public void aForcedUpdateDownloadsThenOffersTheInstallInsteadOfPlaying() throws Exception {
        // Public folders lie under the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // startInit skips the privacy and permission steps, so the forced-update tip is the first
        // page.
        SdkServer.update = update(true);
        startInit();
        ForceUpdateTipActivity tip = next(ForceUpdateTipActivity.class);
        assertEquals("35M", text(tip, R.id.jh_package_size));
        tip.findViewById(R.id.jh_confirm).performClick();
        assertTrue(tip.isFinishing());
        Intent progress = TestSupport.nextStarted();
        assertEquals(ForceUpdateProcessActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("35M", progress.getStringExtra(ForceUpdateProcessActivity.PACKAGE_SIZE));
        // The download id is kept in preferences under UPDATE_DOWNLOAD_ID; it is used to find the
        // request in the shadow DownloadManager.
        long download = SharedPreferencesHelper.getLong(game, "UPDATE_DOWNLOAD_ID");
        DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(download);
        assertEquals("https://sdk-server.example/shjjh.apk", shadowOf(request).getUri().toString());

        // Once downloaded, the next start offers the install, which ends the old version.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apkFile = new File(shadowOf(request).getDestination().getPath());
        apkFile.getParentFile().mkdirs();
        assertTrue(apkFile.getPath(), apkFile.createNewFile());
        api.init(game, initListener);
        InstallTipActivity install = next(InstallTipActivity.class);
        // The write permission is granted before the confirm click, so the install goes ahead
        // without a permission request.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.assertExits(() -> install.findViewById(R.id.jh_confirm).performClick());
        Intent apk = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        // The package is handed over through the FileProvider authority and the download path
        // rather than as a file path.
        assertEquals("content://com.galrevex.shjjh.velvonex.fileprovider/download/" + apkFile.getName(), apk.getDataString());
        assertTrue(game.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aSoftUpdateLetsThePlayerOnAndCanBeSilenced() throws Exception {
        SdkServer.update = update(false);
        startInit();
        SoftUpdateTipActivity tip = next(SoftUpdateTipActivity.class);
        assertTrue(text(tip, R.id.tv_update_tips).contains("35M"));
        // The no-notice button finishes the tip and lets init succeed; the second init then opens
        // nothing.
        tip.findViewById(R.id.tv_no_notice).performClick();
        waitForEvent("init");
        assertTrue(tip.isFinishing());

        events.clear();
        api.init(game, initListener);
        waitForEvent("init");
        assertTrue(TestSupport.nothingStarted());
    }

    @Test
    public void theAnnouncementShowsBeforeLoginAndClosingItLogsIn() throws Exception {
        initialized();
        TestSupport.stored(game, "player01");
        // With an announcement on the server, login shows it first, and login completes only after
        // the page is closed.
        SdkServer.announcement = json("title", "停服维护", "content", "今晚 2 点停服维护");
        api.login(game, loginListener);
        AnnouncementActivity notice = next(AnnouncementActivity.class);
        assertEquals("停服维护", text(notice, R.id.jh_announcement_title));
        assertEquals("今晚 2 点停服维护", text(notice, R.id.jh_announcement_content));
        assertEquals(Collections.singletonList("init"), events);
        notice.findViewById(R.id.jh_close).performClick();
        String code = waitForEvent("login ").substring(6);
        // The login data is a code that the server's oauth lookup maps back to the stored
        // account's user id.
        assertEquals(SdkServer.account("player01").userId, SdkServer.oauth(code).get("user_id").getAsString());

        // Restored in a new process, the screen has no listener: closing it only closes it.
        TestSupport.clearStatic(AnnouncementAction.class, "mAnnouncementListener");
        AnnouncementActivity restored = Robolectric.buildActivity(AnnouncementActivity.class, notice.getIntent()).setup().get();
        restored.findViewById(R.id.jh_close).performClick();
        assertTrue(restored.isFinishing());
    }

    @Test
    public void theLoginResponseShowsTheFloatBallAndStartsTheHeartbeatUntilLogout() throws Exception {
        initialized();
        JsonObject tip = json("title", "健康游戏提示", "toast", "您今日已游戏较长时间");
        // Status is added as a number; json() would store it as a string.
        tip.addProperty("status", 2);
        SdkServer.antiIndulgence = tip;
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The child count before login lets the test see the two views added to the game's window
        // and check that logout removes them.
        int views = decor.getChildCount();
        api.onLoginResponse(game, loggedIn("player02"));
        TestSupport.waitFor(() -> decor.getChildCount() == views + 2);
        commonDialog("健康游戏提示");

        api.logout(game, logoutListener);
        waitForEvent("logout");
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void theHeartbeatEndsTheGameWhenTheServerSaysTimeIsUp() throws Exception {
        initialized();
        JsonObject tip = json("title", "防沉迷提示", "toast", "今日游戏时间已用完");
        // Status 3 leads to the exit dialog, and its positive button ends the app.
        tip.addProperty("status", 3);
        SdkServer.antiIndulgence = tip;
        api.onLoginResponse(game, loggedIn("player06"));
        // The exit dialog comes 2.6 s after the server's answer.
        Dialog exit = commonDialog("防沉迷提示");
        TestSupport.assertExits(() -> exit.findViewById(R.id.btn_positive).performClick());
    }

    @Test
    public void anUncertifiedPlayerIsStoppedByTheLimitTipAndCertifiesOnTheForm() throws Exception {
        // Both switches are set before init so the init answer carries them; under forced
        // certification the limit tip hides its continue button.
        SdkServer.params.addProperty("certification_register", true);
        SdkServer.params.addProperty("force_certification", true);
        initialized();
        api.onLoginResponse(game, loggedIn("player03"));
        NoCertificationLimitTipActivity tip = next(NoCertificationLimitTipActivity.class);
        assertEquals(View.INVISIBLE, tip.findViewById(R.id.jh_continue_game).getVisibility());
        tip.findViewById(R.id.jh_confirm).performClick();
        CertificationActivity form = next(CertificationActivity.class);
        // Three tries: empty fields, an id number of 10 digits, then one of 18 digits; only the
        // last passes and the server marks the account certified.
        clickForToast(form, R.id.jh_confirm, "请输入完整的认证信息");
        type(form, R.id.jh_edit_name, "张三");
        type(form, R.id.jh_edit_id_card_number, "1101011990");
        clickForToast(form, R.id.jh_confirm, "请输入正确的姓名和身份证号");
        type(form, R.id.jh_edit_id_card_number, "110101199001011234");
        clickForToast(form, R.id.jh_confirm, "实名成功");
        assertTrue(form.isFinishing());
        assertTrue(SdkServer.account("player03").certified);
    }

    @Test
    public void payWaitsForCertificationThenTheAntiIndulgenceLimit() throws Exception {
        SdkServer.params.addProperty("force_certification", true);
        initialized();
        api.onLoginResponse(game, loggedIn("player04"));
        api.pay(game, TestSupport.order(), new Role(), payListener);
        NoCertificationLimitTipActivity tip = next(NoCertificationLimitTipActivity.class);
        // The pay path opens the limit tip with LIMIT_TYPE 2; the default of 0 would show the
        // extra was missing.
        assertEquals(2, tip.getIntent().getIntExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, 0));

        SdkServer.account("player04").certified = true;
        // Once certified, the pay-limit answer stops the pay with a dialog; clearing it lets the
        // next pay through.
        SdkServer.payLimit = json("title", "充值限制", "toast", "未满 16 周岁的用户单次充值不得超过 50 元");
        api.pay(game, TestSupport.order(), new Role(), payListener);
        commonDialog("充值限制");

        SdkServer.payLimit = null;
        String orderNo = paid();
        // A paid order is recorded locally as not yet arrived, with the order number the pay event
        // gave.
        assertEquals(orderNo, OrderDao.getInstance(game).getNoArrivedOrder().get(0).getOrderId());

        // With the session gone, the certification check fails and the pay goes on to fail too.
        SdkServer.account("player04").token = "expired";
        api.pay(game, TestSupport.order(), new Role(), payListener);
        waitForEvent("pay fail");

        // The tip's logout ends the session through the listener the game set.
        tip.findViewById(R.id.jh_logout).performClick();
        waitForEvent("logout");
    }

    @Test
    public void orderPollingHandsAPaidOrderToThePlugins() throws Exception {
        TestSupport.RecordingPlugin plugin = TestSupport.plugin(new TestSupport.RecordingPlugin());
        // An order span of 1 is set before init so the init answer carries it.
        SdkServer.params.addProperty("order_span", 1);
        initialized();
        UserInfo player = loggedIn("player05");
        // A login response while offline gets no polling, the next one does.
        SdkServer.down = true;
        // Requests from the offline response are settled before the server returns, so only the
        // second response sets up polling.
        api.onLoginResponse(game, player);
        TestSupport.settle(requests);
        SdkServer.down = false;
        api.onLoginResponse(game, player);
        String orderNo = paid();
        assertTrue(plugin.events.isEmpty());
        // Only when the server marks the order paid does polling hand it to the plugin, which
        // stays empty until then.
        SdkServer.pay(orderNo);
        TestSupport.waitFor(() -> !plugin.events.isEmpty());
        assertEquals(Collections.singletonList("paid " + orderNo), plugin.events);
    }

    @Test
    public void exitAsksAndOnlyAConfirmedExitReachesThePlugins() throws Exception {
        TestSupport.RecordingPlugin plugin = TestSupport.plugin(new TestSupport.RecordingPlugin());
        initialized();
        api.exit(game, exitListener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        // In this dialog the positive button cancels and the negative one exits; the plugin hears
        // only the confirmed exit.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("exit cancel", waitForEvent("exit"));
        assertTrue(plugin.events.isEmpty());
        api.exit(game, exitListener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Three entries are expected, init, the cancel and the exit, in that order.
        TestSupport.waitFor(() -> events.size() == 3);
        assertEquals(Arrays.asList("init", "exit cancel", "exit"), events);
        assertEquals(Collections.singletonList("exit"), plugin.events);
    }
}
