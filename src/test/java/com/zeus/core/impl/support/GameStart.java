package com.zeus.core.impl.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.StubServer;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the support tests share: the stand-in server, the game started with consent stored (the app
 * was started by the runner from the manifest), and waiting for answers delivered on the main looper.
 */
public final class GameStart {
    private GameStart() {
    }

    public static ActivityController<AppActivity> game() throws Exception {
        StubServer.start();
        PrivacyPolicyManager.setPolicyAgreed(true);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** A platform switch as the remote config serves it, fetched again. */
    public static void remoteSwitch(String key, String value) throws InterruptedException {
        ConfigRoutes.setKeyValue(key, value);
        ZeusStorageManager.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor(() -> value.equals(ZeusStorageManager.getInstance().getString(key)));
    }

    public static View view(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName()));
    }
}
