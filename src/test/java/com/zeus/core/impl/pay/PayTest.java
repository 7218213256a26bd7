/*
 * Exercises PayManager against StubServer's pay routes and the Xiaomi channel's MiCommplatform,
 * with one logged-in game activity per test. Before each test PayManager is released and
 * initialised again, and afterwards the channel is set back to unpaid. Payment outcomes go into
 * results through payListener: a PayOrderInfo on success, or a "code:msg" string on failure. The
 * helper pay() waits for the next entry and returns it. switches() pushes the price-check and
 * pay-disable flags through the remote config and waits until storage holds them. The requests()
 * helpers count the calls StubServer recorded, so a test can tell how often a route was hit.
 */
package com.zeus.core.impl.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.officialpay.OfficialPayQuery;
import com.zeus.core.impl.paycache.PayOrderCache;
import com.zeus.core.impl.paydb.PayOrderDatabase;
import com.zeus.core.impl.paydialog.PayDisableDialog;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.pay.api.OnCheckPayOrderResultListener;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayOrderResult;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.ifc.entity.ProductIdInfo;
import com.zeus.remoteconfig.manager.RemoteConfigManager;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.PayRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game pays through PayManager and the Xiaomi pay service: the order on the server, the
 * channel's answer (unpaid unless the test lets the player pay), the server's check, the local
 * order cache that gives undelivered orders back after a restart, official-site orders, product
 * ids and the upload of pay results.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayTest {

    /**
     * The logged-in game activity from the current test's setup, passed to every pay call.
     */
    private Activity game;
    /**
     * Mixed entries in arrival order, so pay() can return the newest without knowing its type.
     */
    private final List<Object> results = new ArrayList<>();
    private final OnPayListener payListener = new OnPayListener() {
        @Override
        public void onPaySuccess(PayOrderInfo payOrderInfo) {
            results.add(payOrderInfo);
        }

        @Override
        public void onPayFailed(int code, String msg) {
            results.add(code + ":" + msg);
        }
    };

    @BeforeClass
    public static void productsListed() {
        // The server's price list, read at login by the price check and for Xiaomi's product codes.
        PayRoutes.addProduct("samsunggalaxy", "1001", "mi_diamond", 6f);
        // The same product 1001 at 6 yuan, with Xiaomi code mi_diamond, registered under both
        // channel names and read at login.
        PayRoutes.addProduct("xiaomi", "1001", "mi_diamond", 6f);
    }

    @Before
    public void started() throws Exception {
        game = Player.startAndLogin();
        // The runner keeps the SDK's singletons between tests: the order database of an earlier
        // test's app would still be open.
        PayManager.getInstance().release();
        PayManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void playerDoesNotPay() {
        // Resets the channel so a later test's pay ends unpaid unless it opts in.
        MiCommplatform.setPaid(false);
    }

    /**
     * The price is whole yuan; for diamonds(6) the order id is game_order_6 and the server records
     * money 600, as the first test asserts.
     */
    private static PayParams diamonds(int yuan) {
        PayParams params = new PayParams();
        params.setProductId("1001");
        params.setProductName("钻石");
        params.setProductDesc("一袋钻石");
        params.setProductCategory("currency");
        params.setPayScene("shop");
        params.setOrderId("game_order_" + yuan);
        params.setDeveloperPayload("role=7");
        params.setPrice(yuan);
        return params;
    }

    private Object pay(PayParams params) throws InterruptedException {
        // Counts results before the call so that only a result added by this call ends the wait.
        // Then waits up to 300 passes of Player.waitFor.
        int before = results.size();
        PayManager.getInstance().pay(game, params, payListener);
        Player.waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /** Sets the switches in the remote config and waits until the SDK has them. */
    private static void switches(String priceCheck, String payDisabled) throws InterruptedException {
        // Sends both flags as one JSON array of key/value objects from the remote config route.
        ConfigRoutes.setConditionConfig("[{\"key\":\"iap_pay_product_price_check\",\"value\":\"" + priceCheck + "\"},"
                + "{\"key\":\"zeus_pay_switch_disable\",\"value\":\"" + payDisabled + "\"}]");
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // The fetch is asynchronous; the wait ends only when both stored strings equal the
        // requested values.
        Player.waitFor(() -> payDisabled.equals(ZeusStorageManager.getInstance().getString("zeus_pay_switch_disable"))
                && priceCheck.equals(ZeusStorageManager.getInstance().getString("iap_pay_product_price_check")));
    }

    private static int requests(String path, String orderId) {
        int count = 0;
        for (StubServer.Exchange ex : StubServer.received) {
            // Counts an exchange only if its path ends with the route name and its orderId
            // parameter matches.
            count += ex.path.endsWith(path) && orderId.equals(ex.param("orderId")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aPayTheChannelDoesNotCompleteEndsUnpaidWithTheCodesFailure() throws Exception {
        assertEquals("12003:支付取消", pay(diamonds(6)));
        PayRoutes.Order order = PayRoutes.lastOrder();
        assertEquals(600, order.money);
        assertEquals("1001", order.productId);
        // The SDK's order id is a C followed by exactly 27 digits.
        assertTrue(order.zeusOrderId, order.zeusOrderId.matches("C[0-9]{27}"));
        assertFalse(order.paid);
        // This fully qualified PayOrderCache, from paycache2, is the database row type, not the
        // imported paycache.PayOrderCache. State 0 is what an unpaid order is stored with.
        com.zeus.core.impl.paycache2.PayOrderCache stored = PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(order.zeusOrderId);
        assertEquals(0, stored.getPurchaseState());
        assertEquals("shop", stored.getPayScene());
        assertEquals("currency", stored.getProductCategory());
    }

    @Test
    public void aPaidOrderIsCheckedReportedOnceAndGivenBackAfterARestartUntilDelivered() throws Exception {
        MiCommplatform.setPaid(true);
        int before = PayRoutes.orderIds.size();
        PayManager.getInstance().pay(game, diamonds(6), payListener);
        // With the player paying, the listener is only called once the server reports the order
        // paid. The test therefore waits for the order to reach the server, then marks it paid.
        Player.waitFor(() -> PayRoutes.orderIds.size() > before);
        String zeusOrderId = PayRoutes.lastOrder().zeusOrderId;
        // The channel's payment notice reaches the server.
        PayRoutes.markPaid(zeusOrderId);
        Player.waitFor(() -> !results.isEmpty());
        // settle() gives any duplicate report time to arrive, so the size of 1 proves the success
        // was reported once.
        Player.settle();
        assertEquals(1, results.size());
        PayOrderInfo paid = (PayOrderInfo) results.get(0);
        assertEquals(zeusOrderId, paid.getZeusOrderId());
        assertEquals("game_order_6", paid.getOrderId());
        assertEquals("role=7", paid.getDeveloperPayload());
        assertEquals(600, paid.getPayAmount());
        // The order stays pending in the local cache until the game reports delivery.
        assertTrue(PayOrderCache.getPendingOrders().containsKey(zeusOrderId));

        // The game never delivered; after a restart the order is given back once.
        PayManager.getInstance().release();
        PayManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<Object> queried = new ArrayList<>();
        OnQueryPayOrderListener queryListener = new OnQueryPayOrderListener() {
            @Override
            public void onQuerySuccess(List<PayOrderInfo> payOrderInfoList) {
                queried.add(payOrderInfoList);
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                queried.add(code);
            }
        };
        PayManager.getInstance().queryPayOrderInfo(queryListener);
        Player.waitFor(() -> !queried.isEmpty());
        PayOrderInfo again = ((List<PayOrderInfo>) queried.get(0)).get(0);
        assertEquals(zeusOrderId, again.getZeusOrderId());
        assertEquals(600, again.getPayAmount());
        // A second query after the hand-back fails with 12001, so a pending order is returned only
        // once per start.
        PayManager.getInstance().queryPayOrderInfo(queryListener);
        Player.waitFor(() -> queried.size() > 1);
        assertEquals(12001, queried.get(1));

        PayManager.getInstance().reportOrderComplete(paid, true);
        // Removal from the pending cache happens within the call. The database row reaches state 3
        // asynchronously, hence the wait.
        assertFalse(PayOrderCache.getPendingOrders().containsKey(zeusOrderId));
        Player.waitFor(() -> PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(zeusOrderId).getPurchaseState() == 3);
        assertEquals(3, PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(zeusOrderId).getPurchaseState());
    }

    @Test
    public void anUnpaidOrderIsAskedForEightTimesWithGrowingWaitsThenFails() throws Exception {
        assertEquals("12003:支付取消", pay(diamonds(6)));
        String zeusOrderId = PayRoutes.lastOrder().zeusOrderId;
        List<String> checked = new ArrayList<>();
        // uptimeMillis follows the looper clock, which each waitFor pass advances by 50 ms. Three
        // hundred passes give 15 s of looper time, enough for the 13 s of backoff.
        long start = android.os.SystemClock.uptimeMillis();
        PayManager.getInstance().checkPayOrderResult(zeusOrderId, new OnCheckPayOrderResultListener() {
            @Override
            public void onCheckSuccess(PayOrderResult result) {
                checked.add("paid");
            }

            @Override
            public void onCheckFailed(int code, String msg) {
                checked.add(code + ":" + msg);
            }
        });
        Player.waitFor(() -> !checked.isEmpty());
        assertEquals(1, checked.size());
        assertTrue(checked.get(0), checked.get(0).startsWith("12005:"));
        // Eight calls to check_pay_result2 for this order, then a single 12005 failure to the
        // listener.
        assertEquals(8, requests("check_pay_result2", zeusOrderId));
        // Waits after the 1st to 7th query: 1 + 1.5 + 1.5 + 2 + 2 + 2 + 3 seconds.
        assertTrue(android.os.SystemClock.uptimeMillis() - start >= 13000);
    }

    @Test
    public void badParametersAPriceUnderTheListAndSwitchedOffPayAreRefused() throws Exception {
        PayParams noProduct = diamonds(6);
        noProduct.setProductId("");
        // An empty product id fails with 12004, and the message includes the params' toString.
        assertEquals("12004:msg=[支付参数错误，productId字段为空]，PayParams=[" + noProduct + "]", pay(noProduct));
        PayParams badName = diamonds(6);
        badName.setProductName("钻石 x10");
        // The space in the product name makes it fail the name check.
        assertTrue(((String) pay(badName)).startsWith("12004:msg=[支付参数错误，productName字段包含特殊字符]"));

        // Turns the price check on and keeps pay enabled.
        switches("true", "false");
        // Listed at 6 yuan: 5.40 is the least accepted.
        assertTrue(((String) pay(diamonds(5))).startsWith("12004:msg=[支付参数错误，支付异常]"));
        assertEquals("12003:支付取消", pay(diamonds(6)));

        switches("false", "true");
        // With pay switched off, the call fails at once and a PayDisableDialog is left showing.
        assertEquals("12003:支付失败，不支持支付功能", pay(diamonds(6)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDisableDialog);
        assertTrue(dialog.isShowing());
        // Switches both flags back off because the stored remote config outlives this test.
        switches("false", "false");
    }

    @Test
    public void officialSiteOrdersAreCountedAndConfirmed() throws Exception {
        JSONObject order = new JSONObject();
        order.put("zeusOrderId", "C20261212000000000100001001");
        order.put("productId", "1001");
        order.put("productName", "钻石");
        order.put("productNum", 3);
        // Three of product 1001 at 600 each make 1800.
        order.put("payAmount", 1800);
        order.put("payTime", System.currentTimeMillis());
        // The queries made at login are over.
        Player.settle();
        // A baseline taken after login's own queries, so only this test's report is counted.
        int reports = requests("zeus_officialpay_order_report_success");
        PayRoutes.addOfficialPayOrder(LoginManager.getCachedUid(), order);
        OfficialPayQuery.queryOfficialPayOrders();
        // The server's list for the user empties once the SDK confirms the order.
        Player.waitFor(() -> PayRoutes.officialOrders(LoginManager.getCachedUid()).isEmpty());
        assertTrue(PayRoutes.officialOrders(LoginManager.getCachedUid()).isEmpty());
        Player.waitFor(() -> requests("zeus_officialpay_order_report_success") > reports);
        assertEquals(reports + 1, requests("zeus_officialpay_order_report_success"));
        // Confirmed orders are not handed out again.
        OfficialPayQuery.queryOfficialPayOrders();
        Player.settle();
        // The second query finds nothing to confirm, so the report count stays one above the
        // baseline.
        assertEquals(reports + 1, requests("zeus_officialpay_order_report_success"));
    }

    private static int requests(String path) {
        int count = 0;
        for (StubServer.Exchange ex : StubServer.received) {
            count += ex.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void productIdsLoadAndPayResultsUpload() throws Exception {
        // Loading is asynchronous; the wait ends once the list is non-null and not empty.
        PayManager.getInstance().loadProductIdInfo();
        Player.waitFor(() -> PayManager.getInstance().getProductIdInfoList() != null
                && !PayManager.getInstance().getProductIdInfoList().isEmpty());
        ProductIdInfo info = (ProductIdInfo) PayManager.getInstance().getProductIdInfoList().get(0);
        // The first entry carries the Xiaomi product code registered in productsListed.
        assertEquals("mi_diamond", info.getExtraProductId());

        List<String> uploaded = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                uploaded.add("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                uploaded.add(code + ":" + msg);
            }
        };
        PayManager.getInstance().uploadPayOrderInfo("{\"orderId\":\"C1\",\"price\":600}", callback);
        // The empty upload fails before the first upload's network answer arrives, so its failure
        // is entry 0 and the success is entry 1.
        PayManager.getInstance().uploadPayOrderInfo("", callback);
        Player.waitFor(() -> uploaded.size() == 2);
        assertEquals("-1:[uploadPayOrderInfo failed] order info is null", uploaded.get(0));
        assertEquals("ok", uploaded.get(1));
        // StubServer's last recorded upload holds the order id sent in the first call.
        assertEquals("C1", PayRoutes.uploads.get(PayRoutes.uploads.size() - 1).getString("orderId"));
    }
}
