package com.zeus.core.impl.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.remoteconfig.manager.RemoteConfigManager;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.StubServer;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the support tests share: the stand-in server, the game started with consent stored (the app
 * was started by the runner from the manifest), and waiting for answers delivered on the main looper.
 */
public final class GameStart {
    private GameStart() {
    }

    /**
     * The server runs before the activity setup so the requests made during the start get answers,
     * and consent is stored first so the start runs as for a player who has agreed.
     */
    public static ActivityController<AppActivity> game() throws Exception {
        // The exit guard (tested with the start) ends the app a few seconds in: the tests begin
        // behind it with their own call.
        ExitGuard.setNativeInit();
        StubServer.start();
        PrivacyPolicyManager.setPolicyAgreed(true);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs what the setup posted to the main looper before the test sees the activity.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times 25 ms apart, about 10 s, and drains the main looper each round; on
     * timeout it returns quietly, so the caller's next assertion reports the failure.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** A platform switch as the remote config serves it, fetched again. */
    public static void remoteSwitch(String key, String value) throws InterruptedException {
        ConfigRoutes.setKeyValue(key, value);
        // Values are read once a condition config has been parsed.
        ConfigRoutes.setConditionConfig("[{\"key\":\"" + key + "\",\"value\":\"" + value + "\",\"conditions\":[]}]");
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // Returns once the storage manager holds the new value, so callers see the switch as the
        // SDK reads it.
        waitFor(() -> value.equals(ZeusStorageManager.getInstance().getString(key)));
    }

    public static View view(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName()));
    }
}
