/*
 * Checks the channel login, session reuse, token refresh, account switching, logout, guest login
 * and phone-code login against StubServer under Robolectric. Each test starts the platform with
 * the policy agreed and the auth flag cleared. login() calls LoginHelper.login and returns the
 * newest entry the shared listener appended, a user id or a failed:code:msg string. requests
 * counts server exchanges by path suffix, so comparing counts before and after a login shows
 * whether the server was asked.
 */
package com.zeus.core.impl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.core.impl.base.activity.ZeusPhoneLoginActivity;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.login3.LoginStorage;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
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
public class LoginTest {

    private Activity game;
    /**
     * Success entries are bare user ids and failures are prefixed with failed:, so assertions
     * compare whole entries.
     */
    private final List<String> results = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            results.add(userInfo.getUserId());
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            results.add("failed:" + code + ":" + msg);
        }
    };

    @Before
    public void gameStarted() throws Exception {
        // The exit guard ends the app a few seconds after the game starts (the stand-in native
        // library never reports its init): the test begins behind it with its own call.
        ExitGuard.setNativeInit();
        // Started inside the test so that the server's TLS comes from the same provider as the app's.
        StubServer.start();
        PrivacyPolicyManager.setPolicyAgreed(true);
        // Clears the static auth flag so that each test's first login is a full one.
        LoginManager.setAuth(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.Lifecycle.onCreate(game);
    }

    /** Lets the main thread's clock run on while the network answers. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each a 20 ms real sleep and 50 ms on the main clock; on timeout it
        // returns without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Records the size first and waits for growth, so it also works when results already holds
     * entries. On timeout it returns the previous last entry, and on a still-empty list get(-1)
     * throws.
     */
    private String login() throws InterruptedException {
        int before = results.size();
        LoginHelper.login(game, listener);
        waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * Suffix match counts every recorded exchange whose path ends with the given text, whatever
     * prefix the client puts before it.
     */
    private static int requests(String path) {
        int count = 0;
        for (StubServer.Exchange ex : StubServer.received) {
            count += ex.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void channelLoginReachesTheGameWithTheServersUserId() throws Exception {
        String userId = login();
        assertEquals(String.valueOf(LoginManager.getCachedUid()), userId);
        // Server user ids are expected above 80000000.
        assertTrue(Long.parseLong(userId) > 80000000L);
        assertEquals(LoginType.THIRD, LoginStorage.getAuthType(game));
        assertTrue(LoginManager.isDependableUserId());
        // Empty default: a missing stored uid only passes if the channel user id is empty too.
        String xiaomiUid = game.getSharedPreferences("xiaomi_game_account", Context.MODE_PRIVATE).getString("uid", "");
        assertEquals(xiaomiUid, LoginManager.getChannelUserId());

        // While logged in, a second login answers from the session without asking the server.
        int logins = requests("/user/login");
        assertEquals(userId, login());
        assertEquals(logins, requests("/user/login"));

        // After a restart the same Xiaomi account logs in to the same user.
        LoginManager.setAuth(false);
        assertEquals(userId, login());
    }

    @Test
    public void refreshingTheSessionReplacesTheTokenAndTheOldRefreshTokenStopsWorking() throws Exception {
        login();
        // Both tokens are captured before the refresh, so the assertions can show that each one
        // changed.
        String oldRefreshToken = LoginStorage.getRefreshToken(game);
        String oldToken = LoginManager.getToken(game);
        List<String> refreshed = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(String token) {
                refreshed.add(token);
            }

            @Override
            public void onFailed(int code, String msg) {
                refreshed.add("failed:" + code);
            }
        };
        LoginManager.refreshSession(callback);
        waitFor(() -> refreshed.size() == 1);
        assertNotEquals(oldToken, refreshed.get(0));
        assertEquals(refreshed.get(0), LoginManager.getToken(game));
        assertNotEquals(oldRefreshToken, LoginStorage.getRefreshToken(game));

        // Writes the replaced refresh token back into user_pref, so the second refresh presents a
        // token the server has already rotated out.
        game.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putString("refresh_token", oldRefreshToken).commit();
        LoginManager.refreshSession(callback);
        waitFor(() -> refreshed.size() == 2);
        assertEquals("failed:205", refreshed.get(1));
    }

    @Test
    public void switchingAccountIsRefusedOnThisChannelAndLogoutClearsTheUser() throws Exception {
        String userId = login();
        LoginHelper.switchAccount(game, listener);
        // Asserted without waiting: the refusal comes back during the call itself.
        assertEquals("failed:304:不支持切换账号", results.get(results.size() - 1));

        boolean[] loggedOut = new boolean[1];
        // The flag is checked right after the call, so the logout callback has to run before
        // logout returns.
        LoginHelper.logout(() -> loggedOut[0] = true);
        assertTrue(loggedOut[0]);
        assertFalse(LoginManager.isAuth());
        assertNull(LoginStorage.getLastLoginResult(game));
        // Nor does this channel offer a guest login: it is refused at once.
        LoginHelper.guestLogin(game, listener);
        assertEquals("failed:-1:not support", results.get(results.size() - 1));
        // The next login goes to the channel and the server again.
        int logins = requests("/user/login");
        assertEquals(userId, login());
        // Exactly one new login request shows that the stored session was not reused after logout.
        assertEquals(logins + 1, requests("/user/login"));
    }

    @Test
    public void phoneLoginRefusesAWrongCodeAndLogsInWithTheSentOne() throws Exception {
        // Building the activity shows the phone login dialog, which is then fetched as the latest
        // dialog.
        Robolectric.buildActivity(ZeusPhoneLoginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = (EditText) view(dialog, "zeus_dialog_phone_login_number_et");
        phone.setText("13800001234");
        view(dialog, "zeus_dialog_phone_login_code_get").performClick();
        // Waits until the server has issued a code for this number, then reads it back.
        waitFor(() -> UserRoutes.smsCode("13800001234") != null);
        String code = UserRoutes.smsCode("13800001234");
        ((android.widget.CheckBox) view(dialog, "zeus_dialog_phone_login_checkbox")).setChecked(true);

        EditText codeInput = (EditText) view(dialog, "zeus_dialog_phone_login_code_et");
        // A six-digit code sure to differ from the sent one: 000000, unless the sent code is
        // 000000, then 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Typing the code alone starts the login attempt; no button is pressed before the failure
        // toast is awaited.
        codeInput.setText(wrong);
        waitFor(() -> "登陆失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登陆失败:验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.isAuth());

        codeInput.setText(code);
        waitFor(LoginManager::isAuth);
        assertTrue(LoginManager.isAuth());
        assertEquals(LoginType.PHONE, LoginStorage.getAuthType(game));
        assertEquals("13800001234", LoginManager.getSession().getPhone());
    }

    private static android.view.View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
