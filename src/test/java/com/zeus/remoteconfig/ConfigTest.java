/*
 * Runs the remote config stack against a local stub server: a one-time setup seeds the server with
 * key-values and switches and records privacy consent, then the first two tests trigger fetches,
 * poll until values arrive, and check what the SDK reports. Tests run in name order, so test a
 * fetches once with no rules and then again after posting condition rules, and test b creates an
 * activity so the switch service loads. Tests c and d make no network calls: they run single
 * expressions through DefaultConditionConverter and ChainRuleMatcher against fixed element values.
 */
package com.zeus.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.config.api.ZeusConfig;
import com.zeus.config.impl.ifc.ISwitchConfigService;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.config3.SwitchManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.manager.RemoteConfigManager;
import com.zeus.remoteconfig.matcher.ChainRuleMatcher;
import com.zeus.remoteconfig.model.Element;
import com.zeus.remoteconfig.model.ElementValues;
import com.zeus.remoteconfig.parser.DefaultConditionConverter;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Remote config and switches as they are loaded from the server after consent, then the expression
 * rules and the operators. Conscrypt is off: the stand-in server's TLS needs the JDK's.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigTest {

    /**
     * Runs once for the class and seeds two key-values and two switches; the tests below read
     * exactly these values back through the SDK.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        ConfigRoutes.setKeyValue("kefu_qq", "12345");
        ConfigRoutes.setKeyValue("show_gift", "true");
        ConfigRoutes.setSwitch("zeus_new_ui", "true");
        ConfigRoutes.setSwitch("zeus_old_ui", "false");
        PrivacyPolicyManager.setPolicyAgreed(true);
    }

    /**
     * Polls up to 400 times at 25 ms, about ten seconds, and returns quietly on timeout, so a slow
     * fetch shows up as a failed assert after it rather than here. Idling the main looper on each
     * pass runs tasks the fetch posted to the main thread, which would otherwise not run while
     * this thread sleeps.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void a_theStartLoadsTheConfigAndARuleForThisChannelGivesItsValue() throws Exception {
        // The channel rules below are written for "xiaomi", so the test first pins that this is
        // the channel the SDK reports.
        assertEquals("xiaomi", ZeusSDK.getInstance().getChannelName());
        // No game activity here: the fetch that PrivacyPolicyManager.initAfterAgree makes after consent.
        // The server has no rules yet: its key-values are read all the same.
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        waitFor(() -> ZeusConfig.getInstance().getString("kefu_qq") != null);
        assertEquals("12345", ZeusConfig.getInstance().getString("kefu_qq"));

        // Three rules: greeting's condition names this channel, rival's names another, and broken
        // has no spaces around its operator.
        ConfigRoutes.setConditionConfig("["
                + "{\"key\":\"greeting\",\"value\":\"hello\",\"conditions\":[{\"exp\":\"app.channel eq xiaomi\",\"value\":\"hi xiaomi\"}]},"
                + "{\"key\":\"rival\",\"value\":\"plain\",\"conditions\":[{\"exp\":\"app.channel eq huawei\",\"value\":\"hi huawei\"}]},"
                + "{\"key\":\"broken\",\"value\":\"fallback\",\"conditions\":[{\"exp\":\"app.channel==xiaomi\",\"value\":\"never\"}]}]");
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // Waiting on greeting shows the second fetch has landed, and kefu_qq must still be
        // readable after it replaced the first result.
        waitFor(() -> ZeusConfig.getInstance().getString("greeting") != null
                && ZeusConfig.getInstance().getString("kefu_qq") != null);

        // The channel is xiaomi, so "app.channel eq xiaomi" holds and the condition's value
        // replaces the default "hello".
        assertEquals("hi xiaomi", ZeusConfig.getInstance().getString("greeting"));
        // The condition asks for huawei and fails, so the key keeps its default.
        assertEquals("plain", ZeusConfig.getInstance().getString("rival"));
        // The malformed expression is dropped by the parser, so the default stands.
        assertEquals("fallback", ZeusConfig.getInstance().getString("broken"));
        assertEquals("12345", ZeusConfig.getInstance().getString("kefu_qq"));
        // A key the server never sent reads as null.
        assertNull(ZeusConfig.getInstance().getString("missing_key"));
        // show_gift was seeded as a key-value, not a switch, yet SwitchManager reports it on.
        assertTrue(SwitchManager.isSwitchOn("show_gift"));
        assertFalse(SwitchManager.isSwitchOn("missing_key"));
    }

    @Test
    public void b_switchesLoadAndAMissingSwitchIsOff() throws Exception {
        ISwitchConfigService switches = (ISwitchConfigService) ServiceManager.getInstance().getService("switch_config_service");
        ExitGuard.setNativeInit(); // the test begins behind the exit guard with its own call
        // The game's activity: after consent the switch service fetches on its creation.
        ZeusPlatform.Lifecycle.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> switches.containsKey("zeus_new_ui"));

        assertTrue(switches.getBoolean("zeus_new_ui"));
        // containsKey separates a switch the server sent as false from one it never sent;
        // getBoolean gives false for both.
        assertTrue(switches.containsKey("zeus_old_ui"));
        assertFalse(switches.getBoolean("zeus_old_ui"));
        assertFalse(switches.containsKey("zeus_missing"));
        assertFalse(switches.getBoolean("zeus_missing"));
    }

    /**
     * Matches one expression against fixed values: channel xiaomi, version 5, pay amount 12.5. The
     * expression is wrapped in a Condition, converted, and the matcher's valid flag is returned.
     */
    private static boolean matches(String exp) {
        ElementValues values = new ElementValues();
        values.putString(Element.CHANNEL, "xiaomi");
        values.putInt(Element.APP_VERSION, 5);
        values.putFloat(Element.PAY_AMOUNT, 12.5f);
        ConfigInfo.Condition info = new ConfigInfo.Condition();
        info.setExp(exp);
        info.setValue("v");
        return new ChainRuleMatcher().match(values, new DefaultConditionConverter().convert(info)).valid;
    }

    @Test
    public void c_eachOperatorComparesAsItsRuleSays() {
        // Each holds for those values, e.g. version 5 "gt 4" and "le 5", amount 12.5 "gt 12.4",
        // and "include [xiao,mi]" because both pieces occur in xiaomi.
        String[] holds = {"app.channel eq xiaomi", "app.channel neq huawei", "app.channel include [xiao,mi]",
                "app.channel exclude [oppo,vivo]", "app.channel in [huawei, xiaomi]", "app.channel nin [huawei, oppo]",
                "app.version gt 4", "app.version ge 5", "app.version lt 6", "app.version le 5",
                "user.payamount gt 12.4", "user.payamount le 13", "app.channel eq xiaomi && app.version ge 5"};
        // "include [xiao,oppo]" fails because oppo is not in xiaomi, even though xiao is. A
        // non-numeric bound such as abc never matches, and one false side fails an && pair.
        String[] fails = {"app.channel eq huawei", "app.channel neq xiaomi", "app.channel include [xiao,oppo]",
                "app.channel exclude [mi]", "app.channel in [huawei, oppo]", "app.channel nin [huawei, xiaomi]",
                "app.version gt 5", "app.version ge 6", "app.version lt 5", "app.version le 4",
                "user.payamount lt 12", "app.version gt abc", "app.channel eq xiaomi && app.version ge 6"};
        // Every expression that went the wrong way is collected and compared with an empty list,
        // so a failure names all mismatches at once.
        List<String> wrong = new ArrayList<>();
        for (String exp : holds) {
            if (!matches(exp)) {
                wrong.add(exp);
            }
        }
        for (String exp : fails) {
            if (matches(exp)) {
                wrong.add(exp);
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void d_malformedExpressionsNeverMatch() {
        // No spaces around the operator, an unknown element, an unknown operator, one value too many.
        for (String exp : new String[]{"app.channel==xiaomi", "app.market eq xiaomi", "app.channel is xiaomi",
                "app.channel eq xiaomi eq huawei"}) {
            // Passing the expression as the message names the one that matched.
            assertFalse(exp, matches(exp));
        }
    }
}
