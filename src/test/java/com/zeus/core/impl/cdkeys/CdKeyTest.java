/*
 * Exercises redeem codes, the access-key dialog, the sensitive-words check and the
 * customer-service intents, against server routes where each test registers its own codes. Each
 * test begins with the activity returned by GameStart.game(), and ExitGuard.reset runs after each
 * one. Both redeem paths, the dialog listener and the direct useCdKey callback, append "ok:" or
 * "failed:" strings to one shared list. Tests wait on that list's size and read its entries by
 * position. The requests helper counts the exchanges the server has received for a path, which
 * shows whether a refused code ever reached it.
 */
package com.zeus.core.impl.cdkeys;

import static com.zeus.core.impl.support.GameStart.game;
import static com.zeus.core.impl.support.GameStart.idle;
import static com.zeus.core.impl.support.GameStart.remoteSwitch;
import static com.zeus.core.impl.support.GameStart.view;
import static com.zeus.core.impl.support.GameStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.ContentType;
import com.zeus.core.api.base.OnSensitiveWordsCheckListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.stub.server.ServiceRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeem codes and the access key against the stand-in server, and the sensitive-words check.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CdKeyTest {
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        game = game().get();
    }

    @After
    public void stopGuard() {
        ExitGuard.reset();
    }

    private final OnUseCdKeyListener listener = new OnUseCdKeyListener() {
        @Override
        public void onSuccess(String productId) {
            results.add("ok:" + productId);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed:" + code);
        }
    };

    /**
     * Takes the latest dialog, so it must run after the dialog is shown and idle() has run; the
     * input and commit view ids share the given prefix.
     */
    private Dialog enterCode(String prefix, String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, prefix + "_input")).setText(code);
        view(dialog, prefix + "_commit").performClick();
        return dialog;
    }

    /**
     * Counts every exchange the server has recorded so far, not only this test's, so callers
     * compare it with a count taken earlier.
     */
    private static int requests(String path) {
        int count = 0;
        for (StubServer.Exchange ex : StubServer.received) {
            count += ex.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void registeredCodeRedeemsOnceAndIsRefusedTheSecondTime() throws Exception {
        ServiceRoutes.registerRedeemCode("ZEUSGIFT20240001", "diamond_100");
        // Two rounds with the same code: the first redeems diamond_100, the second is refused with
        // 1104, and the dialog closes in both.
        for (int i = 0; i < 2; i++) {
            CdKeyHelper.useCdKeyInDialog(game, listener);
            idle();
            Dialog dialog = enterCode("zeus_dialog_cd_key", "ZEUSGIFT20240001");
            // Copied into a local that is final for each round, so the lambda below can read it.
            int expected = i + 1;
            waitFor(() -> results.size() == expected);
            assertFalse(dialog.isShowing());
        }
        assertEquals("ok:diamond_100", results.get(0));
        assertEquals("failed:1104", results.get(1));
    }

    @Test
    public void emptyCodeIsRefusedByTheDialogWithoutARequest() {
        // Read first, so only requests made by this test could change the count.
        int before = requests("use_redeem_code2");
        CdKeyHelper.useCdKeyInDialog(game, listener);
        idle();
        Dialog dialog = enterCode("zeus_dialog_cd_key", "");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(before, requests("use_redeem_code2"));
        view(dialog, "zeus_dialog_cd_key_close").performClick();
        // Closing the dialog reports 1102; the entry is removed so the next check reads index 0.
        assertEquals("failed:1102", results.remove(0));
        // Too short for any code format: refused before the server too.
        CdKeyHelper.useCdKey("AB", null, new Callback());
        assertEquals("failed:1104", results.get(0));
        assertEquals(before, requests("use_redeem_code2"));
    }

    @Test
    public void commandProductsActInsteadOfGrantingAnItem() throws Exception {
        ServiceRoutes.registerRedeemCode("ZEUSTESTMODE0001", "test_mode");
        ServiceRoutes.registerRedeemCode("ZEUSOPENALL00001", "open_all");
        // Each command code is awaited before the next is sent. Both report -1 to the callback,
        // yet the asserts below show the test-mode and open-all flags set in the cache.
        CdKeyHelper.useCdKey("ZEUSTESTMODE0001", null, new Callback());
        waitFor(() -> results.size() == 1);
        CdKeyHelper.useCdKey("ZEUSOPENALL00001", null, new Callback());
        waitFor(() -> results.size() == 2);
        assertEquals("failed:-1", results.get(0));
        assertEquals("failed:-1", results.get(1));
        assertTrue(ZeusCache.getInstance().getBoolean("core_test_mode"));
        assertTrue(ZeusCache.getInstance().getBoolean("core_open_all_switch"));
    }

    @Test
    public void accessKeyDialogStaysUntilARegisteredKeyIsEntered() throws Exception {
        // The remote switch turns the access-key check on for this test only.
        remoteSwitch("zeus_access_key_user_switch", "true");
        ServiceRoutes.registerRedeemCode("ZEUSACCESSKEY001", "access");
        AccessKeyGuard.showAccessKeyDialog(game);
        idle();
        // An unregistered key gives the failure toast, leaves the dialog open and leaves the
        // stored result false.
        Dialog dialog = enterCode("zeus_dialog_access_key", "ZEUSNOTREGISTERED");
        waitFor(() -> "通行口令验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(ZeusCache.getInstance().getBoolean("zeus_access_key_result"));

        // The same dialog takes the second key, since it stayed open and is still the latest.
        enterCode("zeus_dialog_access_key", "ZEUSACCESSKEY001");
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertTrue(ZeusCache.getInstance().getBoolean("zeus_access_key_result"));
    }

    @Test
    public void sensitiveTextIsFlaggedAndPlainTextPasses() throws Exception {
        OnSensitiveWordsCheckListener check = new OnSensitiveWordsCheckListener() {
            @Override
            public void onSuccess(String text) {
                results.add("ok:" + text);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + code + ":" + msg);
            }
        };
        ZeusPlatform.getInstance().sensitiveWordsCheck("来玩外挂吧", ContentType.NICKNAME, check);
        waitFor(() -> results.size() == 1);
        ZeusPlatform.getInstance().sensitiveWordsCheck("快乐玩家", ContentType.NICKNAME, check);
        waitFor(() -> results.size() == 2);
        // A flagged nickname fails with code -2 and a message naming the word; plain text comes
        // back unchanged through onSuccess.
        assertEquals("failed:-2:包含敏感词：外挂", results.get(0));
        assertEquals("ok:快乐玩家", results.get(1));
    }

    @Test
    public void customerServiceOpensTheSystemScreens() {
        ZeusPlatform.getInstance().callPhone("4001234567");
        // Each call starts an activity from the game, and getNextStartedActivity hands them back
        // in the order they were started.
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        ZeusPlatform.getInstance().skipQQChat("10001");
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        ZeusPlatform.getInstance().joinQQGroup("groupkey");
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("groupkey"));
        // The support email is shown only while the "kefu" switch is on.
        ShadowToast.reset();
        com.zeus.core.impl.support.CustomerService.showServiceEmail();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Callback for the direct useCdKey calls, feeding the same results list in the same "ok:" and
     * "failed:" form as the dialog listener.
     */
    private class Callback implements RequestCallback {
        @Override
        public void onSuccess(String result) {
            results.add("ok:" + result);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed:" + code);
        }
    }
}
