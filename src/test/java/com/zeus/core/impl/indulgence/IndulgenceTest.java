package com.zeus.core.impl.indulgence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.core.impl.pay.Player;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.remoteconfig.manager.RemoteConfigManager;
import com.zeus.stub.server.ConfigRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Anti-addiction for a certified minor: the play-time section (20:00-21:00 on holidays and
 * weekends) with its count-down and exit dialogs (ZeusDialogActivity type 103), and the pay limits.
 * The Xiaomi channel leaves real name and anti-addiction to Xiaomi, so the test plays a channel that
 * leaves them to the SDK. The rules read the wall clock in the device's time zone; the test moves
 * that clock by moving the zone.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IndulgenceTest {

    /**
     * wallClock replaces the JVM default zone, so the original is kept here and restored after
     * each test.
     */
    private TimeZone zone;
    private Activity game;

    /** Sets the device's zone so that the wall clock reads hour:minute now. */
    private static void wallClock(int hour, int minute) {
        // The epoch falls at UTC midnight, so now % dayMillis is the UTC time of day.
        long now = System.currentTimeMillis();
        long dayMillis = 24L * 60 * 60 * 1000;
        // Adding dayMillis keeps the dividend positive for Java's %. For example, 20:30 wanted at
        // 10:00 UTC gives 73,800,000 − 36,000,000 = +10.5 h.
        long offset = ((hour * 60L + minute) * 60 * 1000 - now % dayMillis + dayMillis) % dayMillis;
        // The offset is folded into ±12 h. For example, 20:00 wanted at 02:00 UTC gives 18 h,
        // which becomes −6 h. At most 43,200,000 ms, so the int cast below holds.
        if (offset > dayMillis / 2) {
            offset -= dayMillis;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "PLAY"));
    }

    @Before
    public void minorOnASelfCertifyingChannel() throws Exception {
        zone = TimeZone.getDefault();
        game = Player.startAndLogin();
        Player.selfCertifyingChannel();
        // 20:30 falls inside the 20:00–21:00 section, so starting the checks shows the count-down.
        wallClock(20, 30);
        // This is read after the zone change, so it is the local date the rules will see.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Today a holiday, and the play-time and pay limits switched on in the remote config.
        ConfigRoutes.setConditionConfig("[{\"key\":\"holiday_date\",\"value\":\"" + today + "-" + today + "\"},"
                + "{\"key\":\"indulgence_time_switch\",\"value\":\"true\"},"
                + "{\"key\":\"indulgence_pay_switch\",\"value\":\"true\"}]");
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // fetchRemoteConfig is asynchronous; the stored holiday range shows it has landed.
        Player.waitFor(() -> (today + "-" + today).equals(ZeusStorageManager.getInstance().getString("holiday_date")));
        // The player certified as 12 (the login left the Xiaomi-certified adult).
        RealNameCertification.saveCertified(true);
        RealNameCertification.saveAge(12);
        // Reloads the rules, which take in the holidays from the config.
        IndulgenceManager.init();
    }

    @After
    public void restore() throws Exception {
        Player.xiaomiChannel();
        TimeZone.setDefault(zone);
    }

    @Test
    public void thePlayTimeDialogCountsDownAndTellsToExitWhenTheTimeIsUp() throws Exception {
        // Today is a holiday at 20:30, so this opens the count-down dialog.
        IndulgenceManager.start();
        Dialog countDown = Player.nextSdkDialog(103);
        assertEquals("未成年人防沉迷提示", ((TextView) Player.view(countDown, "zeus_dialog_indulgence_title")).getText().toString());
        String left = ((TextView) Player.view(countDown, "zeus_dialog_indulgence_item_2")).getText().toString();
        // The seconds already past 20:30 leave either 29 or 30 whole minutes.
        assertTrue(left, left.matches("本次可游戏时段剩余(29|30)分钟"));
        Player.view(countDown, "zeus_dialog_indulgence_close").performClick();
        Player.backToGame();

        // 21:05: the section is over; the next check (every 30 s) finds it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier dialogs looked at
        }
        wallClock(21, 5);
        // Called directly instead of waiting out the 30 s period.
        IndulgenceManager.checkLimitOnline();
        Dialog timeUp = Player.nextSdkDialog(103);
        TextView content = Player.view(timeUp, "zeus_dialog_indulgence_content");
        assertTrue(content.getText().toString().contains("20时至21时"));
        assertEquals("退出游戏", ((TextView) Player.view(timeUp, "zeus_dialog_indulgence_next")).getText().toString());
        // The close button is hidden, so the only way out is the exit button.
        assertEquals(View.GONE, Player.view(timeUp, "zeus_dialog_indulgence_close").getVisibility());
    }

    @Test
    public void aMinorPaysNoMoreThanTheSingleAndMonthlyLimits() throws Exception {
        // Only the pay notice is looked at here: the play-time checks stay off.
        IndulgenceManager.stop();
        List<String> results = new ArrayList<>();
        OnPayListener listener = new OnPayListener() {
            @Override
            public void onPaySuccess(PayOrderInfo payOrderInfo) {
                results.add("paid");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                results.add(code + ":" + msg);
            }
        };
        PayParams params = new PayParams();
        params.setProductId("1001");
        params.setProductName("钻石");
        params.setProductDesc("一袋钻石");
        // 60 is above the single limit of 50, so the pay is refused before any order.
        params.setPrice(60);
        PayManager.getInstance().pay(game, params, listener);
        Player.waitFor(() -> !results.isEmpty());
        // The failure code 12003 comes first, and the notice dialog opens alongside it.
        assertTrue(results.get(0), results.get(0).startsWith("12003:msg=[支付失败，未成年人支付限制]"));
        Dialog notice = Player.nextSdkDialog(103);
        String content = ((TextView) Player.view(notice, "zeus_dialog_indulgence_content")).getText().toString();
        assertTrue(content, content.contains("未满16周岁的用户单次充值金额不得超过50元"));
        Player.view(notice, "zeus_dialog_indulgence_close").performClick();

        // 30 passes the single limit of 50; with 180 paid this month only 20 is left.
        assertTrue(IndulgenceManager.checkPayAllowed(30));
        IndulgenceManager.recordPayAmount(180);
        // With 180 recorded, the single limit drops to what is left of the month.
        assertEquals(20f, IndulgenceManager.getSinglePayLimit(), 0);
        assertFalse(IndulgenceManager.checkPayAllowed(30));
        // A pay equal to the remaining 20 passes, so the limit is inclusive.
        assertTrue(IndulgenceManager.checkPayAllowed(20));
    }
}
