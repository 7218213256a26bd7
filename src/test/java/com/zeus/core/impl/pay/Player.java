package com.zeus.core.impl.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.stub.server.StubServer;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.IUserService;
import com.zeus.xiaomi.MiUserService;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the real-name, pay and cash-out tests share: the game started (the runner starts the app
 * from the manifest), the player logged in through the Xiaomi channel, and the SDK's dialog
 * activity opened from the intent the SDK started.
 */
public final class Player {
    /**
     * Both controllers are kept so backToGame can drive the two activities' lifecycles.
     */
    private static ActivityController<AppActivity> gameActivity;
    private static ActivityController<ZeusDialogActivity> sdkActivity;

    /**
     * Holds the original channel from selfCertifyingChannel until xiaomiChannel. It is null before
     * the first call.
     */
    private static IUserService xiaomi;

    private Player() {
    }

    /** A channel that leaves real-name certification and anti-addiction to the SDK. */
    public static class SelfCertifyingChannel extends MiUserService {
        @Override
        public boolean isSupportMethod(String method) {
            return super.isSupportMethod(method) || "realNameCertification".equals(method)
                    || "selfRealNameCertification".equals(method) || "openIndulgence".equals(method);
        }
    }

    /**
     * Reaches the private field "userService" by reflection. Renaming that field makes this throw
     * NoSuchFieldException.
     */
    private static Field channelField() throws Exception {
        Field field = UserServiceManager.class.getDeclaredField("userService");
        field.setAccessible(true);
        return field;
    }

    /**
     * The Xiaomi channel leaves real name and anti-addiction to Xiaomi; tests of the SDK's own play
     * a channel that leaves them to the SDK, until {@link #xiaomiChannel()}.
     */
    public static void selfCertifyingChannel() throws Exception {
        // The current channel is saved before it is replaced. Calling this twice without
        // xiaomiChannel between saves the self-certifying one, so Xiaomi could no longer be
        // restored.
        xiaomi = (IUserService) channelField().get(UserServiceManager.getInstance());
        channelField().set(UserServiceManager.getInstance(), new SelfCertifyingChannel());
    }

    public static void xiaomiChannel() throws Exception {
        channelField().set(UserServiceManager.getInstance(), xiaomi);
    }

    /** The game's activity, started with consent given, and the player logged in. */
    public static Activity startAndLogin() throws Exception {
        // The exit guard ends the app a few seconds after the game starts, as the stand-in native
        // library never reports its init: these flows begin behind it with the test's own call.
        ExitGuard.setNativeInit();
        StubServer.start();
        PrivacyPolicyManager.setPolicyAgreed(true);
        LoginManager.setAuth(false);
        gameActivity = Robolectric.buildActivity(AppActivity.class).setup();
        Activity game = gameActivity.get();
        // A one-element array, so the anonymous listener can write the answer.
        final String[] result = new String[1];
        LoginHelper.login(game, new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                result[0] = userInfo.getUserId();
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                result[0] = "failed:" + code;
            }
        });
        waitFor(() -> result[0] != null);
        // Login success is judged by isAuth, not by the listener. On timeout the error reads
        // "login null".
        if (!LoginManager.isAuth()) {
            throw new AssertionError("login " + result[0]);
        }
        return game;
    }

    /** Lets the main thread's clock run on while the network answers. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: about 6 s of real sleep and 15 s of looper time. On timeout it
        // returns without failing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets late answers arrive where none should come. */
    public static void settle() throws InterruptedException {
        // Always runs all 50 rounds: 1 s of real sleep and 2.5 s of looper time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The next ZeusDialogActivity the SDK started, created, with the dialog it shows. */
    public static Dialog nextSdkDialog(int dialogType) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // Takes started intents off the queue until one opens ZeusDialogActivity with this
            // DIALOG_TYPE. Intents skipped on the way are consumed. A missing extra reads as 0.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && !(ZeusDialogActivity.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("DIALOG_TYPE", 0) == dialogType)) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        if (started[0] == null) {
            throw new AssertionError("no dialog " + dialogType);
        }
        // Robolectric does not start the activity from the intent, so it is built here with that
        // intent. Its dialog is then the latest one.
        sdkActivity = Robolectric.buildActivity(ZeusDialogActivity.class, started[0]).setup();
        return ShadowDialog.getLatestDialog();
    }

    /** The SDK's dialog activity goes away and the game's comes back to the front. */
    public static void backToGame() {
        // Needs nextSdkDialog and startAndLogin to have run first; otherwise a controller is null.
        sdkActivity.pause().stop().destroy();
        gameActivity.resume();
    }

    /**
     * The cast is unchecked: a wrong T fails only where the caller uses the view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String idName) {
        return (T) dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName()));
    }
}
