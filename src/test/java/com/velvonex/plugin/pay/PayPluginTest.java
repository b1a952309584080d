/*
 * Exercises PayPlugin.pay the way a channel calls it, against SdkServer under Robolectric, for the
 * signed-in payer01. Each order either reports straight to the PayListener, as with a funded
 * wallet or a rejected order, or starts PayActivity, whose intent the test captures, builds into a
 * page and buys through. The listener writes each callback into results as one line of text, so
 * outcomes are checked by comparing that list with exact strings. Pay type rows are read from the
 * page's ListView after idling the main looper, and the checked row is told apart by its mark's
 * colour.
 */
package com.velvonex.plugin.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.ContactServiceActivity;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.sdk.mkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.SdkServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    /**
     * Filled only by the listener; tests that order twice clear it between orders so each check
     * sees one outcome.
     */
    private final List<String> results = new ArrayList<>();
    private final PayListener listener = new PayListener() {
        @Override
        public void onWalletPaySuccess(String velvonexOrderId) {
            results.add("wallet " + velvonexOrderId);
        }

        @Override
        public void onPaySuccess(String velvonexOrderId) {
            results.add("paid " + velvonexOrderId);
        }

        @Override
        public void onPayFail(int code, String msg) {
            results.add("fail " + code + " " + msg);
        }
    };
    private Activity game;
    private User player;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // CommonDialog is reset together with the server start, so each test begins without a
        // singleton kept from the last test.
        TestSupport.resetSingletons(CommonDialog.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        player = TestSupport.signedIn(game, "payer01");
    }

    /** Orders through PayPlugin.pay as the channel does; returns the activity it started, or null. */
    private Intent order(int money) throws Exception {
        Order order = new Order();
        order.setOrderId("cp-1");
        // Money is in cents here: 600 shows as ¥6.00 on the page, and 0 is refused by the server
        // with 订单参数错误.
        order.setMoney(money);
        order.setProductId("p1");
        order.setProductName("60 钻石");
        PayPlugin.getInstance().pay(game, player.getUserId(), player.getAccessToken(),
                new Role(), order, listener);
        // Either outcome ends the wait: a listener result when no pay page is needed, or a started
        // activity; peek leaves the intent queued, and getNextStartedActivity then takes it, or
        // returns null if none was started.
        TestSupport.waitFor(() -> !results.isEmpty() || shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** Opens the pay page the order started, once its pay types are listed. */
    private static PayActivity payPage(Intent intent) throws Exception {
        // Robolectric does not launch started activities by itself, so the page is built from the
        // captured intent; pay types load after creation, hence the wait for rows.
        PayActivity page = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.lv_pay_type);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return page;
    }

    private void buy(PayActivity page) throws Exception {
        page.findViewById(R.id.btn_buy).performClick();
        TestSupport.waitFor(() -> !results.isEmpty());
    }

    private static View row(PayActivity page, int position) {
        // Idling the main looper lets the ListView lay out rows and apply pending check changes
        // before a child is read, since getChildAt only sees laid-out children.
        ShadowLooper.idleMainLooper();
        return ((ListView) page.findViewById(R.id.lv_pay_type)).getChildAt(position);
    }

    private static boolean checked(View row) {
        // A row counts as checked when its mark's colour equals that of the jh_pay_type_checked
        // drawable; both must be GradientDrawables or the casts throw.
        GradientDrawable mark = (GradientDrawable) row.findViewById(R.id.iv_pay_type_check).getBackground();
        GradientDrawable checked = (GradientDrawable) row.getContext().getDrawable(R.drawable.jh_pay_type_checked);
        return mark.getColor().getDefaultColor() == checked.getColor().getDefaultColor();
    }

    @Test
    public void theOrderOpensThePayPageWithTheServersPayTypes() throws Exception {
        Intent intent = order(600);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The page is handed the server's order id, prefixed VX, which the listener later reports.
        assertTrue(intent.getStringExtra(PayActivity.VELVONEX_ORDER_ID).startsWith("VX"));
        PayActivity page = payPage(intent);
        assertEquals("¥6.00", text(page, R.id.tv_money));
        assertEquals("60 钻石", text(page, R.id.tv_product));
        assertEquals(2, ((ListView) page.findViewById(R.id.lv_pay_type)).getAdapter().getCount());
        assertEquals("支付宝", ((TextView) row(page, 0).findViewById(R.id.tv_pay_type_name)).getText().toString());
        assertEquals("微信", ((TextView) row(page, 1).findViewById(R.id.tv_pay_type_name)).getText().toString());
        // The first pay type is checked by default and the second is not.
        assertTrue(checked(row(page, 0)));
        assertFalse(checked(row(page, 1)));
        ImageView icon = row(page, 0).findViewById(R.id.iv_pay_type_image);
        // The icon loads after the row is shown, so the test waits for a drawable before checking
        // its bitmap.
        TestSupport.waitFor(() -> icon.getDrawable() != null);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
    }

    @Test
    public void alipayPaysOnlyWhenTheTestPaidIt() throws Exception {
        Intent intent = order(600);
        String orderNo = intent.getStringExtra(PayActivity.VELVONEX_ORDER_ID);
        PayActivity unpaid = payPage(intent);
        // With no preset status the buy fails with code 6 and the page finishes; after
        // setNextResultStatus("9000") the next PayTask result reports paid with the server order
        // id.
        buy(unpaid);
        assertEquals(Collections.singletonList("fail 6 支付失败"), results);
        assertTrue(unpaid.isFinishing());

        results.clear();
        PayTask.setNextResultStatus("9000");
        // The same intent builds the second page, so both attempts use one server order.
        PayActivity paid = payPage(intent);
        buy(paid);
        assertEquals(Collections.singletonList("paid " + orderNo), results);
        assertTrue(paid.isFinishing());
    }

    @Test
    public void wechatNeedsItsAppThenOpensThePayLink() throws Exception {
        Intent intent = order(600);
        PayActivity page = payPage(intent);
        // Clicking position 1 moves the check mark from row 0 to row 1.
        shadowOf((ListView) page.findViewById(R.id.lv_pay_type)).performItemClick(1);
        assertFalse(checked(row(page, 0)));
        assertTrue(checked(row(page, 1)));
        page.findViewById(R.id.btn_buy).performClick();
        // With no package com.tencent.mm installed the buy only toasts and the listener stays
        // empty; once that PackageInfo is installed on the shadow package manager, the buy reports
        // paid and starts an ACTION_VIEW link to the server's pay URL with the order and type.
        TestSupport.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        buy(page);
        String orderNo = intent.getStringExtra(PayActivity.VELVONEX_ORDER_ID);
        assertEquals(Collections.singletonList("paid " + orderNo), results);
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://sdk-server.example/pay?order=" + orderNo + "&type=wechat", link.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void serverStatusSixFailsTheOrderAndThePayment() throws Exception {
        // An order of 0 is rejected before any page starts, so order returns null and the listener
        // gets code 6 with 订单参数错误.
        assertNull(order(0));
        assertEquals(Collections.singletonList("fail 6 订单参数错误"), results);

        results.clear();
        Intent intent = order(600);
        PayActivity page = payPage(intent);
        // SdkServer.pay is called on the order id before buying; the buy then fails with code 6
        // but, unlike the failed buy in the previous test, the page stays open.
        SdkServer.pay(intent.getStringExtra(PayActivity.VELVONEX_ORDER_ID));
        buy(page);
        assertEquals(Collections.singletonList("fail 6 支付失败"), results);
        assertFalse(page.isFinishing());
    }

    @Test
    public void theWalletPaysWithoutThePayPage() throws Exception {
        // A wallet of 600 covers the 600 order, so no pay page starts: order returns null and the
        // listener gets a wallet result carrying the VX id.
        SdkServer.account("payer01").wallet = 600;
        assertNull(order(600));
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("wallet VX"));
        assertEquals("钱包支付成功", ShadowToast.getTextOfLatestToast());

        // Handed the application's context, the wallet's toast shows as well.
        results.clear();
        // Toasts are reset and the wallet refilled to 600 so the second check sees only this
        // payment's toast.
        ShadowToast.reset();
        SdkServer.account("payer01").wallet = 600;
        PayPlugin.getInstance().pay(game.getApplicationContext(), player.getUserId(), player.getAccessToken(),
                new Role(), TestSupport.order(), listener);
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("钱包支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackIconAsksThenCancels() throws Exception {
        PayActivity page = payPage(order(600));
        // The back icon opens a dialog titled 确定返回游戏吗？; its positive button only closes it and
        // keeps the page, while the negative button reports code 6 with 支付取消 and finishes the
        // page.
        page.findViewById(R.id.btn_back).performClick();
        Dialog stay = ShadowDialog.getLatestDialog();
        assertEquals("确定返回游戏吗？", ((TextView) stay.findViewById(R.id.tv_title)).getText().toString());
        stay.findViewById(R.id.btn_positive).performClick();
        assertFalse(stay.isShowing());
        assertFalse(page.isFinishing());
        assertTrue(results.isEmpty());

        page.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(Collections.singletonList("fail 6 支付取消"), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactServiceShowsTheServersContactsAndCopiesOne() throws Exception {
        PayActivity page = payPage(order(600));
        // The icon and the text tip each start ContactServiceActivity; the first intent is only
        // checked, and the second is built into the card.
        page.findViewById(R.id.iv_custom_service_tips).performClick();
        assertEquals(ContactServiceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tv_custom_service_tips).performClick();
        ContactServiceActivity card = Robolectric.buildActivity(ContactServiceActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The contacts arrive from the server after the card is created, so the wait holds until
        // the first field is filled.
        TestSupport.waitFor(() -> !text(card, R.id.jh_service_qq).isEmpty());
        assertEquals("800012345", text(card, R.id.jh_service_qq));
        assertEquals("400-000-0000", text(card, R.id.jh_service_phone));
        assertEquals("service@sdk-server.example", text(card, R.id.jh_service_email));

        // Tapping the email copies that same text to the clipboard and toasts 复制成功.
        card.findViewById(R.id.jh_service_email).performClick();
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@sdk-server.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
