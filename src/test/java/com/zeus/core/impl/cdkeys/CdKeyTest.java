package com.zeus.core.impl.cdkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.ContentType;
import com.zeus.core.api.base.OnSensitiveWordsCheckListener;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.stub.server.ServiceRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CdKeyTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void sensitiveTextIsFlaggedAndPlainTextPasses() throws Exception {
        PrivacyPolicyManager.setPolicyAgreed(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.Lifecycle.onCreate(activity);
        List<String> results = new ArrayList<>();
        OnSensitiveWordsCheckListener listener = new OnSensitiveWordsCheckListener() {
            @Override
            public void onSuccess(String text) {
                results.add("ok:" + text);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + code + ":" + msg);
            }
        };
        ZeusPlatform.getInstance().sensitiveWordsCheck("来玩外挂吧", ContentType.NICKNAME, listener);
        waitFor(() -> results.size() == 1);
        ZeusPlatform.getInstance().sensitiveWordsCheck("快乐玩家", ContentType.NICKNAME, listener);
        waitFor(() -> results.size() == 2);
        assertEquals("failed:-2:包含敏感词：外挂", results.get(0));
        assertEquals("ok:快乐玩家", results.get(1));
    }
}
