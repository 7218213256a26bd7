/*
 * Drives the app's launch under Robolectric, with StubServer answering the SDK's requests. A first
 * launch clears stored consent and builds ZeusPrivacyActivity. The helpers read the
 * ZeusDialogActivity intent it starts, build that activity and find a dialog button by its
 * resource name. The tests check four paths: consent leads to AppActivity, and ZeusPlatform stays
 * initialised until that activity is destroyed; three refusals finish the launcher without the
 * game; stored consent runs the init fetches and skips the privacy screen; a permission result
 * forwarded through ZeusPlatform.Lifecycle completes a waiting request. The SDK's singletons
 * persist between tests, so each test sets the consent flag itself.
 */
package com.zeus.core.impl.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.base.activity.ZeusPrivacyActivity;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.initdelay.InitDelayManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.publisher.PublisherInfo;
import com.zeus.stub.server.InitRoutes;
import com.zeus.stub.server.StubServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start as the manifest sets it up: ZeusApplication, the launcher ZeusPrivacyActivity with its
 * privacy screen (ZeusDialogActivity, PrivacyPolicyDialog), then the game's AppActivity.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any activity or ApplicationProxy call makes a
        // network request.
        StubServer.start();
    }

    @After
    public void stopGuard() {
        // The guard's timer outlives the test; its next check must not land in another test.
        ExitGuard.reset();
    }

    /**
     * Polls at most 200 times, sleeping 25 ms and draining the main looper on each pass, so it
     * waits about 5 seconds of real time at most. It returns quietly when time runs out, so the
     * caller's asserts decide the outcome.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A first launch: no consent stored. */
    private static Activity launch() {
        // Consent is kept in SDK state that outlives a test, so it is cleared here to make the
        // launcher show the privacy screen.
        PrivacyPolicyManager.setPolicyAgreed(false);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume. The looper is then advanced by one second so that
        // anything the launcher posted with a delay has run before the caller reads its started
        // intents.
        Activity privacy = Robolectric.buildActivity(ZeusPrivacyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        return privacy;
    }

    private static View privacyScreenButton(Activity privacy, String name) {
        // getNextStartedActivity removes the intent from the shadow's queue. A later call
        // therefore sees only what the click starts.
        Intent screen = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ZeusDialogActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(102, screen.getIntExtra("DIALOG_TYPE", 0));
        // Building the dialog activity from the intent is what shows its dialog, so
        // getLatestDialog returns the privacy dialog.
        Robolectric.buildActivity(ZeusDialogActivity.class, screen).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The id is looked up by name at run time because the test has no compile-time reference
        // to the SDK's resource ids.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id",
                dialog.getContext().getPackageName()));
    }

    @Test
    public void gameActivityIsReachedAfterConsent() {
        Activity privacy = launch();
        // This click is the consent; the intent read next must therefore be the game's.
        privacyScreenButton(privacy, "zeus_dialog_privacy_policy_start").performClick();

        Intent game = shadowOf(privacy).getNextStartedActivity();
        assertNotNull("the game activity was not started after consent", game);
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(privacy.isFinishing());
        // Building AppActivity from the forwarded intent is what registers it as ZeusPlatform's
        // activity and runs the platform's init. destroy() then clears the init flag, as the last
        // assert shows.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, game).setup();
        assertSame(controller.get(), ZeusPlatform.getInstance().getActivity());
        assertTrue(ZeusPlatform.getInstance().isInit());
        controller.destroy();
        assertFalse(ZeusPlatform.getInstance().isInit());
    }

    @Test
    public void gameActivityIsNotReachedWithoutConsent() {
        Activity privacy = launch();
        View cancel = privacyScreenButton(privacy, "zeus_dialog_privacy_policy_cancel");
        // The first two refusals only remind; the third refuses.
        cancel.performClick();
        cancel.performClick();
        // After two refusals nothing has started and the launcher is still open.
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(privacy.isFinishing());
        cancel.performClick();

        // The third refusal finishes the launcher without starting any activity and leaves the SDK
        // without consent.
        assertNull("the game activity was started without consent", shadowOf(privacy).getNextStartedActivity());
        assertTrue(privacy.isFinishing());
        assertFalse(ZeusSDK.getInstance().isAgreePrivacyPolicy());
    }

    @Test
    public void storedConsentGoesStraightToTheGameAndRunsTheInitFetches() throws Exception {
        String appKey = ZeusSDK.getInstance().getAppKey();
        // Tells StubServer to answer this app key's init-delay request with event id tt_init and
        // rate 30, which the asserts read back.
        InitRoutes.setInitDelayConfig(appKey, "tt_init", 30);
        PrivacyPolicyManager.setPolicyAgreed(true);
        // The next launch of the app: Application.onCreate with consent stored.
        ApplicationProxy.onCreate(RuntimeEnvironment.getApplication());
        // The init fetches run off the main thread, so the test waits until both the init-delay
        // config and the publisher name have arrived.
        waitFor(() -> InitDelayManager.getConfig() != null && PublisherInfo.getPublisherName() != null);
        assertEquals("tt_init", InitDelayManager.getConfig().getEventId());
        assertEquals(30, InitDelayManager.getConfig().getRate());
        assertEquals(ZeusSDK.getInstance().getGamePublisher(), PublisherInfo.getPublisherName());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity privacy = Robolectric.buildActivity(ZeusPrivacyActivity.class, intent).setup().get();
        // With consent stored, the launcher starts AppActivity during setup itself, so no looper
        // time is needed before reading the intent.
        Intent game = shadowOf(privacy).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void permissionResultForwardedByTheGameEndsTheWaitingRequest() {
        PrivacyPolicyManager.setPolicyAgreed(true);
        // Built without an intent, with consent already set, so the game starts directly.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Activity game = controller.get();
        // No request in the last three days (the manager's window); the login removes READ_PHONE_STATE.
        ZeusCache.getInstance().saveLong("permission_request_timestamp", 0);
        // Adds CALL_PHONE so the request has a permission left to ask for.
        PermissionManager.addPermission(Manifest.permission.CALL_PHONE);
        final boolean[] completed = {false};
        // The callback only flips the flag; it must stay false while the system prompt is open.
        ZeusSDK.getInstance().requestPermission(game, () -> completed[0] = true);
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertFalse(completed[0]);

        // Feeds back the same request code and permissions with a denial. A denial still ends the
        // wait, so completed turns true.
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(completed[0]);
        controller.destroy();
    }
}
