/*
 * Drives the cash-out flow against server routes that hold a balance for each user id. Each test
 * starts from a logged-in player with a balance of 1000 fen, today's count at zero and the
 * last-call time moved back. It then either clicks through the screen's dialogs or calls
 * requestCashOut directly, recording each listener result as a string. The screen test registers
 * its state and ad listeners on the cashout2 CashOutManager, while history, order query and the
 * daily count come from the CashOutManager in this package; their state is static and carries from
 * test to test. The last test points the SDK host at a local TLS socket whose Date header is a day
 * old.
 */
package com.zeus.core.impl.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.OnQueryCashOutHistoryListener;
import com.zeus.cash.api.OnQueryCashOutOrderListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.api.entity.CashOutOrderInfo;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.pay.Player;
import com.zeus.stub.server.CashOutRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.List;

/**
 * Cash-out: the cash-out screen (ZeusDialogActivity type 106) with its apply and account dialogs,
 * the request the server accepts within the player's balance and daily amount, the history and
 * order query, the state broadcast and the screen's ad slot.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CashOutTest {

    /**
     * Results in arrival order: "ok:" plus the order id, or the code and message joined by a
     * colon; tests read the newest entry or search the list.
     */
    private final List<String> results = new ArrayList<>();
    private final OnCashOutListener listener = new OnCashOutListener() {
        @Override
        public void onSuccess(CashOutInfo cashOutInfo) {
            results.add("ok:" + cashOutInfo.getOrderId());
        }

        @Override
        public void onFailed(int code, String msg, CashOutInfo cashOutInfo) {
            results.add(code + ":" + msg);
        }
    };

    @Before
    public void loggedInWithABalance() throws Exception {
        Player.startAndLogin();
        // The balance is keyed by the id LoginManager holds, so it is set only after the login
        // above; 1000 fen is the 10 元 the screen test expects.
        CashOutRoutes.setBalance(LoginManager.getUserId(), 1000);
        // The count is kept by CashOutManager across tests; zero leaves all 5 of today's cash-outs
        // free, which the screen's tip shows.
        CashOutManager.saveTodayCashOutCount(0);
        tenSecondsLater();
    }

    /** The rule against calls within 10 s reads the device clock; the test moves the last call back. */
    private static void tenSecondsLater() throws Exception {
        Field last = CashOutManager.class.getDeclaredField("lastCashOutTime");
        last.setAccessible(true);
        // Subtracting 10001 ms from the stored time puts the previous call just over 10 s back, so
        // the next request is not refused as too frequent; the field is static, hence null as the
        // target.
        last.setLong(null, last.getLong(null) - 10001);
    }

    /**
     * Amount in fen; the enabled flag decides whether the item's slot on the apply dialog can be
     * chosen.
     */
    private static CashOutItemInfo item(int fen, boolean enabled) {
        CashOutItemInfo item = new CashOutItemInfo();
        item.setCash(fen);
        item.setState(enabled);
        return item;
    }

    private static CashOutInfo cashOut(String orderId, int fen) {
        CashOutInfo info = new CashOutInfo();
        info.setOrderId(orderId);
        info.setAccount("player@example.com");
        info.setRealName("张小明");
        info.setCash(fen);
        info.setReason("通关奖励");
        return info;
    }

    /**
     * Sends one request and waits for exactly one new result. It then moves the last-call time
     * back, so a later request in the same test is not refused as too frequent, and returns that
     * result.
     */
    private String request(CashOutInfo info) throws Exception {
        // The size is read before the call, so a result that arrives on another thread before
        // waitFor starts is still counted.
        int before = results.size();
        CashOutManager.requestCashOut(info, listener);
        Player.waitFor(() -> results.size() > before);
        tenSecondsLater();
        return results.get(results.size() - 1);
    }

    @Test
    public void aCashOutOnTheScreenWithinTheBalanceIsAcceptedAndFoundInHistoryAndQuery() throws Exception {
        List<String> states = new ArrayList<>();
        com.zeus.core.impl.cashout2.CashOutManager.setCashOutStateListener(new OnCashOutStateListener() {
            @Override
            public void onCashOutRequestStart(CashOutItemInfo cashOutItemInfo, String orderId) {
                states.add("start:" + cashOutItemInfo.getCash());
            }

            @Override
            public void onCashOutSuccess(CashOutItemInfo cashOutItemInfo, String orderId) {
                states.add("success:" + orderId);
            }

            @Override
            public void onCashOutFailed(int code, String msg, CashOutItemInfo cashOutItemInfo, String orderId) {
                states.add("failed:" + code);
            }
        });
        List<String> ads = new ArrayList<>();
        com.zeus.core.impl.cashout2.CashOutManager.setUiAdListener(new ICashOutUIAdListener() {
            @Override
            public void showAd(Activity activity, ViewGroup container, String scene) {
                container.addView(new View(activity));
                ads.add("show:" + scene);
            }

            @Override
            public void closeAd() {
                ads.add("close");
            }
        });
        ArrayList<CashOutItemInfo> items = new ArrayList<>();
        items.add(item(3000, true));
        items.add(item(500, true));
        items.add(item(30, false));
        // A balance of 1000 fen is shown as "¥ 10.00" on the main screen, and opening it asks the
        // ad listener for scene earningPage1.
        com.zeus.core.impl.cashout2.CashOutManager.showCashOutDialog(1000, items);
        Dialog main = Player.nextSdkDialog(106);
        assertEquals("¥ 10.00", ((TextView) Player.view(main, "zeus_dialog_cash_main_amount")).getText().toString());
        assertEquals("show:earningPage1", ads.get(0));

        Player.view(main, "zeus_dialog_cash_main_apply").performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        // Items come in order of amount; the first enabled one the balance covers is chosen (5 元).
        assertEquals("5.0 元", ((TextView) Player.view(apply, "zeus_dialog_cash_apply_type_1")).getText().toString());
        // Sorted by amount the slots hold 30, 500 and 3000 fen; slot 0 holds the 30-fen item
        // passed as disabled, so it is off.
        assertFalse(Player.view(apply, "zeus_dialog_cash_apply_type_0").isEnabled());
        // The tip shows 5 cash-outs left, the daily count of 5 minus today's 0.
        assertEquals("今日剩余提现次数：5次", ((TextView) Player.view(apply, "zeus_dialog_cash_apply_count_tips")).getText().toString());
        // Without the agreement ticked, applying only asks for it.
        Player.view(apply, "zeus_dialog_cash_apply_btn").performClick();
        Player.settle();
        assertEquals("请先阅读并同意提现协议！", ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest one, so the refused click opened nothing new.
        assertSame(apply, ShadowDialog.getLatestDialog());
        Player.view(apply, "zeus_dialog_cash_apply_agreement").performClick();
        Player.view(apply, "zeus_dialog_cash_apply_btn").performClick();
        // With the agreement ticked the same button opens the account dialog, which is now the
        // latest dialog.
        Dialog account = ShadowDialog.getLatestDialog();
        ((EditText) Player.view(account, "zeus_dialog_cash_apply_info_name")).setText("张小明");
        ((EditText) Player.view(account, "zeus_dialog_cash_apply_info_account")).setText("player@example.com");
        Player.view(account, "zeus_dialog_cash_apply_info_btn").performClick();
        // Two states are awaited, the start and then the outcome; the assertions below expect the
        // outcome to be a success.
        Player.waitFor(() -> states.size() > 1);

        assertEquals("start:500", states.get(0));
        // The order id is cut out of the success state, so history and query can be matched
        // against it.
        String orderId = states.get(1).substring("success:".length());
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isShowing());
        assertEquals("close", ads.get(ads.size() - 1));
        // 1000 − 500 = 500 fen is left, and today's count has gone from 0 to 1.
        assertEquals(500, CashOutRoutes.balance(LoginManager.getUserId()));
        assertEquals(1, CashOutManager.getTodayCashOutCount());

        // A success refreshes the history the SDK keeps.
        Player.waitFor(() -> CashOutManager.cachedHistory != null
                && orderId.equals(((CashOutOrderInfo) CashOutManager.cachedHistory.get(CashOutManager.cachedHistory.size() - 1)).getOrderId()));
        List<Object> history = new ArrayList<>();
        CashOutManager.queryCashOutHistory(new OnQueryCashOutHistoryListener() {
            @Override
            public void onSuccess(List orderInfoList) {
                history.addAll(orderInfoList);
            }

            @Override
            public void onFailed(int code, String msg) {
                history.add(code);
            }
        });
        Player.waitFor(() -> !history.isEmpty());
        // The newest order is expected at the end of the history list.
        CashOutOrderInfo last = (CashOutOrderInfo) history.get(history.size() - 1);
        assertEquals(orderId, last.getOrderId());
        assertEquals(500, last.getCash());

        List<Object> queried = new ArrayList<>();
        OnQueryCashOutOrderListener queryListener = new OnQueryCashOutOrderListener() {
            @Override
            public void onSuccess(CashOutOrderInfo orderInfo) {
                queried.add(orderInfo);
            }

            @Override
            public void onFailed(int code, String msg, String id) {
                queried.add(code + ":" + msg);
            }
        };
        CashOutManager.queryCashOutOrder(orderId, queryListener);
        // The first result is awaited before the second query is sent, so index 0 belongs to the
        // real order and index 1 to the unknown one.
        Player.waitFor(() -> queried.size() == 1);
        CashOutManager.queryCashOutOrder("T000unknown", queryListener);
        Player.waitFor(() -> queried.size() == 2);
        CashOutOrderInfo found = (CashOutOrderInfo) queried.get(0);
        assertEquals(500, found.getCash());
        // The unknown id ends in onFailed, recorded as the code, a colon and the server's message.
        assertEquals("13005:query failed,order not found.", queried.get(1));
    }

    @Test
    public void aCashOutPastTheBalanceOrTheDailyLimitsIsRefusedWithItsNotice() throws Exception {
        // T001 asks 1500 fen of a 1000-fen balance and is refused. With 5000 the same amount
        // passes, leaving 3500 and 1500 fen used today.
        assertEquals("13005:可提现余额不足", request(cashOut("T001", 1500)));
        CashOutRoutes.setBalance(LoginManager.getUserId(), 5000);
        assertTrue(request(cashOut("T002", 1500)).startsWith("ok:"));
        // The server's daily amount (20 元) would be passed.
        assertEquals("13005:超出今日提现额度", request(cashOut("T003", 600)));
        // A 5-fen request is refused with the separate code 13003.
        assertEquals("13003:提现金额错误", request(cashOut("T004", 5)));

        // The SDK's own daily count: 5 a day.
        CashOutManager.saveTodayCashOutCount(5);
        // With the count at 5 even a 100-fen request is refused, though the balance (3500) and the
        // day's amount (1500 + 100 ≤ 2000) would allow it.
        assertEquals("13005:超出每天提现次数限制，请明天再尝试提现", request(cashOut("T005", 100)));
        // Dropping the count to 2 lets the next request through.
        CashOutManager.saveTodayCashOutCount(2);

        // A second call within 10 s.
        CashOutManager.requestCashOut(cashOut("T006", 100), listener);
        CashOutManager.requestCashOut(cashOut("T007", 100), listener);
        Player.waitFor(() -> results.size() >= 7);
        assertTrue(results.contains("13004:提现调用太频繁，请稍后重试..."));
        assertTrue(results.contains("ok:T006"));
        // 5000 − 1500 (T002) − 100 (T006) = 3400 fen, so the refused T007 took nothing.
        assertEquals(3400, CashOutRoutes.balance(LoginManager.getUserId()));
    }

    @Test
    public void aCashOutIsRefusedWhenTheServersDateIsNotTheDevicesDay() throws Exception {
        // The network time is the Date header of the SDK's host: here a host whose clock is a day behind.
        ServerSocket socket = StubServer.sslContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 86400000 ms is one day, so the header carries the previous day's date in GMT.
        final String date = http.format(new Date(System.currentTimeMillis() - 86400000L));
        Thread host = new Thread(() -> {
            try (Socket client = socket.accept(); OutputStream out = client.getOutputStream()) {
                // Up to 1024 bytes of the request are read before the reply is written; the reply
                // has no body, only its Date header.
                client.getInputStream().read(new byte[1024]);
                out.write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } catch (Exception ignored) {
            }
        });
        host.start();
        // The host setting is shared, so the real value is kept here and put back in the finally
        // block for later tests.
        String realHost = PlatformParams.getHost();
        PlatformParams.getMetaData().putString("host", "127.0.0.1:" + socket.getLocalPort());
        try {
            assertEquals("13005:时间异常，请检查手机时间", request(cashOut("T010", 100)));
        } finally {
            PlatformParams.getMetaData().putString("host", realHost);
            socket.close();
        }
        // The refused request leaves the 1000-fen balance from setup untouched.
        assertEquals(1000, CashOutRoutes.balance(LoginManager.getUserId()));
    }
}
