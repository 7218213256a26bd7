/*
 * Drives the privacy-consent flow under Robolectric and checks what the launcher starts next and
 * what PrivacyPolicyManager stores. The launcher activity asks for a dialog activity, and the test
 * clicks that dialog's views, which it looks up by resource name. Before each test, consent is
 * cleared and the stub server is started with a condition config that turns on
 * show_account_destroy, so the game's first session can be seen fetching it. launchAndShowPolicy
 * is the shared entry into the dialog. assertPageShown reads the latest dialog, so it must run
 * right after the click that opens a detail page.
 */
package com.zeus.core.impl.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.activity.ZeusPrivacyActivity;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.panel.SettingsDialog;
import com.zeus.core.impl.panel.UserCenterHelper;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.support.GameStart;
import com.zeus.policy.api.OnPrivacyPolicyListener;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.StubServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyPolicyTest {

    @Before
    public void notAgreedYet() throws Exception {
        // The agreeing tests store consent as true, so it is cleared before every test; otherwise
        // a later test would skip the dialog.
        PrivacyPolicyManager.setPolicyAgreed(false);
        StubServer.start();
        // Values are read only once a condition config has been parsed, so the switch is served
        // this way; the agreeing test later waits for it to reach ZeusStorageManager.
        ConfigRoutes.setConditionConfig("[{\"key\":\"show_account_destroy\",\"value\":\"true\",\"conditions\":[]}]");
    }

    /**
     * Resolves the id by its name at run time, so the tests depend only on the resource names used
     * in the SDK's layouts.
     */
    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /** Starts the launcher and the dialog screen it asks for; returns the launcher. */
    private static Activity launchAndShowPolicy() {
        Activity launcher = Robolectric.buildActivity(ZeusPrivacyActivity.class).setup().get();
        // A full second of main-looper time lets whatever the launcher posted in that span run,
        // including its request for the dialog screen.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Robolectric only records started activities, so the intent is taken from the launcher's
        // shadow and the dialog activity is then built from it by hand.
        Intent dialogIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ZeusDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // The default of 0 makes a missing DIALOG_TYPE extra fail this check instead of passing by
        // accident.
        assertEquals(102, dialogIntent.getIntExtra("DIALOG_TYPE", 0));
        Robolectric.buildActivity(ZeusDialogActivity.class, dialogIntent).setup();
        return launcher;
    }

    @Test
    public void agreeingHandsOnToTheGameAndIsNotAskedAgain() throws Exception {
        // The custom flag is set first, so the assertion below shows that launching through
        // ZeusPrivacyActivity turns it off again.
        PrivacyPolicyManager.setCustomPolicy(true);
        Activity launcher = launchAndShowPolicy();
        // The launcher asks for the SDK's own policy dialog, not a custom one.
        assertFalse(PrivacyPolicyManager.isCustomPolicy());
        Dialog policy = ShadowDialog.getLatestDialog();
        view(policy, "zeus_dialog_privacy_policy_start").performClick();
        // Idling runs the work the click posted, such as starting the game, before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(PrivacyPolicyManager.isPolicyAgreed());
        // The game intent is read from the same launcher, which is then expected to be finishing.
        Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.AppActivity", gameIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The game's activity, behind the exit guard: the remote config is fetched in this first session.
        ExitGuard.setNativeInit();
        Robolectric.buildActivity(AppActivity.class, gameIntent).setup();
        // Polls for up to 400 rounds of 25 ms (about ten seconds) while idling the looper; if the
        // value never arrives, the assertion after it fails.
        GameStart.waitFor(() -> ZeusStorageManager.getInstance().getBoolean("show_account_destroy"));
        assertTrue(ZeusStorageManager.getInstance().getBoolean("show_account_destroy"));

        // A second start goes straight to the game.
        Activity second = Robolectric.buildActivity(ZeusPrivacyActivity.class).setup().get();
        // With agreement already stored, the next activity this launcher starts is the game
        // itself.
        assertEquals("org.cocos2dx.javascript.AppActivity", shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingKeepsTheGameFromStarting() {
        Activity launcher = launchAndShowPolicy();
        Dialog policy = ShadowDialog.getLatestDialog();
        View cancel = view(policy, "zeus_dialog_privacy_policy_cancel");
        // The first two refusals only ask again; the third one ends the dialog.
        cancel.performClick();
        cancel.performClick();
        assertTrue(policy.isShowing());
        // The third refusal closes the dialog; the idle then lets the launcher finish.
        cancel.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(PrivacyPolicyManager.isPolicyAgreed());
        // The dialog intent was already taken inside launchAndShowPolicy, so null here means the
        // game was never started.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutAnActivityTheRequestIsRefusedAndAStoredAgreementAccepted() {
        // A one-element array lets the anonymous listener write a result the test can read, since
        // captured locals must be effectively final.
        String[] answer = new String[1];
        OnPrivacyPolicyListener listener = new OnPrivacyPolicyListener() {
            @Override
            public void onAccept() {
                answer[0] = "accept";
            }

            @Override
            public void onRefuse() {
                answer[0] = "refuse";
            }
        };
        // With a null activity and no stored agreement, onRefuse is called before requestPolicy
        // returns, as the assertion right after shows.
        PrivacyPolicyManager.requestPolicy(null, listener);
        assertEquals("refuse", answer[0]);
        PrivacyPolicyManager.setPolicyAgreed(true);
        // Once agreement is stored, the same null activity gets onAccept, and no dialog is
        // involved.
        PrivacyPolicyManager.requestPolicy(null, listener);
        assertEquals("accept", answer[0]);
    }

    @Test
    public void detailPagesOpenFromTheDialogAndTheSettingsPanel() {
        launchAndShowPolicy();
        Dialog policy = ShadowDialog.getLatestDialog();
        // The tips line links the user protocol and the privacy policy.
        android.widget.TextView tips = (android.widget.TextView) view(policy, "zeus_dialog_privacy_policy_tips");
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        // Exactly two clickable spans are expected: the first opens the terms of service and the
        // second the privacy policy.
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tips);
        assertPageShown("file:///android_asset/termsofservice.html");
        links[1].onClick(tips);
        assertPageShown("file:///android_asset/privacypolicy.html");
        view(policy, "zeus_dialog_privacy_policy_start").performClick();

        // A plain Activity is enough to host the detail and settings dialogs below.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyManager.showThirdSdkDetail(game);
        assertPageShown("file:///android_asset/Third-party_SDK_list.html");
        SettingsDialog settings = new SettingsDialog(game);
        settings.show();
        view(settings, "zeus_dialog_settings_policy").performClick();
        assertPageShown("file:///android_asset/privacypolicy.html");
        // The idle after show3 makes the dialog it shows the latest one before its info-list span
        // is clicked.
        UserCenterHelper.show3(game);
        ShadowLooper.idleMainLooper();
        android.widget.TextView infoList = (android.widget.TextView) view(ShadowDialog.getLatestDialog(), "zeus_dialog_user_center_info_list");
        ((Spanned) infoList.getText()).getSpans(0, infoList.length(), ClickableSpan.class)[0].onClick(infoList);
        assertPageShown("file:///android_asset/userinfolist.html");
    }

    /**
     * Reads only the latest dialog; it expects the details web view to be present and visible,
     * with exactly this asset URL as its last load.
     */
    private static void assertPageShown(String url) {
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        WebView web = (WebView) view(details, "zeus_privacy_policy_details_web");
        assertNotNull(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
