/*
 * Robolectric test that runs the game's start-up from launcher to game activity and then waits for
 * ExitGuard to end the game. It starts StubServer once and reads the SDK's state after the
 * manifest Application's init. It then launches ZeusPrivacyActivity, clicks the consent button on
 * the dialog that ZeusDialogActivity shows, and builds AppActivity from the intent the privacy
 * activity starts next. Main-looper work is advanced by explicit idle calls. The test only prints
 * what it sees, never asserts, and returns early when a step is not reached.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.OnGameExitListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.activity.ZeusPrivacyActivity;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.lifecycle.ApplicationProxy;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * Starts the game as a device would (mvn -B test -Pstart): the stand-in server, the Application from
 * the manifest (ZeusApplication, the SDK's init), the launcher ZeusPrivacyActivity with its privacy
 * screen, consent through the screen's own button, then the game's AppActivity. The SDK's log
 * lines go to System.out until the game activity is reached; lines of the start itself begin with
 * "[start]". The JVM's own TLS (not Conscrypt) talks to the stand-in server, whose certificate the
 * build made and the JVM trusts (javax.net.ssl.trustStore).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartGame {

    /**
     * Runs once before the test: it echoes the captured log lines to standard output and starts
     * StubServer before the test method runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** Runs the main thread's due tasks (Volley answers) while the requests are out. */
    private static void idleFor(long millis) throws InterruptedException {
        // Alternates idling the main looper with a real 100 ms sleep until the wall-clock deadline
        // passes, so answers posted to the main thread by other threads get run. For example,
        // idleFor(5000) makes about 50 passes, and the last pass can end up to 100 ms after the
        // deadline.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void start() throws Exception {
        say("Application created from the manifest: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The two key sets show what init registered, and isAgreePrivacyPolicy reports stored
        // consent; the branch below treats a missing privacy screen as that case.
        say("SDK init done: services " + ServiceManager.getInstance().getServices().keySet()
                + ", service lists " + ServiceManager.getInstance().getServiceLists().keySet()
                + ", consent stored " + ZeusSDK.getInstance().isAgreePrivacyPolicy());

        // This is a launcher intent, built the way the system builds one for the app icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume, and get() returns the
        // instance.
        Activity privacy = Robolectric.buildActivity(ZeusPrivacyActivity.class, launch).setup().get();
        say("launcher started: " + privacy.getClass().getSimpleName());
        // PrivacyPolicyManager opens its screen one second after the request.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        // Robolectric records activities started from privacy instead of launching them; null
        // means nothing was started within that second.
        Intent next = shadowOf(privacy).getNextStartedActivity();
        if (next == null) {
            say("no privacy screen was started (consent already stored)");
        } else {
            // The screen is built by hand from the recorded intent, and getLatestDialog returns
            // the most recently shown dialog, taken to be the one it opened during setup.
            Activity dialogActivity = Robolectric.buildActivity(ZeusDialogActivity.class, next).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            say("privacy screen: " + dialogActivity.getClass().getSimpleName() + " DIALOG_TYPE="
                    + next.getIntExtra("DIALOG_TYPE", 0) + " showing " + dialog.getClass().getSimpleName());
            // The start button's id is resolved from its resource name in the dialog's own
            // package.
            View agree = dialog.findViewById(dialog.getContext().getResources().getIdentifier(
                    "zeus_dialog_privacy_policy_start", "id", dialog.getContext().getPackageName()));
            say("the player taps the screen's start button (consent)");
            agree.performClick();
            // After the click, the game's intent is read again from the privacy activity's record,
            // because that activity is expected to start AppActivity once consent is given.
            next = shadowOf(privacy).getNextStartedActivity();
        }
        // Stops without failing when nothing was started or the started class is not AppActivity,
        // and prints the intent so the cause can be seen.
        if (next == null || !AppActivity.class.getName().equals(next.getComponent().getClassName())) {
            say("the game activity was not reached: " + next);
            return;
        }
        Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // Reports whether ZeusPlatform holds exactly this activity instance and whether platform
        // init has finished.
        say("game activity reached: " + game.getClass().getName() + ", platform activity "
                + (ZeusPlatform.getInstance().getActivity() == game) + ", platform init " + ZeusPlatform.getInstance().isInit());

        // From here the SDK's lines are no longer echoed to the console, but they are still
        // recorded and read back through getLogs() below.
        ShadowLog.stream = null;
        // Gives the SDK's start-up requests five seconds to reach StubServer and their answers to
        // run.
        idleFor(5000);
        for (StubServer.Exchange ex : StubServer.received) {
            say("stand-in server received " + ex.method + " " + ex.path);
        }

        say("ExitGuard: native init " + ExitGuard.isNativeInit()
                + " (only the product's native library sets it); it checks 3-10 s after the SDK's init, then every 60 s");
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals, yet it must flip the flag.
        final boolean[] exited = {false};
        ApplicationProxy.setGameExitListener(new OnGameExitListener() {
            @Override
            public void onGameExit() {
                exited[0] = true;
            }
        });
        // Marks the current log count, so that only lines written while waiting are filtered
        // below.
        int logsBefore = ShadowLog.getLogs().size();
        // 75 s covers the guard's first check, 3 to 10 s after init, plus one 60 s repeat; the
        // loop stops early once the listener sets the flag.
        long end = System.currentTimeMillis() + 75000;
        while (!exited[0] && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsBefore, ShadowLog.getLogs().size())) {
            // Keeps only lines with this one tag or messages that start with "[exit".
            if (item.tag.equals("com.zeus.core.impl.O.a") || item.msg.startsWith("[exit")) {
                say("log " + item.tag + ": " + item.msg);
            }
        }
        say(exited[0] ? "ExitGuard ended the game (exitGame ran; the process exit that follows is not run here)"
                : "ExitGuard did not end the game within 75 s");
    }
}
