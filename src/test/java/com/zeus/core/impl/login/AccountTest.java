/*
 * Exercises account registration and login, phone-code login with password setting, the user
 * center and settings screens, the user portrait lookup and account removal against StubServer
 * under Robolectric. Each test starts the platform with the policy agreed and the auth flag
 * cleared. It fills dialogs through view and fill, which look views up by resource name, and polls
 * its results list with waitFor. Every callback appends a prefixed string to results, so
 * assertions read both the outcome and its order by list index. Account names append part of
 * System.nanoTime so that repeated runs do not collide on the server.
 */
package com.zeus.core.impl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.account.AccountHelper;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.login2.PhoneLogin;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.panel.SettingsDialog;
import com.zeus.core.impl.panel.UserCenterHelper;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.user.UserListType;
import com.zeus.core.impl.user.UserSourceManager;
import com.zeus.remoteconfig.manager.RemoteConfigManager;
import com.zeus.stub.server.ConfigRoutes;
import com.zeus.stub.server.StubServer;
import com.zeus.stub.server.UserRoutes;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Activity game;
    /**
     * Callbacks append here in arrival order; indexes used in the assertions count every entry
     * since the test began, including a login's own entry.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void gameStarted() throws Exception {
        // The exit guard ends the app a few seconds after the game starts (the stand-in native
        // library never reports its init): the test begins behind it with its own call.
        ExitGuard.setNativeInit();
        StubServer.start();
        PrivacyPolicyManager.setPolicyAgreed(true);
        // Clears the static auth flag so that a login in this test goes through the full login
        // rather than reusing a session from an earlier test in the process.
        LoginManager.setAuth(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.Lifecycle.onCreate(game);
    }

    /**
     * Polls up to 200 rounds: each sleeps 20 ms of real time for the network threads and advances
     * the main looper 50 ms so that posted callbacks run. It returns quietly on timeout, which is
     * why callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Resolves the id from its resource name in the dialog's package at run time; the result is
     * null when the dialog has no such view, which fill relies on.
     */
    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /**
     * Waits on LoginManager.isAuth rather than on the listener, then asserts it. The listener
     * still adds its own entry to results, which shifts the indexes later assertions use.
     */
    private void login() throws InterruptedException {
        LoginHelper.login(game, new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                results.add("login:" + userInfo.getUserId());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                results.add("login failed:" + code);
            }
        });
        waitFor(LoginManager::isAuth);
        assertTrue(LoginManager.isAuth());
    }

    /**
     * Sets the prefix plus _id and _password fields, copies the password into the _password2
     * confirm field only when the dialog has one, then presses _ensure.
     */
    private void fill(Dialog dialog, String prefix, String name, String password) {
        ((EditText) view(dialog, prefix + "_id")).setText(name);
        ((EditText) view(dialog, prefix + "_password")).setText(password);
        if (view(dialog, prefix + "_password2") != null) {
            ((EditText) view(dialog, prefix + "_password2")).setText(password);
        }
        view(dialog, prefix + "_ensure").performClick();
    }

    private final OnAccountRegisterListener registerListener = new OnAccountRegisterListener() {
        @Override
        public void onAccountRegisterSuccess(AccountInfo accountInfo) {
            results.add("registered:" + accountInfo.getAccountId());
        }

        @Override
        public void onAccountRegisterFailed(int code, String msg) {
            results.add("register failed:" + code + ":" + msg);
        }
    };

    /**
     * Waits for exactly one entry and reads index 0, so it needs an empty results list; a second
     * call in one test must clear the list first.
     */
    private void register(String name) throws InterruptedException {
        AccountManager.showRegisterDialog(game, registerListener);
        fill(ShadowDialog.getLatestDialog(), "zeus_dialog_account_register", name, "secret123");
        waitFor(() -> results.size() == 1);
        assertEquals("registered:" + name, results.get(0));
    }

    @Test
    public void aRegisteredAccountLogsInWithItsPasswordOnly() throws Exception {
        // Modulo 100000 keeps the suffix at most five digits, for example player4521.
        String name = "player" + System.nanoTime() % 100000;
        register(name);
        OnAccountLoginListener listener = new OnAccountLoginListener() {
            @Override
            public void onAccountLoginSuccess(AccountInfo accountInfo) {
                results.add("logged in:" + accountInfo.getAccountId());
            }

            @Override
            public void onAccountLoginFailed(int code, String msg) {
                results.add("login failed:" + code + ":" + msg);
            }
        };
        AccountManager.showLoginDialog(game, listener);
        fill(ShadowDialog.getLatestDialog(), "zeus_dialog_account_login", name, "wrong123");
        waitFor(() -> results.size() == 2);
        // Second entry: the registration's entry is at index 0, and the wrong password fails with
        // code 14004.
        assertEquals("login failed:14004:账号或密码错误", results.get(1));
        // A fresh dialog for the retry; its result lands at index 2, after the registration and
        // the failed try.
        AccountManager.showLoginDialog(game, listener);
        fill(ShadowDialog.getLatestDialog(), "zeus_dialog_account_login", name, "secret123");
        waitFor(() -> results.size() == 3);
        assertEquals("logged in:" + name, results.get(2));
        assertEquals(name, AccountManager.getAccountInfo().getAccountId());
    }

    @Test
    public void aPlayerNamingTheAccountLikeATestAccountOrWithAnAgeIsNotTakenAsCertified() throws Exception {
        // A name shaped like a test account, and below one containing an age, must both leave the
        // player not certified after registration.
        register("zeus_test_" + System.nanoTime() % 100000);
        assertFalse(RealNameCertification.isRealNameCertified());
        // Cleared because register reads its result from index 0.
        results.clear();
        register("player_30_" + System.nanoTime() % 100000);
        assertFalse(RealNameCertification.isRealNameCertified());
    }

    @Test
    public void closingTheRegistrationWhileTheNameIsCheckedOnlyCancels() throws Exception {
        AccountManager.showRegisterDialog(game, registerListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, "zeus_dialog_account_register", "player" + System.nanoTime() % 100000, "secret123");
        // Closed straight after confirm, while the name check is still running. Waiting for more
        // than one entry gives a late success or failure time to show up, and the assertion then
        // demands that the cancel is the only entry.
        view(dialog, "zeus_dialog_account_register_close").performClick();
        waitFor(() -> results.size() > 1);
        assertEquals("[register failed:14001:user cancel]", results.toString());
    }

    @Test
    public void aPhoneAccountSetsItsPasswordWithACodeAndLogsInWithIt() throws Exception {
        // 139 followed by eight digits: the modulo keeps the remainder below 10^8 and %08d pads
        // it, so 4521 gives 13900004521, an 11-digit number.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // A login success delivers an AuthResult, recorded with its phone; any other
                // success, such as sending a code or setting a password, records ok.
                results.add(data instanceof AuthResult ? "auth:" + ((AuthResult) data).getPhone() : "ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + msg);
            }
        };
        // Each step waits for exactly one more entry before the next call, so results grows by one
        // per server call.
        PhoneLogin.sendSmsCode(phone, callback);
        waitFor(() -> results.size() == 1);
        // The code is read back from UserRoutes, which keeps what the server issued for this
        // phone.
        PhoneLogin.phoneLogin(phone, UserRoutes.smsCode(phone), 0, false, null, callback);
        waitFor(() -> results.size() == 2);
        assertEquals("auth:" + phone, results.get(1));

        PhoneLogin.sendSmsCode(phone, callback);
        waitFor(() -> results.size() == 3);
        PhoneLogin.updatePassword(phone, UserRoutes.smsCode(phone), "abc123!x", callback);
        waitFor(() -> results.size() == 4);
        assertEquals("ok", results.get(3));

        // No code and a password one character off the one just set, which the server refuses; the
        // correct password follows.
        PhoneLogin.phoneLogin(phone, null, 0, true, "abc123!y", callback);
        waitFor(() -> results.size() == 5);
        assertEquals("failed:密码错误", results.get(4));
        PhoneLogin.phoneLogin(phone, null, 0, true, "abc123!x", callback);
        waitFor(() -> results.size() == 6);
        assertEquals("auth:" + phone, results.get(5));
    }

    @Test
    public void theUserCenterShowsTheUserAndItsSettingsOfferTheAccountRows() throws Exception {
        login();
        // The support switch on: the phone row shows, with the built-in number when none is set.
        ConfigRoutes.setKeyValue("kefu", "true");
        ConfigRoutes.setKeyValue("kefuwx", "weixin://dl/business/?t=kefu");
        // Waits until the fetched flag is in storage so that the user center is built after it.
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        waitFor(() -> ZeusStorageManager.getInstance().getBoolean("kefu"));
        UserCenterHelper.show3(game);
        // Runs the main looper so that the center dialog is shown before it is read as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        Dialog center = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(LoginManager.getCachedUid()), ((TextView) view(center, "zeus_dialog_user_center_id")).getText().toString());
        assertEquals(View.VISIBLE, view(center, "zeus_dialog_user_center_phone_kefu_item").getVisibility());
        // A support link that no installed app opens does nothing.
        shadowOf(game.getApplication()).checkActivities(true);
        // The support link is clicked through the first ClickableSpan in the view's text, as a tap
        // on the link would.
        TextView wx = (TextView) view(center, "zeus_dialog_user_center_wx_kefu");
        ((Spanned) wx.getText()).getSpans(0, wx.length(), ClickableSpan.class)[0].onClick(wx);
        assertTrue(center.isShowing());

        SettingsDialog settings = new SettingsDialog(game);
        settings.show();
        // The Xiaomi account cannot be switched here; phone binding is off.
        assertEquals(View.GONE, view(settings, "zeus_dialog_settings_account_switch").getVisibility());
        assertEquals(View.GONE, view(settings, "zeus_dialog_settings_bind_account").getVisibility());
    }

    @Test
    public void theUserPortraitComesFromTheServerForTheLoggedInUser() throws Exception {
        login();
        // Adds the logged-in uid to the server's white list before the portrait is loaded, so the
        // load sees it.
        UserRoutes.whiteList.add(LoginManager.getCachedUid());
        UserSourceManager.loadUserPortrait();
        waitFor(() -> UserSourceManager.getUserListType() == UserListType.WHITELIST);
        assertEquals(UserListType.WHITELIST, UserSourceManager.getUserListType());
    }

    @Test
    public void destroyingTheAccountRemovesItOnTheServer() throws Exception {
        login();
        AccountHelper.destroyAccount(game);
        waitFor(() -> "注销成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is asserted after the wait because waitFor returns quietly on timeout.
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        // The account's session is gone with it (the app restarts a second later).
        LoginManager.refreshSession(new com.zeus.core.impl.base.net.RequestCallback() {
            @Override
            public void onSuccess(String token) {
                results.add("refreshed");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("refresh failed:" + code);
            }
        });
        // Two entries: the login's own entry is first, so the refresh result is at index 1, where
        // it must fail with 205.
        waitFor(() -> results.size() == 2);
        assertEquals("refresh failed:205", results.get(1));
    }
}
