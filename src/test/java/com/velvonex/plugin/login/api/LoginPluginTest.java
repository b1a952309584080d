/*
 * Drives LoginPlugin the way a game would: login on a Robolectric activity opens the plugin's
 * screens. Each test types into fields and clicks buttons on the activity that next hands it,
 * while SdkServer answers. The listener collects each login's data in codes and counts
 * registrations, failed registrations and logouts; tests turn a code back into a user id with
 * SdkServer.oauth. Helpers tick the agreement box, wait for exactly one login, read the welcome
 * dialog, and reach the account login page by logging out and in. setUp needs init to succeed
 * before it returns.
 */
package com.velvonex.plugin.login.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.AccountRegisterActivity;
import com.velvonex.plugin.login.ui.ForgetPasswordStepOneActivity;
import com.velvonex.plugin.login.ui.ForgetPasswordStepTwoActivity;
import com.velvonex.plugin.login.ui.LoginFailTipActivity;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.ui.ProtocolActivity;
import com.velvonex.plugin.pay.ui.ContactServiceActivity;
import com.velvonex.sdk.mkt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.clickForToast;
import static testsupport.TestSupport.next;
import static testsupport.TestSupport.text;
import static testsupport.TestSupport.type;

/**
 * The login plugin as the SDK runs it: init on the game's activity, login, and each screen it
 * opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
    /**
     * Login data in arrival order; loggedIn insists on exactly one entry.
     */
    private final List<String> codes = new ArrayList<>();
    private int registers;
    private int registerFails;
    private int logouts;
    /**
     * onLoginFail and onLogoutFail are empty, so failures show only as missing codes or counts
     * that the tests check.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginSuccess(String accountInfo) {
            codes.add(accountInfo);
        }

        @Override
        public void onLoginFail(int code, String msg) {
        }

        @Override
        public void onRegisterSuccess() {
            registers++;
        }

        @Override
        public void onRegisterFail() {
            registerFails++;
        }
    };
    private final LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            logouts++;
        }

        @Override
        public void onLogoutFail() {
        }
    };
    /**
     * getInstance gives the plugin object every test uses; setUp calls
     * TestSupport.resetLoginPlugin before each init.
     */
    private final LoginPlugin plugin = LoginPlugin.getInstance();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetLoginPlugin();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] ready = new boolean[1];
        plugin.init(game, new InitListener() {
            @Override
            public void initSuccess() {
                ready[0] = true;
            }

            @Override
            public void initFail(int status, String msg) {
            }
        });
        // ready is read right after init returns, so initSuccess has to be called synchronously
        // for setUp to pass.
        assertTrue(ready[0]);
        plugin.setLogoutListener(logoutListener);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopCountdowns();
    }

    /**
     * Register and enter game refuse to act until this box is ticked, as the register test's first
     * click shows.
     */
    private static void agree(Activity screen) {
        ((CheckBox) screen.findViewById(R.id.jh_protocol_checkbox)).setChecked(true);
    }

    /**
     * Waits for the first login data, then fails if more than one arrived, which catches a doubled
     * callback.
     */
    private void loggedIn() throws Exception {
        TestSupport.waitFor(() -> !codes.isEmpty());
        assertEquals(1, codes.size());
    }

    /** The welcome tip's text, and whether it offers to switch account. */
    private static String welcome() {
        // The switch-account label is added only when that button is visible, so one string
        // comparison checks both the text and the button.
        Dialog tip = ShadowDialog.getLatestDialog();
        String text = ((TextView) tip.findViewById(R.id.jh_account_welcome)).getText().toString();
        return tip.findViewById(R.id.jh_switch_account).getVisibility() == View.VISIBLE ? text + " 切换账号" : text;
    }

    /** After a logout, login opens the login page of the stored user's type. */
    private AccountLoginActivity switchToAccountLogin() throws Exception {
        // With a stored user, logging out first keeps login from signing in again automatically,
        // so the account page opens instead.
        plugin.logout(game, logoutListener);
        plugin.login(game, listener);
        return next(AccountLoginActivity.class);
    }

    @Test
    public void firstLoginShowsTheChoicePageAndQuickGameRegistersSavesThePictureAndLogsIn() throws Exception {
        // With no stored user, login opens the choice page, and quick game registers, logs in and
        // finishes that page. userName is recovered by stripping the welcome suffix from the
        // dialog text. Exactly one non-empty picture must then be in the folder listed.
        plugin.login(game, listener);
        LoginIndexActivity index = next(LoginIndexActivity.class);
        index.findViewById(R.id.jh_quick_game).performClick();
        loggedIn();
        assertEquals(1, registers);
        String userName = welcome().replace("，欢迎进入游戏", "");
        assertEquals(SdkServer.account(userName).userId, SdkServer.oauth(codes.get(0)).get("user_id").getAsString());
        assertTrue(index.isFinishing());
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "velvonex").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    @Test
    public void theAccountImageRegistersANamedAccountAndLogsItIn() throws Exception {
        // taken01 already exists on the server. The first click only asks for agreement, and the
        // second gets the taken-name toast and one onRegisterFail. A new name then registers, logs
        // in and finishes the page.
        TestSupport.signedIn(game, "taken01");
        plugin.login(game, listener);
        next(LoginIndexActivity.class).findViewById(R.id.jh_account_login).performClick();
        AccountRegisterActivity page = next(AccountRegisterActivity.class);
        type(page, R.id.jh_edit_account, "taken01");
        type(page, R.id.jh_edit_password, "secret2");
        clickForToast(page, R.id.jh_register, "请先同意用户协议哦");
        agree(page);
        clickForToast(page, R.id.jh_register, "该账号已被注册");
        assertEquals(1, registerFails);
        type(page, R.id.jh_edit_account, "player01");
        page.findViewById(R.id.jh_register).performClick();
        loggedIn();
        assertEquals(1, registers);
        assertEquals(SdkServer.account("player01").userId, SdkServer.oauth(codes.get(0)).get("user_id").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndWrongPasswordsAndTipsAfterTheThird() throws Exception {
        TestSupport.stored(game, "player02");
        AccountLoginActivity page = switchToAccountLogin();
        assertEquals(1, logouts);
        // The stored account and password prefill the form. The delete button clears the account,
        // so entering asks for one.
        assertEquals("player02", text(page, R.id.jh_edit_account));
        assertEquals("secret1", text(page, R.id.jh_edit_password));
        page.findViewById(R.id.jh_account_delete).performClick();
        clickForToast(page, R.id.jh_enter_game, "请先输入账号");
        type(page, R.id.jh_edit_account, "player02");
        type(page, R.id.jh_edit_password, "wrong12");
        agree(page);
        // The first two wrong passwords only toast and start nothing. The third opens
        // LoginFailTipActivity, whose contact service button closes the tip and opens
        // ContactServiceActivity.
        clickForToast(page, R.id.jh_enter_game, "账号或密码错误");
        clickForToast(page, R.id.jh_enter_game, "账号或密码错误");
        assertNull(shadowOf(game).peekNextStartedActivity());
        clickForToast(page, R.id.jh_enter_game, "账号或密码错误");
        LoginFailTipActivity tip = next(LoginFailTipActivity.class);
        tip.findViewById(R.id.jh_contact_service).performClick();
        assertTrue(tip.isFinishing());
        next(ContactServiceActivity.class);

        // The login page stays usable under the tip, and the right password signs in.
        type(page, R.id.jh_edit_password, "secret1");
        page.findViewById(R.id.jh_enter_game).performClick();
        loggedIn();
        assertEquals(SdkServer.account("player02").userId, SdkServer.oauth(codes.get(0)).get("user_id").getAsString());
        assertEquals("player02，欢迎进入游戏", welcome());
    }

    @Test
    public void theSavedAccountListFillsTheFormAndDeletesAnAccount() throws Exception {
        TestSupport.stored(game, "player03");
        TestSupport.stored(game, "player04");
        AccountLoginActivity page = switchToAccountLogin();
        // Which stored account fills the form first is not fixed, so other is the one not shown
        // and row is its position in the list.
        String other = text(page, R.id.jh_edit_account).equals("player03") ? "player04" : "player03";
        page.findViewById(R.id.jh_account_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.jh_account_record_list_view);
        assertEquals(2, list.getAdapter().getCount());
        int row = ((User) list.getAdapter().getItem(0)).getUserName().equals(other) ? 0 : 1;
        // Picking the row fills both fields and dismisses the popup.
        shadowOf(list).performItemClick(row);
        assertEquals(other, text(page, R.id.jh_edit_account));
        assertEquals("secret1", text(page, R.id.jh_edit_password));
        assertTrue(!popup.isShowing());

        page.findViewById(R.id.jh_account_more).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.jh_account_record_list_view);
        // The row's second child is its delete control, and the dialog's positive button confirms
        // the delete.
        View item = list.getAdapter().getView(row, null, list);
        ((ViewGroup) item).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Of the two saved users one remains, the list shrinks to match, and the account field is
        // cleared.
        assertEquals(1, UserDao.getInstance(game).queryAllUser(1).size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text(page, R.id.jh_edit_account));
    }

    @Test
    public void phoneLoginWithTheSmsCodeRegistersTheNumberAndLogsIn() throws Exception {
        plugin.login(game, listener);
        next(LoginIndexActivity.class).findViewById(R.id.jh_phone_login).performClick();
        PhoneLoginActivity page = next(PhoneLoginActivity.class);
        // The code SdkServer.lastCode returns for this number is the one sent, and a number new to
        // the server counts as a registration.
        type(page, R.id.jh_edit_phone, "13800000001");
        clickForToast(page, R.id.jh_get_verify_code, "验证码已发送，请注意查收");
        type(page, R.id.jh_edit_verify_code, SdkServer.lastCode("13800000001"));
        agree(page);
        page.findViewById(R.id.jh_enter_game).performClick();
        loggedIn();
        assertEquals(1, registers);
        assertEquals("13800000001，欢迎进入游戏", welcome());
        // The tip closes itself after its countdown.
        Dialog tip = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !tip.isShowing());
    }

    @Test
    public void aStoredUserLogsInAutomaticallyAndSwitchAccountLogsOut() throws Exception {
        // A stored user is signed in without any screen, and the welcome offers switch account.
        // That button logs out, so the next login opens the account page.
        TestSupport.stored(game, "player05");
        plugin.login(game, listener);
        loggedIn();
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertEquals("player05，欢迎进入游戏 切换账号", welcome());
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_switch_account).performClick();
        assertEquals(1, logouts);
        plugin.login(game, listener);
        next(AccountLoginActivity.class);
    }

    @Test
    public void aRefusedAutoLoginOpensTheLoginPageOfTheUsersType() throws Exception {
        // A user of type 2 with a token the server refuses: login opens PhoneLoginActivity with a
        // toast, the number filled in, quick game hidden and no login data.
        User user = new User();
        user.setUserId("999");
        user.setAccessToken("expired");
        user.setUserName("13800000002");
        user.setPhoneNumber("13800000002");
        user.setPassword("");
        user.setUserType(2);
        UserDao.getInstance(game).saveUser(user);
        plugin.login(game, listener);
        PhoneLoginActivity page = next(PhoneLoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", text(page, R.id.jh_edit_phone));
        assertEquals(View.GONE, page.findViewById(R.id.jh_quick_game).getVisibility());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void forgetPasswordSetsANewOneByTheBoundPhoneAndReturnsToAccountLogin() throws Exception {
        TestSupport.stored(game, "player06");
        // The phone is bound on the server so the reset can find the account by it.
        SdkServer.account("player06").phone = "13800000006";
        AccountLoginActivity login = switchToAccountLogin();
        // Forget password finishes the login page, so the flow later opens a new one.
        login.findViewById(R.id.jh_forget_password).performClick();
        assertTrue(login.isFinishing());
        ForgetPasswordStepOneActivity one = next(ForgetPasswordStepOneActivity.class);
        type(one, R.id.jh_edit_phone, "13800000006");
        clickForToast(one, R.id.jh_get_verify_code, "验证码已发送，请注意查收");
        type(one, R.id.jh_edit_verify_code, "000000");
        // A wrong code is refused before the real one moves on, and a short password is refused.
        // Success opens a new account login page filled with the phone and the new password, which
        // then logs in as player06.
        clickForToast(one, R.id.jh_next_step, "验证码错误");
        type(one, R.id.jh_edit_verify_code, SdkServer.lastCode("13800000006"));
        one.findViewById(R.id.jh_next_step).performClick();
        ForgetPasswordStepTwoActivity two = next(ForgetPasswordStepTwoActivity.class);
        type(two, R.id.jh_edit_password, "new");
        clickForToast(two, R.id.jh_update_password, "密码不符合要求");
        type(two, R.id.jh_edit_password, "newpass1");
        clickForToast(two, R.id.jh_update_password, "密码修改成功~");
        AccountLoginActivity again = next(AccountLoginActivity.class);
        assertEquals("13800000006", text(again, R.id.jh_edit_account));
        assertEquals("newpass1", text(again, R.id.jh_edit_password));
        agree(again);
        again.findViewById(R.id.jh_enter_game).performClick();
        loggedIn();
        assertEquals(SdkServer.account("player06").userId, SdkServer.oauth(codes.get(0)).get("user_id").getAsString());
    }

    @Test
    public void theAgreementLinksOpenTheirPagesWithTheLogoSetting() throws Exception {
        plugin.login(game, listener);
        next(LoginIndexActivity.class).findViewById(R.id.jh_phone_login).performClick();
        PhoneLoginActivity page = next(PhoneLoginActivity.class);
        // Each agreement link opens ProtocolActivity with its own title and a URL carrying
        // hasLogo=true, and close finishes the page.
        page.findViewById(R.id.jh_user_protocol).performClick();
        ProtocolActivity user = next(ProtocolActivity.class);
        assertEquals("用户注册服务协议", text(user, R.id.jh_protocol_title));
        assertEquals("https://sdk-server.example/index.html#/user_agreement?hasLogo=true",
                shadowOf((WebView) user.findViewById(R.id.jh_protocol_content)).getLastLoadedUrl());
        user.findViewById(R.id.jh_protocol_close).performClick();
        assertTrue(user.isFinishing());
        page.findViewById(R.id.jh_privacy_protocol).performClick();
        ProtocolActivity privacy = next(ProtocolActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.jh_protocol_title));
        assertEquals("https://sdk-server.example/index.html#/secret_agree?hasLogo=true",
                shadowOf((WebView) privacy.findViewById(R.id.jh_protocol_content)).getLastLoadedUrl());
    }

    @Test
    public void theGamesLoginResponseStoresTheUserAndShowsTheFloatBallUntilLogout() throws Exception {
        TestSupport.stored(game, "player07");
        plugin.login(game, listener);
        loggedIn();
        User session = TestSupport.session(codes.get(0));
        // The decor's child count before onLoginResponse is the baseline; the response adds two
        // views to it.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int views = decor.getChildCount();
        plugin.onLoginResponse(game, session.getUserId(), session.getAccessToken());
        TestSupport.waitFor(() -> decor.getChildCount() == views + 2);
        // The user saved by onLoginResponse holds the session's token and a user name. Logout
        // counts once and brings the decor back to the baseline.
        User saved = UserDao.getInstance(game).getLatestLoginUser(1);
        assertEquals(session.getAccessToken(), saved.getAccessToken());
        assertNotNull(saved.getUserName());
        plugin.logout(game, logoutListener);
        assertEquals(1, logouts);
        assertEquals(views, decor.getChildCount());
    }
}
