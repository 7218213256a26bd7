/*
 * Tests the OAID lookup on a Robolectric machine where no manufacturer's id service is installed,
 * so every lookup ends without an id. Because state persists, the methods run in name order. The
 * first registers a listener service with ServiceManager and triggers the lookup through the
 * consent callback. The second checks the validity rules and that init takes a cached id. The
 * third drives OaidHelper once per manufacturer name and records which service package it tried to
 * bind. waitFor sleeps for real and advances the main looper, so results posted later reach the
 * callbacks.
 */
package com.zeus.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.OnGetOaidCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.service.ServiceManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The OAID lookup on this machine, where no maker's id service exists. OaidManager keeps its state
 * for the process, so the lookup test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OaidTest {

    /**
     * Gives up after 400 rounds; the caller's assertions then report whatever did arrive.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // The end of the lookup is posted to the main thread 500 ms later.
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    /** A service that wants the OAID, as ServiceManager's services may. */
    static class OaidListener implements IService, OnGetOaidCallback {
        /**
         * A thread-safe list, since the answer may be delivered off the test thread.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public void init(Context context) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void onGetOaidFinish(String oaid) {
            // String.valueOf turns a null id into the text null, which the first test expects.
            received.add(String.valueOf(oaid));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void a_afterConsentTheLookupEndsWithNoIdAndCachesNothing() throws Exception {
        OaidListener listener = new OaidListener();
        // Placed straight into the service map, so the consent callback below reaches it like any
        // other service.
        ServiceManager.getInstance().getServices().put("oaid_listener", listener);
        PrivacyPolicyManager.setPolicyAgreed(true);
        // Consent is stored before the agree callback that the lookup follows.
        ServiceManager.getInstance().onPrivacyPolicyAgree();
        waitFor(() -> !listener.received.isEmpty());

        // A single answer of null; the id stays unset and nothing is cached under zeus_oaid.
        assertEquals(List.of("null"), listener.received);
        assertNull(OaidManager.getOaid2());
        assertTrue(TextUtils.isEmpty(ZeusCache.getInstance().getString("zeus_oaid")));
    }

    @Test
    public void b_aValidCachedIdIsTakenWithoutALookup() {
        for (String invalid : new String[]{"", "00000000-0000-0000-0000-000000000000", "unknown", "NULL", "aaaa-aaaa"}) {
            // Each sample string is passed as the message, so a failure names the value that was
            // accepted.
            assertFalse(invalid, OaidManager.isValidOaid(invalid));
        }
        ZeusCache.getInstance().saveString("zeus_oaid", "7a3f9c21-55e0-4d2b-9f1e-0c8b6d4e2a11");
        // init takes the valid cached id, and ZeusSDK's getOID returns the same value.
        OaidManager.init(RuntimeEnvironment.getApplication());
        assertEquals("7a3f9c21-55e0-4d2b-9f1e-0c8b6d4e2a11", OaidManager.getOaid2());
        assertEquals("7a3f9c21-55e0-4d2b-9f1e-0c8b6d4e2a11", ZeusSDK.getInstance().getOID());
    }

    @Test
    public void c_theIdServiceOfTheDevicesMakerIsAsked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each row pairs a manufacturer name with the package whose service the helper is expected
        // to bind, or null where no bind is expected.
        String[][] makers = {{"OPPO", "com.heytap.openid"}, {"OnePlus", "com.heytap.openid"},
                {"samsung", "com.samsung.android.deviceidservice"}, {"LENOVO", "com.zui.deviceidservice"},
                {"motorola", "com.zui.deviceidservice"},
                {"ZTE", "com.mdid.msa"}, {"vivo", null}};
        List<String> asked = new ArrayList<>();
        for (String[] maker : makers) {
            // The manufacturer is changed for each row, and a new OaidHelper runs every lookup.
            ShadowBuild.setManufacturer(maker[0]);
            List<String> results = new CopyOnWriteArrayList<>();
            new OaidHelper().getOaid(app, new OnOaidCallback() {
                @Override
                public void onSuccess(String oaid) {
                    results.add("ok:" + oaid);
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    results.add("failed:" + code);
                }
            });
            waitFor(() -> !results.isEmpty());
            // The started-service intent, if any, gives the package that was asked; it is null
            // when nothing was bound.
            Intent bound = shadowOf(app).getNextStartedService();
            asked.add(maker[0] + ":" + (bound == null ? null : bound.getComponent().getPackageName()) + ":" + results);
        }
        List<String> expected = new ArrayList<>();
        for (String[] maker : makers) {
            // Every row is expected to fail with code -1, since none of these services exist here.
            expected.add(maker[0] + ":" + maker[1] + ":[failed:-1]");
        }
        assertEquals(expected, asked);
    }
}
