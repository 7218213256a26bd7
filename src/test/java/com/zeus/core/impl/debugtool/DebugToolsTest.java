/*
 * Drives the SDK's debug features under Robolectric: the floating debug button with the tool panel
 * it opens, the uncaught-exception reporter, and the test-device lookup. Each test starts the game
 * activity through game(). It then sets state on SDK singletons and static flags. Results are read
 * back from the shown dialogs, the stub server's routes or ZeusCache. freshProcess clears a
 * private static boolean by reflection, so a once-per-process step runs again inside the shared
 * test JVM. Answers from the network arrive later, so checks on them poll through waitFor instead
 * of asserting at once.
 */
package com.zeus.core.impl.debugtool;

import static com.zeus.core.impl.support.GameStart.game;
import static com.zeus.core.impl.support.GameStart.idle;
import static com.zeus.core.impl.support.GameStart.view;
import static com.zeus.core.impl.support.GameStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.debug.CheckItem;
import com.zeus.core.impl.debug2.ErrorReporter;
import com.zeus.core.impl.debugparams.ParamItem;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.errordb.ErrorStore;
import com.zeus.core.impl.log.LogBuffer;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.ui.view.DragFloatActionButton;
import com.zeus.stub.server.AnalyticsRoutes;
import com.zeus.stub.server.SupportRoutes;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The debug float and tool panel, crash reports, test devices.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DebugToolsTest {

    /** As in a fresh process: the agree-time init (PrivacyPolicyManager) or the one request not run yet. */
    private static void freshProcess(Class<?> owner, String flag) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones, and
        // setBoolean(null, …) needs a static boolean field, otherwise it throws.
        Field field = owner.getDeclaredField(flag);
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    @Test
    public void debugFloatOpensTheToolPanelWithChecksFromTheAppsState() throws Exception {
        // Switches debug mode on through the platform meta-data for this test only; the finally
        // block writes "false" back so later tests in the same JVM start without it.
        PlatformParams.getMetaData().putString("ZEUS_DEBUG", "true");
        try {
            // With the flag cleared, the agree-time initialisation runs again when game() starts
            // the activity, so the ZEUS_INIT and PRIVACY_POLICY rows reflect this run.
            freshProcess(PrivacyPolicyManager.class, "isInitialized");
            // An unauthenticated login plus a single failure line in an emptied buffer is the
            // state the LOGIN row must report as ERROR and list as its only log entry.
            LoginManager.setAuth(false);
            LogBuffer.clearLogs();
            LogBuffer.appendLog("login failed: code=-1");
            ActivityController<AppActivity> controller = game();
            Activity game = controller.get();

            ViewGroup content = game.findViewById(android.R.id.content);
            // The float is expected as the last child of the content view, on top of the game's
            // own views; the cast fails the test if anything else is there.
            DragFloatActionButton button = (DragFloatActionButton) content.getChildAt(content.getChildCount() - 1);
            button.performClick();
            Dialog panel = ShadowDialog.getLatestDialog();
            ExpandableListView list = (ExpandableListView) view(panel, "zeus_dialog_debug_tool_category_list");
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // Flattens every group's children into one map keyed by check type; if two rows had
            // the same type, only the later row's result would be kept.
            Map<CheckItem.CheckType, CheckItem.CheckResult> results = new HashMap<>();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    CheckItem item = (CheckItem) adapter.getChild(g, c);
                    results.put(item.type, item.result);
                }
            }
            assertEquals(CheckItem.CheckResult.OK, results.get(CheckItem.CheckType.ZEUS_APPLICATION));
            assertEquals(CheckItem.CheckResult.OK, results.get(CheckItem.CheckType.ZEUS_INIT));
            assertEquals(CheckItem.CheckResult.OK, results.get(CheckItem.CheckType.PRIVACY_POLICY));
            assertEquals(CheckItem.CheckResult.OK, results.get(CheckItem.CheckType.ACTIVITY_LIFECYCLE));
            assertEquals(CheckItem.CheckResult.ERROR, results.get(CheckItem.CheckType.LOGIN));
            assertEquals(CheckItem.CheckResult.UNKNOWN, results.get(CheckItem.CheckType.REAL_NAME));

            // The failed login's log, behind the login row; clearing empties the log buffer.
            adapter.getChildView(1, 0, true, null, list).performClick();
            // Lets queued main-thread work run, so the details dialog opened by the click is the
            // one getLatestDialog returns.
            idle();
            Dialog details = ShadowDialog.getLatestDialog();
            ListView logs = (ListView) view(details, "zeus_dialog_debug_tool_error_details_list");
            // Exactly one row, because the buffer was cleared before the single append; endsWith
            // still allows the SDK to put a prefix before each stored line.
            assertEquals(1, logs.getAdapter().getCount());
            TextView log = logs.getAdapter().getView(0, null, logs).findViewById(game.getResources()
                    .getIdentifier("zeus_dialog_debug_tool_error_details_item_text", "id", game.getPackageName()));
            assertTrue(log.getText().toString().endsWith("login failed: code=-1"));
            // Clear must empty the shared LogBuffer itself, not just this dialog's list.
            view(details, "zeus_dialog_debug_tool_error_details_clear").performClick();
            assertTrue(LogBuffer.getLogs().isEmpty());

            view(panel, "zeus_dialog_debug_tool_sdk_params").performClick();
            idle();
            Dialog params = ShadowDialog.getLatestDialog();
            ListAdapter rows = ((ListView) view(params, "zeus_dialog_debug_tool_params_list")).getAdapter();
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < rows.getCount(); i++) {
                ParamItem row = (ParamItem) rows.getItem(i);
                // Rows are keyed by their display name; a repeated name would keep the later
                // value.
                values.put(row.paramName, row.paramValue);
            }
            assertEquals(ZeusSDK.getInstance().getAppKey(), values.get("游戏AppKey"));
            assertEquals(game.getPackageName(), values.get("游戏包名"));

            // Recreated (a rotation), the game's activity takes the float over; finished, the float goes with it.
            controller.recreate();
            ViewGroup recreated = controller.get().findViewById(android.R.id.content);
            assertTrue(recreated.getChildAt(recreated.getChildCount() - 1) instanceof DragFloatActionButton);
            // Calling finish() before the pause/stop/destroy chain makes the activity a finishing
            // one, so this destroy is a real end and not a configuration change, and the float
            // must leave the content view.
            controller.get().finish();
            controller.pause().stop().destroy();
            assertFalse(recreated.getChildAt(recreated.getChildCount() - 1) instanceof DragFloatActionButton);
        } finally {
            PlatformParams.getMetaData().putString("ZEUS_DEBUG", "false");
        }
    }

    @Test
    public void uncaughtExceptionIsStoredAndSentAtTheNextStart() throws Exception {
        // Resets the agree-time init so game() runs it again, which is what sets the crash
        // reporter's surroundings up in this process.
        freshProcess(PrivacyPolicyManager.class, "isInitialized");
        game();
        // The system's handler ends the process, so the crash must be stored before it runs.
        boolean[] storedBeforeTheSystem = new boolean[1];
        // Plays the system handler's part: set before ErrorReporter.init, it is the previous
        // default handler the reporter is expected to call after storing; the one-element array
        // lets the lambda write the flag.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> storedBeforeTheSystem[0] = ErrorStore.getInstance().queryErrors() != null);
        ErrorReporter.init(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game thread");
        });
        crashing.start();
        // join waits for the whole uncaught-exception path, including the handler above, to finish
        // before the flag is read.
        crashing.join();
        assertTrue(storedBeforeTheSystem[0]);
        assertTrue(ErrorStore.getInstance().queryErrors().get(0).getValue().contains("boom in the game thread"));

        // The next start of the game activity sends what was stored, then forgets it.
        Robolectric.buildActivity(AppActivity.class).setup();
        // The upload is asynchronous, so this polls until the stub analytics server holds a log
        // with this crash's message.
        waitFor(() -> sentCrash() != null);
        JSONObject sent = sentCrash();
        assertEquals("crash", sent.getString("error_type"));
        // Forgetting happens only after sending; the store answers null, not an empty list, when
        // nothing is left.
        waitFor(() -> ErrorStore.getInstance().queryErrors() == null);
        assertNull(ErrorStore.getInstance().queryErrors());
    }

    /**
     * Scans the stub server's yunbu_exception/error_event logs for this test's crash message and
     * returns null until it arrives, which is what waitFor polls on; String.valueOf turns a
     * missing error_info into the text "null", so contains never throws.
     */
    private static JSONObject sentCrash() {
        for (JSONObject log : AnalyticsRoutes.logsNamed("yunbu_exception", "error_event")) {
            if (String.valueOf(log.getString("error_info")).contains("boom in the game thread")) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void aDeviceRegisteredOnTheServerIsATestDeviceAndStaysSoAtTheNextStart() throws Exception {
        // Fixes the device's ANDROID_ID to the same value that is then registered in the stub
        // server's test-device list.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        game();
        SupportRoutes.testDevices.add("a1b2c3d4e5f60718");
        try {
            // Clearing both flags lets requestTestDeviceInfo send its request again and start from
            // a device that is not yet known as a test device.
            freshProcess(TestDeviceHelper.class, "requested");
            freshProcess(TestDeviceHelper.class, "testDevice");
            TestDeviceHelper.requestTestDeviceInfo();
            waitFor(TestDeviceHelper::isTestDevice);
            assertTrue(TestDeviceHelper.isTestDevice());
            // The positive answer is also cached as "1", and the second half of the test depends
            // on that cache entry.
            waitFor(() -> "1".equals(ZeusCache.getInstance().getString("zeus_test_device_info")));

            // Only testDevice is cleared here, so loadTestDeviceInfo has to bring the state back
            // from the cached value, as at a new start.
            freshProcess(TestDeviceHelper.class, "testDevice");
            TestDeviceHelper.loadTestDeviceInfo();
            waitFor(TestDeviceHelper::isTestDevice);
            assertTrue(TestDeviceHelper.isTestDevice());
        } finally {
            // Empties the shared server list and clears the static flag again, so other tests do
            // not see this device as a test device.
            SupportRoutes.testDevices.clear();
            freshProcess(TestDeviceHelper.class, "testDevice");
        }
    }
}
