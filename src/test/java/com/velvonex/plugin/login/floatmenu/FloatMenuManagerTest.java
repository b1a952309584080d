/*
 * Drives the login plugin's floating menu end to end under Robolectric. setUp starts SdkServer and
 * saves a signed-in user through UserDao with password secret1 and no phone. It then builds a
 * FloatMenuManager on a plain activity, waits for its init callback and shows the ball. Each test
 * taps the ball and a menu label, works the opened panel through view ids, and checks the result
 * in three places: the views on the decor, the account SdkServer holds, and the user UserDao
 * keeps. The ball and menu row are found by their position among the decor's children, and the
 * logouts counter records each logout callback.
 */
package com.velvonex.plugin.login.floatmenu;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindowView;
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

import java.lang.reflect.Field;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The float menu as the login plugin runs it: a signed-in user stored on the device, a
 * FloatMenuManager on the game's activity, and every panel opened from the ball against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuManagerTest {
    private Activity activity;
    private FloatMenuManager manager;
    /**
     * Counts onLogoutSuccess calls; JUnit builds a new test instance per test, so this starts at
     * zero and tests compare it directly with 0 or 1.
     */
    private int logouts;

    @Before
    public void setUp() throws Exception {
        // The server is started and the plugin reset before anything else, so the user saved below
        // and the manager built later see no state left by an earlier test.
        TestSupport.startServer();
        TestSupport.resetLoginPlugin();
        Context context = RuntimeEnvironment.getApplication();
        // The returned user is filled in and saved through UserDao; its blank bind phone matches
        // the 未绑定 the first test expects and the bind step the red packet test goes through before
        // withdrawing.
        User user = TestSupport.signedIn(context, "float01");
        user.setUserName("float01");
        user.setPassword("secret1");
        user.setUserType(1);
        user.setBindPhone("");
        user.setPhoneNumber("");
        UserDao.getInstance(context).saveUser(user);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the waiting lambda can read,
        // since captured locals must be effectively final.
        final boolean[] ready = new boolean[1];
        manager = new FloatMenuManager(activity, new FloatMenuManager.FloatMenuListener() {
            @Override
            public void onInitSuccess() {
                ready[0] = true;
            }

            @Override
            public void onLogoutSuccess() {
                logouts++;
            }
        });
        // show is called only once onInitSuccess has fired; the wait polls until the listener sets
        // the flag.
        TestSupport.waitFor(() -> ready[0]);
        manager.show();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so countdowns started by verify-code requests do
        // not run on into the next test.
        TestSupport.stopCountdowns();
    }

    /**
     * The float window adds its views to the decor view, so every lookup of the ball, the menu row
     * and labels starts here.
     */
    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /** The ball is the last view the float window put on the decor, the menu row the one before. */
    private View ball() {
        // getChildCount() - 1 reads whatever child is last right now, so any view added after the
        // ball would shift both this lookup and menu().
        return decor().getChildAt(decor().getChildCount() - 1);
    }

    private FloatWindowView menu() {
        return (FloatWindowView) decor().getChildAt(decor().getChildCount() - 2);
    }

    private TextView text(String text) {
        // Views are scanned in the order shownViews gives and the first TextView whose text
        // matches exactly is returned; null means no shown view has that text, which waitForText
        // and the assertNull checks rely on.
        for (View view : TestSupport.shownViews(decor())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        return null;
    }

    private void waitForText(String text) throws Exception {
        // Panels filled from server replies appear later than the click, so the lookup is polled
        // rather than checked once.
        TestSupport.waitFor(() -> text(text) != null);
    }

    /** Taps the ball, then the menu item with this label. */
    private void open(String item) {
        // The label is a TextView inside the clickable row, hence the click on its parent; if the
        // label is not shown after the ball tap, text returns null and this line throws.
        ball().performClick();
        ((View) text(item).getParent()).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Asks the stand-in to text a code to this phone and types both in. */
    private void typePhoneAndTextedCode(String phone) throws Exception {
        // The phone is typed before the code request so the request carries it, and waiting for
        // the sent toast makes sure SdkServer has recorded a code before lastCode reads it.
        type(R.id.jh_edit_phone, phone);
        click(R.id.jh_get_verify_code);
        waitForToast("验证码已发送，请注意查收");
        type(R.id.jh_edit_verify_code, SdkServer.lastCode(phone));
    }

    private void waitForToast(String toast) throws Exception {
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ballShowsTheServersItemsAndOpensEachPanel() throws Exception {
        // Tapping the ball swaps it for the expanded row: the ball goes GONE, the row turns
        // VISIBLE, and the three item labels are shown.
        assertEquals(View.VISIBLE, ball().getVisibility());
        ball().performClick();
        assertEquals(View.GONE, ball().getVisibility());
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertNotNull(text("个人"));
        assertNotNull(text("福利"));
        assertNotNull(text("客服"));
        // The logo in the open row folds it back into the ball.
        menu().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, ball().getVisibility());

        // While a panel is open the ball stays hidden; jh_close removes the panel's views and
        // brings the ball back.
        open("个人");
        assertEquals(View.GONE, ball().getVisibility());
        assertNotNull(text("账号：float01"));
        assertNotNull(text("未绑定"));
        assertNotNull(text("未实名"));
        click(R.id.jh_close);
        assertNull(text("账号：float01"));
        assertEquals(View.VISIBLE, ball().getVisibility());

        // The 福利 and 客服 panels fill from server replies, so their content is awaited rather than
        // asserted at once.
        open("福利");
        waitForText("冲级红包");
        click(R.id.jh_close);
        open("客服");
        waitForText("velvonex_service");
        click(R.id.jh_close);
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndLogsOut() throws Exception {
        open("个人");
        click(R.id.jh_modify_password);
        type(R.id.jh_edit_old_password, "wrong1");
        type(R.id.jh_edit_new_password, "secret2");
        click(R.id.jh_confirm);
        waitForToast("原密码错误");
        assertEquals(0, logouts);

        type(R.id.jh_edit_old_password, "secret1");
        click(R.id.jh_confirm);
        waitForToast("修改密码成功~");
        assertEquals(1, logouts);
        assertEquals("secret2", SdkServer.account("float01").password);
        assertEquals("secret2", UserDao.getInstance(activity).getLatestLoginUser(0).getPassword());
        assertNull(activity.findViewById(R.id.jh_confirm));
    }

    /** Binds a phone with the code the stand-in "texted", sees it, and moves it to another. */
    @Test
    public void bindingAndChangingThePhone() throws Exception {
        // The first code binds 13812345678, shown masked as 138****5678, which is also the form
        // UserDao stores.
        open("个人");
        click(R.id.jh_bind_phone);
        typePhoneAndTextedCode("13812345678");
        click(R.id.jh_confirm);
        waitForText("已绑定手机：138****5678");
        assertEquals("138****5678", UserDao.getInstance(activity).getLatestLoginUser(0).getBindPhone());

        // Changing the number starts by verifying the bound one: the code is requested for it
        // without typing a phone, and the confirm leads back to the phone field for the new
        // number.
        click(R.id.jh_modify_phone);
        click(R.id.jh_get_verify_code);
        waitForText("已给号码138****5678发送了验证码");
        type(R.id.jh_edit_verify_code, SdkServer.lastCode("13812345678"));
        click(R.id.jh_confirm);
        // The phone entry field returns only after the old number is verified, so waiting for it
        // marks the step change.
        TestSupport.waitFor(() -> activity.findViewById(R.id.jh_edit_phone) != null);
        typePhoneAndTextedCode("13900001111");
        click(R.id.jh_confirm);
        waitForText("已绑定手机：139****1111");
        // SdkServer keeps the full number while the device keeps the masked form, which is why the
        // checks above and here use different shapes.
        assertEquals("13900001111", SdkServer.account("float01").phone);
    }

    @Test
    public void resettingAForgottenPasswordByTheBoundPhone() throws Exception {
        // The phone is bound on both sides first, full on SdkServer and masked in UserDao, so the
        // reset page has a bound number that matches the code sent.
        SdkServer.account("float01").phone = "13812345678";
        User user = UserDao.getInstance(activity).getLatestLoginUser(0);
        user.setPhoneNumber("13812345678");
        user.setBindPhone("138****5678");
        UserDao.getInstance(activity).updatePhone(user);
        open("个人");
        click(R.id.jh_modify_password);
        click(R.id.jh_reset_password);
        typePhoneAndTextedCode("13812345678");
        // abc has 3 characters, under the 6-20 the toast asks for, so it is refused before any
        // logout; secret3 has 7 and goes through.
        type(R.id.jh_edit_new_password, "abc");
        click(R.id.jh_confirm);
        waitForToast("请输入6-20位数字或字母");
        type(R.id.jh_edit_new_password, "secret3");
        click(R.id.jh_confirm);
        // Success is seen through the logout counter, since the reset ends in a logout rather than
        // a checked toast.
        TestSupport.waitFor(() -> logouts == 1);
        assertEquals("secret3", SdkServer.account("float01").password);
    }

    @Test
    public void certifyingTheRealName() throws Exception {
        open("个人");
        click(R.id.jh_real_name_certification);
        type(R.id.jh_edit_real_name, "张三");
        // 1234 is far short of an 18-character ID number and only toasts; the 18-character value
        // is accepted and both the device user and the server account become certified.
        type(R.id.jh_edit_id_card_number, "1234");
        click(R.id.jh_confirm);
        waitForToast("请输入正确的姓名和身份证号");
        type(R.id.jh_edit_id_card_number, "110101199001011234");
        click(R.id.jh_confirm);
        waitForText("已完成实名认证");
        assertTrue(UserDao.getInstance(activity).getLatestLoginUser(0).isCertification());
        assertTrue(SdkServer.account("float01").certified);
    }

    private String balance() {
        return ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString();
    }

    @Test
    public void redPacketJoinClaimAndWithdraw() throws Exception {
        Role role = new Role();
        role.setRoleName("剑客");
        role.setServerName("一区");
        role.setRoleLevel(30);
        // The role is handed over before the panel opens, so the red packet page shows 等级：30.
        manager.setRoleInfo(role);
        open("福利");
        waitForText("等级：30");
        // The description link opens the rules page, and jh_back returns to the page with the join
        // button.
        click(R.id.tv_activity_desc);
        waitForText("角色每达到一个等级可领取一档红包，满10元可提现");
        click(R.id.jh_back);
        waitForText("参与活动");

        click(R.id.btn_join_activity);
        waitForText("已参与");
        // Joined at level 30: the 10 and 30 prizes can be claimed, the 50 one not yet.
        waitForText("领取");
        // Balance goes 2元 after the first claim, then 5元 after the second, so the second prize
        // adds 3; a 领取 row is still present after the first claim and gone after the second,
        // leaving the level-50 prize as 未完成.
        text("领取").performClick();
        TestSupport.waitFor(() -> balance().equals("2元") && text("已领取") != null && text("领取") != null);
        text("领取").performClick();
        TestSupport.waitFor(() -> balance().equals("5元") && text("领取") == null);
        assertNotNull(text("未完成"));

        // No bound phone yet: withdrawing starts by binding one.
        click(R.id.btn_get_money);
        typePhoneAndTextedCode("13812345678");
        click(R.id.jh_confirm);
        waitForText("已绑定手机：138****5678");
        // The same Role object given to setRoleInfo is changed in place, and the page reads it
        // again after jh_back; the third claim adds 5, for 5 + 5 = 10元, which meets the 满10元 rule.
        role.setRoleLevel(50);
        click(R.id.jh_back);
        waitForText("领取");
        text("领取").performClick();
        TestSupport.waitFor(() -> balance().equals("10元"));

        click(R.id.btn_get_money);
        // Withdrawing at 10元 opens a confirmation dialog, and its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitForToast("提现成功");
        // Each refresh leaves the pager only its own page listener and the tab indicator's.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        assertEquals(2, ((List<?>) listeners.get(activity.findViewById(R.id.vp_red_packet))).size());
    }

    private String clipboard() {
        // Reads the first item of the primary clip; with nothing copied getPrimaryClip can be null
        // and this throws, so it is called only after a copy click.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void benefitTabAndCustomerServiceShowAndCopyTheServersContacts() throws Exception {
        open("福利");
        // jh_benefit_item switches the panel to its benefit tab, whose text comes from the server;
        // the copy button puts 示例乐园 on the clipboard, not the shown text.
        click(R.id.jh_benefit_item);
        waitForText("关注公众号 velvonex_service，领取新手礼包");
        click(R.id.jh_copy_text);
        assertEquals("示例乐园", clipboard());
        click(R.id.jh_close);

        open("客服");
        waitForText("velvonex_service");
        // Tapping the contact text copies that same text and toasts 复制成功.
        text("velvonex_service").performClick();
        assertEquals("velvonex_service", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(R.id.jh_faq_item);
        waitForText("如何修改/重置密码");
    }

    @Test
    public void certifiedElsewhereAndTornDown() throws Exception {
        // The child count before anything opens is the baseline: destroying the float window
        // removes two children, the ball and the menu row, and a new manager's show adds two back.
        int views = decor().getChildCount();
        open("个人");
        // onCertified, called from outside the panel, closes the open personal panel and brings
        // the ball back.
        manager.onCertified();
        assertNull(activity.findViewById(R.id.jh_close));
        assertEquals(View.VISIBLE, ball().getVisibility());

        open("个人");
        // Tearing down with a panel open closes that panel too, so jh_close is gone as well as the
        // ball and row.
        manager.destroyFloatWindow();
        assertNull(activity.findViewById(R.id.jh_close));
        assertEquals(views - 2, decor().getChildCount());
        // The next login builds a ball of its own.
        new FloatMenuManager(activity, new FloatMenuManager.FloatMenuListener() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onLogoutSuccess() {
            }
        }).show();
        assertEquals(views, decor().getChildCount());
        assertEquals(View.VISIBLE, ball().getVisibility());
    }
}
