/*
 * Calls HttpHelper's static request methods against SdkServer, started in setUp, and reads each
 * answer from the TestSupport Result passed as the callback: a status code, data parsed into the
 * requested type and, on failure, a message. The tests walk through registration and login, token
 * auto-login, phone login with an SMS code, user info and certification, orders and payment, a
 * down server, typed config answers and the red packet activity. Between calls the tests set
 * SdkServer's static fields, such as down, update, announcement or an account's wallet, to change
 * what the server answers.
 */
package com.velvonex.base.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvonex.base.bean.Announcement;
import com.velvonex.base.bean.CertificationInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UpdateApkInfo;
import com.velvonex.base.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;
import testsupport.TestSupport.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerAndLoginReportTheirOwnStatusCodes() throws Exception {
        // Registering a new name gives 2, and the same name again gives 3 even with another
        // password, so the name alone decides.
        Result<String> register = new Result<>();
        HttpHelper.accountRegister(context, "player01", "secret1", register);
        assertEquals(2, register.get().getStatusCode());
        Result<String> again = new Result<>();
        HttpHelper.accountRegister(context, "player01", "secret2", again);
        assertEquals(3, again.get().getStatusCode());

        // A wrong password gives 5 with the message checked below. The right one gives 4, and its
        // data is used for the oauth check that follows.
        Result<String> wrong = new Result<>();
        HttpHelper.accountLogin(context, "player01", "secret2", wrong);
        assertEquals(5, wrong.get().getStatusCode());
        assertEquals("账号或密码错误", wrong.get().getMessage());
        Result<String> login = new Result<>();
        HttpHelper.accountLogin(context, "player01", "secret1", login);
        assertEquals(4, login.get().getStatusCode());
        // The data is the authorize code that the game's server exchanges for the session.
        assertEquals(SdkServer.account("player01").userId, SdkServer.oauth(login.get().getData()).get("user_id").getAsString());

        // quickRegister makes up the user name and password and returns them in the User; they
        // then log in like a typed account, with 4.
        Result<User> quick = new Result<>();
        HttpHelper.quickRegister(context, quick);
        User generated = quick.get().getData();
        assertEquals(2, quick.get().getStatusCode());
        Result<String> quickLogin = new Result<>();
        HttpHelper.accountLogin(context, generated.getUserName(), generated.getPassword(), quickLogin);
        assertEquals(4, quickLogin.get().getStatusCode());
    }

    @Test
    public void autoLoginNeedsTheStoredToken() throws Exception {
        // signedIn yields a user whose token the server accepts, giving 4. Replacing only the
        // token with stale turns the same call into 5.
        User user = TestSupport.signedIn(context, "player02");
        Result<String> auto = new Result<>();
        HttpHelper.autoLogin(context, user, auto);
        assertEquals(4, auto.get().getStatusCode());
        user.setAccessToken("stale");
        Result<String> stale = new Result<>();
        HttpHelper.autoLogin(context, user, stale);
        assertEquals(5, stale.get().getStatusCode());
    }

    @Test
    public void phoneLoginWithTheSentCodeThenUserInfoAndCertification() throws Exception {
        // Phone login before any code was sent fails with 5. sendCodeV1 for the phone_login
        // purpose gives 1, and the code SdkServer.lastCode returns is the one the login accepts.
        Result<String> noCode = new Result<>();
        HttpHelper.phoneLogin(context, "13812345678", "123456", noCode);
        assertEquals(5, noCode.get().getStatusCode());
        Result<String> send = new Result<>();
        HttpHelper.sendCodeV1(context, "13812345678", "phone_login", send);
        assertEquals(1, send.get().getStatusCode());
        Result<String> first = new Result<>();
        HttpHelper.phoneLogin(context, "13812345678", SdkServer.lastCode("13812345678"), first);
        // A new phone registers first.
        assertEquals(2, first.get().getStatusCode());

        // The login data is turned into the User that the following calls are made with.
        User user = TestSupport.session(first.get().getData());
        Result<User> info = new Result<>();
        HttpHelper.getUserInfo(context, user, info);
        assertEquals(1, info.get().getStatusCode());
        // The bound phone comes back masked, keeping the first three and last four digits
        // (13812345678 becomes 138****5678). The user type is 2 and the account is not certified
        // yet.
        assertEquals("138****5678", info.get().getData().getBindPhone());
        assertEquals(2, info.get().getData().getUserType());
        assertFalse(info.get().getData().isCertification());

        // A 10-character id number is refused with 0 and an 18-character one is accepted with 1.
        // After that, getCertificationInfo reports the account certified with an age of at least
        // 26.
        Result<String> bad = new Result<>();
        HttpHelper.certification(context, "张三", "1101012000", user, bad);
        assertEquals(0, bad.get().getStatusCode());
        Result<String> certify = new Result<>();
        HttpHelper.certification(context, "张三", "110101200001011234", user, certify);
        assertEquals(1, certify.get().getStatusCode());
        Result<CertificationInfo> certification = new Result<>();
        HttpHelper.getCertificationInfo(context, user, certification);
        assertTrue(certification.get().getData().isCertification());
        assertTrue(certification.get().getData().getAge() >= 26);
    }

    /**
     * Builds a game-side order with the given id and amount; an amount of 0 drives the empty-order
     * case below.
     */
    private static Order order(String id, int money) {
        Order order = new Order();
        order.setOrderId(id);
        order.setMoney(money);
        order.setProductId("p1");
        order.setProductName("gems");
        return order;
    }

    @Test
    public void ordersStayUnpaidUntilPaidAndTheWalletPays() throws Exception {
        User user = TestSupport.signedIn(context, "player03");
        Role role = new Role();
        Result<String> sdkOrder = new Result<>();
        // sdkOrder gives 1 and the server's order number as data, which the payment and paid-order
        // calls below all take.
        HttpHelper.sdkOrder(context, user, role, order("cp-1", 600), sdkOrder);
        assertEquals(1, sdkOrder.get().getStatusCode());
        String orderNo = sdkOrder.get().getData();

        Result<JSONObject> payment = new Result<>();
        // paymentOrder gives 7 with pay_params whose pay_url carries the order number, tying the
        // pay page to this order.
        HttpHelper.paymentOrder(context, orderNo, "alipay", user, role, order("cp-1", 600), payment);
        assertEquals(7, payment.get().getStatusCode());
        assertTrue(payment.get().getData().optJSONObject("pay_params").optString("pay_url").contains(orderNo));

        // getPaidOrder returns only the listed numbers already paid: none before SdkServer.pay,
        // then just orderNo, with VX0 not returned either time. Asking to pay the paid order again
        // gives 6.
        Result<List<String>> unpaid = new Result<>();
        HttpHelper.getPaidOrder(context, user, Arrays.asList(orderNo, "VX0"), unpaid);
        assertEquals(Collections.emptyList(), unpaid.get().getData());
        SdkServer.pay(orderNo);
        Result<List<String>> paid = new Result<>();
        HttpHelper.getPaidOrder(context, user, Arrays.asList(orderNo, "VX0"), paid);
        assertEquals(Collections.singletonList(orderNo), paid.get().getData());
        Result<JSONObject> payAgain = new Result<>();
        HttpHelper.paymentOrder(context, orderNo, "alipay", user, role, order("cp-1", 600), payAgain);
        assertEquals(6, payAgain.get().getStatusCode());

        // With 600 in the wallet, a 600 order gives 8 instead of 1, and a 0 order gives 6.
        SdkServer.account("player03").wallet = 600;
        Result<String> wallet = new Result<>();
        HttpHelper.sdkOrder(context, user, role, order("cp-2", 600), wallet);
        assertEquals(8, wallet.get().getStatusCode());
        Result<String> empty = new Result<>();
        HttpHelper.sdkOrder(context, user, role, order("cp-3", 0), empty);
        assertEquals(6, empty.get().getStatusCode());
    }

    @Test
    public void aFailedTransportGivesEachFamilyItsFailureCode() throws Exception {
        // With the server down, each request family reports its own code: 6 for orders, 5 for
        // login, 3 for registration, and 0 with null data for params. All four requests are
        // started before any Result is read.
        SdkServer.down = true;
        Result<String> pay = new Result<>();
        HttpHelper.sdkOrder(context, new User(), new Role(), order("cp-1", 600), pay);
        Result<String> login = new Result<>();
        HttpHelper.phoneLogin(context, "13812345678", "123456", login);
        Result<String> register = new Result<>();
        HttpHelper.accountRegister(context, "player04", "secret1", register);
        Result<PackageParams> params = new Result<>();
        HttpHelper.getVelvonexParams(context, params);
        assertEquals(6, pay.get().getStatusCode());
        assertEquals(5, login.get().getStatusCode());
        assertEquals(3, register.get().getStatusCode());
        assertEquals(0, params.get().getStatusCode());
        assertNull(params.get().getData());
    }

    @Test
    public void paramsUpdateAndAnnouncementAreTyped() throws Exception {
        Result<PackageParams> params = new Result<>();
        HttpHelper.getVelvonexParams(context, params);
        // The params JSON maps onto PackageParams fields, with the polling time coming back as 30.
        assertTrue(params.get().getData().isPrivacyPolicySwitch());
        assertEquals(30, params.get().getData().getOrderPollingTime());

        // With SdkServer.update unset, the answer carries null data. Once it is set,
        // is_force_update and update_package_url map onto isForceUpdate and getPackageUrl. The
        // announcement follows the same rule with its title.
        Result<UpdateApkInfo> noUpdate = new Result<>();
        HttpHelper.isForceUpdate(context, noUpdate);
        assertNull(noUpdate.get().getData());
        SdkServer.update = new JsonObject();
        SdkServer.update.addProperty("is_force_update", true);
        SdkServer.update.addProperty("update_package_url", "https://sdk-server.example/game.apk");
        Result<UpdateApkInfo> update = new Result<>();
        HttpHelper.isForceUpdate(context, update);
        assertTrue(update.get().getData().isForceUpdate());
        assertEquals("https://sdk-server.example/game.apk", update.get().getData().getPackageUrl());

        Result<Announcement> none = new Result<>();
        HttpHelper.getAnnouncement(context, none);
        assertNull(none.get().getData());
        SdkServer.announcement = new JsonObject();
        SdkServer.announcement.addProperty("title", "停服维护");
        SdkServer.announcement.addProperty("content", "今晚维护");
        Result<Announcement> notice = new Result<>();
        HttpHelper.getAnnouncement(context, notice);
        assertEquals("停服维护", notice.get().getData().getTitle());
    }

    @Test
    public void redPacketPathsWithADoubleSlashAreServed() throws Exception {
        // The role's level of 35 is what the prize statuses checked below depend on.
        User user = TestSupport.signedIn(context, "player05");
        Role role = new Role();
        role.setRoleLevel(35);
        Result<JSONObject> info = new Result<>();
        HttpHelper.getRedPacketActivityInfo(context, user, role, info);
        // The activity id from the info answer is the key that every later red packet call takes.
        String activityId = info.get().getData().getJSONObject("activity").getString("id");
        Result<String> join = new Result<>();
        HttpHelper.joinRedPacketActivity(context, activityId, user, role, join);
        assertEquals(1, join.get().getStatusCode());

        Result<JSONArray> record = new Result<>();
        HttpHelper.getAllRedPacketRecord(context, user, role, activityId, record);
        JSONArray prizes = record.get().getData().getJSONObject(0).getJSONArray("level_prize");
        // Level 35 may claim the 10 and 30 prizes, not the 50 one.
        assertEquals(4, prizes.getJSONObject(1).getInt("status"));
        assertEquals(1, prizes.getJSONObject(2).getInt("status"));
        Result<String> claim = new Result<>();
        // Claiming the 30 prize gives 1, while getCash for this user gives 0.
        HttpHelper.getLevelPrize(context, activityId, user, role, "30", 1, claim);
        assertEquals(1, claim.get().getStatusCode());
        Result<String> cash = new Result<>();
        HttpHelper.getCash(context, activityId, user, role, cash);
        assertEquals(0, cash.get().getStatusCode());
    }
}
