/*
 * Exercises the support screens against StubServer: the FAQ reached from the settings dialog,
 * server game messages, sharing, the exit dialogs and the network error dialog. GameStart.game
 * starts the game and returns its activity controller, which is kept so that the share test can
 * pause and resume the activity. Tests seed SupportRoutes lists with JSON and clear them in
 * finally blocks, so a failed assertion does not leave data for later tests. requests counts
 * exchanges by path suffix to wait for a screen's load request, and every callback appends to
 * calls, whose whole string form is asserted.
 */
package com.zeus.core.impl.support;

import static com.zeus.core.impl.support.GameStart.game;
import static com.zeus.core.impl.support.GameStart.idle;
import static com.zeus.core.impl.support.GameStart.view;
import static com.zeus.core.impl.support.GameStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.exit.ExitDialogManager;
import com.zeus.core.impl.exit.ExitGameDialog;
import com.zeus.core.impl.exit.ExitTipsDialog;
import com.zeus.core.impl.lifecycle.ApplicationProxy;
import com.zeus.core.impl.notification.NotificationLoader;
import com.zeus.core.impl.panel.SettingsDialog;
import com.zeus.core.impl.share.ShareManager;
import com.zeus.core.impl.ui.dialog.ZeusNetErrorDialog;
import com.zeus.stub.server.StubServer;
import com.zeus.stub.server.SupportRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The FAQ, game messages, share and exit screens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportScreensTest {
    /**
     * Kept beside the activity so that the share test can drive pause and resume.
     */
    private ActivityController<?> controller;
    private Activity game;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        controller = game();
        game = (Activity) controller.get();
    }

    /**
     * Counts the recorded exchanges whose path ends with the given suffix.
     */
    private static int requests(String path) {
        int count = 0;
        for (StubServer.Exchange ex : StubServer.received) {
            count += ex.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void faqFromTheSettingsListsTheServersQuestions() throws Exception {
        // One category holding two questions, which the adapter checks below expect as one group
        // with two children.
        SupportRoutes.faq.add(JSON.parseObject("{\"categoryId\":\"pay\",\"categoryName\":\"充值问题\",\"questions\":["
                + "{\"question\":\"充值未到账？\",\"answer\":\"请稍候重新登录\"},{\"question\":\"如何退款？\",\"answer\":\"联系客服\"}]}"));
        try {
            // Opening the settings dialog sends the question request; counting before and after
            // shows that it reached the server.
            int before = requests("zeus_load_common_question");
            new SettingsDialog(game).show();
            waitFor(() -> requests("zeus_load_common_question") > before);
            // Runs the main looper so that the response is handled before the FAQ entry is tapped.
            idle();
            Dialog settings = ShadowDialog.getLatestDialog();
            view(settings, "zeus_dialog_settings_common_question").performClick();
            Dialog faq = ShadowDialog.getLatestDialog();
            // The FAQ must open as a dialog of its own, not replace the settings content.
            assertNotSame(settings, faq);
            ExpandableListView list = (ExpandableListView) view(faq, "zeus_dialog_kefu_common_question_list");
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            assertEquals(1, adapter.getGroupCount());
            assertEquals(2, adapter.getChildrenCount(0));
            TextView group = adapter.getGroupView(0, false, null, list).findViewById(
                    game.getResources().getIdentifier("zeus_dialog_kefu_common_question_category_item_title", "id", game.getPackageName()));
            assertEquals("充值问题", group.getText().toString());
        } finally {
            SupportRoutes.faq.clear();
        }
    }

    /**
     * Waits for the message request to reach the server, then runs the main clock 200 ms so that
     * the reply is handled and its dialog shown.
     */
    private void loadMessages() throws InterruptedException {
        int before = requests("zeus_load_game_message");
        NotificationLoader.loadAndShow(game);
        waitFor(() -> requests("zeus_load_game_message") > before);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aMessageShowsAsItsShowTypeSays() throws Exception {
        // The message with importance 5 is expected on page 1 of 2, ahead of the one with
        // importance 1.
        SupportRoutes.messages.add(JSON.parseObject("{\"id\":71,\"title\":\"维护公告\",\"content\":\"今晚维护\",\"importance\":5,\"showType\":0}"));
        SupportRoutes.messages.add(JSON.parseObject("{\"id\":72,\"title\":\"活动\",\"content\":\"每次启动都提示\",\"importance\":1,\"showType\":2}"));
        try {
            loadMessages();
            Dialog first = ShadowDialog.getLatestDialog();
            assertEquals("维护公告", ((TextView) view(first, "zeus_dialog_notification_message_title")).getText().toString());
            assertEquals("1/2", ((TextView) view(first, "zeus_dialog_notification_message_page")).getText().toString());
            // Confirm moves the same dialog on to the next message instead of closing it.
            view(first, "zeus_dialog_notification_message_btn_confirm").performClick();
            assertEquals("活动", ((TextView) view(first, "zeus_dialog_notification_message_title")).getText().toString());
            view(first, "zeus_dialog_notification_message_close").performClick();
            Thread.sleep(200);

            // Shown once: at the next load only the every-launch message is left.
            loadMessages();
            Dialog second = ShadowDialog.getLatestDialog();
            assertNotSame(first, second);
            assertEquals("活动", ((TextView) view(second, "zeus_dialog_notification_message_title")).getText().toString());
            assertEquals("1/1", ((TextView) view(second, "zeus_dialog_notification_message_page")).getText().toString());
        } finally {
            SupportRoutes.messages.clear();
        }
    }

    @Test
    public void shareIsRewardedAfterTheGameWasLeftForTheShareTarget() {
        // Registers a chooser activity with an ACTION_CHOOSER filter so that the share intent
        // resolves in Robolectric's package manager.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        ShareManager.getInstance().share("一起来玩", result -> calls.add("reward"));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The shared text travels in the wrapped target intent's EXTRA_TEXT.
        assertEquals("一起来玩", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Pausing, five seconds away and resuming play the player leaving for the share target and
        // returning; the reward is checked 2 s after the resume.
        controller.pause();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        controller.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[reward]", calls.toString());
    }

    @Test
    public void exitConfirmedInADialogEndsThroughTheGamesExitListener() {
        ApplicationProxy.setGameExitListener(() -> calls.add("game exit"));
        // Xiaomi has its own exit (MiSDK.exit): its dialog, then the SDK's exit.
        ZeusSDK.getInstance().exit(game);
        // Runs the main looper so that the channel's alert dialog is shown before it is fetched.
        idle();
        AlertDialog channelExit = ShadowAlertDialog.getLatestAlertDialog();
        channelExit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[game exit]", calls.toString());

        // A channel without one gets the SDK's exit dialog.
        new ExitDialogManager(game).show(game);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Read straight after show, before the clock runs, so the countdown still shows its
        // starting value.
        assertEquals("9秒后自动关闭", ((TextView) view(exit, "zeus_dialog_exit_count_down")).getText().toString());
        view(exit, "zeus_dialog_exit_yes").performClick();
        assertFalse(exit.isShowing());
        assertEquals("[game exit, game exit]", calls.toString());
        // The teardown and the process end come 200 ms and 1 s later: the clock is not run on here.
        ApplicationProxy.setGameExitListener(null);
    }

    @Test
    public void exitDialogsClosedByTheBackKeyOrATouchOutsideReportACancel() {
        ExitGameDialog exit = new ExitGameDialog(game);
        exit.setExitListener(new ExitGameDialog.ExitListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        exit.show();
        // Back on the exit dialog reports a cancel rather than an exit.
        exit.onBackPressed();
        ExitTipsDialog tips = new ExitTipsDialog(game);
        tips.setExitListener(new ExitTipsDialog.ExitTipsListener() {
            @Override
            public void onExit() {
                calls.add("tips exit");
            }

            @Override
            public void onCancel() {
                calls.add("tips cancel");
            }
        });
        tips.show();
        // cancel() is the path a touch outside takes, so it must report the tips dialog's cancel.
        tips.cancel();
        idle();
        assertFalse(exit.isShowing() || tips.isShowing());
        // Yes only exits.
        exit.show();
        view(exit, "zeus_dialog_exit_yes").performClick();
        idle();
        assertEquals("[cancel, tips cancel, exit]", calls.toString());
    }

    @Test
    public void netErrorDialogOpensTheWirelessSettings() {
        new ZeusNetErrorDialog(game).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button starts the wireless settings screen, read back as the next started activity.
        view(dialog, "zeus_net_error_btn").performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
    }
}
