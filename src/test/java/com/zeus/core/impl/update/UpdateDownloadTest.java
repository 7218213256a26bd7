/*
 * Exercises the update check, the APK download with its install hand-over, and the store-comment
 * reward against the stub server, with the game already running and consent stored by
 * GameStart.game. Downloads go through FileDownloader, whose service is bound in-process before
 * the download test. A shared listener appends each callback to events, so a test compares the
 * whole sequence at once. Requests are found in StubServer.received by searching from a recorded
 * index, and the exit guard that game() started is reset after each test.
 */
package com.zeus.core.impl.update;

import static com.zeus.core.impl.support.GameStart.game;
import static com.zeus.core.impl.support.GameStart.remoteSwitch;
import static com.zeus.core.impl.support.GameStart.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.appstore.CommentManager;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;
import com.zeus.download.impl.ApkDownload;
import com.zeus.stub.server.StubServer;
import com.zeus.stub.server.SupportRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The update check, the APK download with its checks and the install hand-over, the store comment.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateDownloadTest {
    /**
     * Kept so a test can pause and resume the game's activity, as the comment test does.
     */
    private ActivityController<?> controller;
    private Activity game;
    /**
     * Callback tags in arrival order; the download test clears the list between its two downloads.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        controller = game();
        game = (Activity) controller.get();
    }

    @After
    public void stopGuard() {
        // Resets the guard set up by GameStart.game so it cannot end the app during a later test.
        ExitGuard.reset();
    }

    /**
     * Like GameStart.waitFor, but each round also advances the main looper's clock by 50 ms, so
     * delayed posts run too; it gives up after 400 rounds of 25 ms sleep.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void updateAnswerIsParsedUpToTheHiddenFieldAndNoDialogIsLaunched() throws Exception {
        JSONObject offer = new JSONObject();
        offer.put("appKey", ZeusSDK.getInstance().getAppKey());
        offer.put("channel", "xiaomi");
        offer.put("pkgName", game.getPackageName());
        offer.put("url", SupportRoutes.offerFile("game-2.apk", "apk v2"));
        offer.put("desc", "新版本");
        offer.put("forceUpgrade", false);
        offer.put("versionCode", 2);
        offer.put("versionName", "2.0.0");
        offer.put("length", 6);
        offer.put("prompt", "once");
        SupportRoutes.update = offer;
        // Only requests recorded after this index count, so traffic from the game's start cannot
        // match the search.
        int before = StubServer.received.size();

        UpdateManager.checkUpdate(game);
        waitFor(() -> received("zeus_check_version_update2", before) != null);
        StubServer.Exchange request = received("zeus_check_version_update2", before);
        assertEquals(game.getPackageName(), request.param("pkgName"));
        assertEquals("1", request.param("versionCode"));
        // A second of looper time lets the parsed answer reach the main thread before the check
        // that no activity was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The answer's id field is read under a blanked (hidden) name, so parsing stops there: no
        // update dialog activity (DIALOG_TYPE 105) is started.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Scans forward from index from and returns the first exchange whose path ends with the
     * suffix, or null if none has arrived yet, which is what waitFor polls on.
     */
    private static StubServer.Exchange received(String path, int from) {
        for (int i = from; i < StubServer.received.size(); i++) {
            if (StubServer.received.get(i).path.endsWith(path)) {
                return StubServer.received.get(i);
            }
        }
        return null;
    }

    /**
     * Errors and failures are recorded with their detail so an unexpected path shows in the
     * compared string; progress is not recorded, so the sequence does not depend on how many
     * progress calls arrive.
     */
    private final OnDownloadListener listener = new OnDownloadListener() {
        @Override
        public void onStart(ApkDownloadInfo info, int state) {
            events.add("start");
        }

        @Override
        public void onProgress(ApkDownloadInfo info, int state, int totalLength, int downloadLength) {
        }

        @Override
        public void onPause(ApkDownloadInfo info, int state, int totalLength, int downloadLength) {
            events.add("pause");
        }

        @Override
        public void onComplete(ApkDownloadInfo info, int state) {
            events.add("complete");
        }

        @Override
        public void onError(ApkDownloadInfo info, int state, Throwable t) {
            events.add("error:" + t);
        }

        @Override
        public void onFailed(ApkDownloadInfo info, String msg) {
            events.add("failed:" + msg);
        }
    };

    /** The downloader's service, bound in-process (a test has no second process). */
    private static void bindDownloaderService() {
        // Builds the downloader's service directly and registers its binder for both service
        // classes, so a bind to either one reaches this instance.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SharedMainProcessService.class), service.onBind(new Intent()));
    }

    /**
     * The package name differs per name, so the good and bad downloads are tracked as separate
     * rows and files; md5 is the checksum the finished file is compared with.
     */
    private static ApkDownloadInfo apk(String name, String content, String md5) throws Exception {
        ApkDownloadInfo info = new ApkDownloadInfo();
        info.setAppKey(ZeusSDK.getInstance().getAppKey());
        info.setAppName("Zeus Game");
        info.setPackageName("com.zeus.game.other." + name);
        info.setDownloadUrl(SupportRoutes.offerFile(name + ".apk", content));
        info.setApkMd5(md5);
        return info;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // The BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex
        // digits, so a digest starting with byte 0x0a yields a string starting with 0a.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void downloadOnMobileNetworkAsksFirstThenCompletesAndIsHandedToTheInstaller() throws Exception {
        bindDownloaderService();
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // An active mobile connection makes the download ask for confirmation before it starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ApkDownloadInfo info = apk("good", "a game package", md5("a game package"));

        ApkDownload.download(game, info, listener);
        ShadowLooper.idleMainLooper();
        // The idle lets the confirmation dialog appear; its message text is checked, and
        // confirming starts the download.
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertEquals("当前连接的是移动网络，确认开始下载应用？",
                ((android.widget.TextView) view(mobile, "zeus_dialog_default_message")).getText().toString());
        view(mobile, "zeus_dialog_default_confirm").performClick();

        waitFor(() -> events.contains("complete"));
        // Exactly start then complete, with no pause, error or failure in between.
        assertEquals("[start, complete]", events.toString());
        Application app = RuntimeEnvironment.getApplication();
        // The install hand-over is awaited on its own, after onComplete has already been seen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the downloaded apk was not handed to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI whose authority is the package name plus
        // .zeusdownloadfileprovider.
        assertEquals("content", install.getData().getScheme());
        assertEquals(game.getPackageName() + ".zeusdownloadfileprovider", install.getData().getAuthority());
        // A finished download is recorded in the database under its package name and URL.
        assertNotNull(ZeusDatabase.getInstance().queryFinishedDownload(info.getPackageName(), info.getDownloadUrl()));

        // On WIFI no question is asked; a file whose MD5 is not the published one is deleted, not installed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The served text differs from the text whose MD5 is declared, so the checksums cannot
        // match.
        ApkDownloadInfo bad = apk("bad", "a tampered package", md5("the published package"));
        events.clear();
        ApkDownload.download(game, bad, listener);
        waitFor(() -> events.contains("complete"));
        // The listener still reports start and complete; the mismatch shows only in what happens
        // after the download ends.
        assertEquals("[start, complete]", events.toString());
        // The check runs on the SDK's worker thread after the download's end.
        waitFor(() -> !com.zeus.core.impl.apkinfo.DownloadHelper.isDownloaded(bad.getPackageName(), bad.getDownloadUrl()));
        // Two more seconds of looper time let any queued install start run before the check that
        // none happened.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The mismatched file leaves no finished-download row and is not reported as downloaded.
        assertNull(ZeusDatabase.getInstance().queryFinishedDownload(bad.getPackageName(), bad.getDownloadUrl()));
        assertFalse(com.zeus.core.impl.apkinfo.DownloadHelper.isDownloaded(bad.getPackageName(), bad.getDownloadUrl()));
    }

    @Test
    public void commentDialogJumpsToTheStoreAndRewardsAfterAStayThere() throws Exception {
        // A fresh remote-config fetch turns showMarketgift on before the dialog is requested.
        remoteSwitch("showMarketgift", "true");
        final List<String> rewards = new ArrayList<>();
        CommentManager.getInstance().showCommentDialog(game, result -> rewards.add("reward"));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view(dialog, "zeus_dialog_comment_action").performClick();
        // The action click closes the dialog and starts the store intent read below.
        assertFalse(dialog.isShowing());

        Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string doubles as the failure message, so a wrong link is printed in full.
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + game.getPackageName()));
        // The player stays in the store longer than 6 s, then comes back.
        controller.pause();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        controller.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly one reward, delivered after the return.
        assertEquals("[reward]", rewards.toString());
    }
}
