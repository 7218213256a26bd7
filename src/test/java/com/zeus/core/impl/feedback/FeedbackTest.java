/*
 * Fills in and submits the SDK's customer-service question dialog under Robolectric and checks
 * what reaches the stub server. start() opens a new SubmitQuestionDialog over the game activity
 * for every test. choose() taps the selector views that open popup lists, and findList digs the
 * ListView out of the popup's content. The screenshot path answers the SDK's permission request
 * and gallery pick through ZeusPlatform.Lifecycle; the submit must then upload the image as
 * multipart before posting the question that refers to it. The second test checks that the form's
 * own validation keeps the question off the network.
 */
package com.zeus.core.impl.feedback;

import static com.zeus.core.impl.support.GameStart.game;
import static com.zeus.core.impl.support.GameStart.idle;
import static com.zeus.core.impl.support.GameStart.view;
import static com.zeus.core.impl.support.GameStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.stub.server.StubServer;
import com.zeus.stub.server.SupportRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Feedback: the question form with a picked screenshot, uploaded as multipart, then submitted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackTest {
    /**
     * Both fields are set again in start() before every test, so each test works on its own
     * activity and form.
     */
    private Activity game;
    private Dialog form;

    @Before
    public void start() throws Exception {
        game = game().get();
        new SubmitQuestionDialog(game).show();
        // Runs pending main-thread work so the dialog just shown is recorded before
        // getLatestDialog reads it.
        idle();
        form = ShadowDialog.getLatestDialog();
    }

    /** Opens the choice list under the anchor and taps a row. */
    private void choose(String anchorId, int position) {
        view(form, anchorId).performClick();
        // Robolectric tracks popup windows on the application's shadow, so the latest one is the
        // list the click just opened.
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // getView builds a new row view for position; performClick on it fires only that row
        // view's own listener, not the ListView's item-click listener, so the form must set its
        // listener on the row.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if none is below view;
     * every non-list view on the path must be a ViewGroup for the cast to hold.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = findList(group.getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void questionWithOneScreenshotReachesTheServerAsMultipartThenAsAQuestion() throws Exception {
        // Row 2 of the category list is expected to be the bug category, which reaches the server
        // as the code game_bug.
        choose("zeus_dialog_kefu_submit_question_category", 2);
        assertEquals("游戏BUG", ((android.widget.TextView) view(form, "zeus_dialog_kefu_submit_question_category")).getText().toString());
        ((EditText) view(form, "zeus_dialog_kefu_submit_question_desc")).setText("第三关卡住了");
        choose("zeus_dialog_kefu_submit_question_contact_select", 1);
        ((EditText) view(form, "zeus_dialog_kefu_submit_question_contact")).setText("123456789");

        // The add tile asks for the photo permissions, which Android grants only where the manifest declares
        // them; then the gallery, whose picked image comes back through the game's activity result.
        GridView grid = (GridView) view(form, "zeus_dialog_kefu_submit_question_screenshot");
        // While no image is picked, position 0 is the add tile; after one pick the adapter holds
        // the image plus the tile, hence the count of 2 asserted later.
        View tile = grid.getAdapter().getView(0, null, grid);
        tile.findViewById(game.getResources().getIdentifier("zeus_dialog_kefu_screenshot_item_image", "id", game.getPackageName())).performClick();
        // The SDK first shows its own alert, and its positive button leads to the system
        // permission request read below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        List<String> declared = Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Results are built index for index with request.requestedPermissions, because
        // onRequestPermissionsResult pairs permissions and results by position.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = declared.contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        // The result goes in through the SDK's lifecycle hook; once it is granted, the SDK starts
        // the gallery pick that is read next.
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 PNG in the cache directory, so whatever the SDK decodes or uploads is a
        // valid image file.
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's URI comes back as the result data, as a gallery pick would return it.
        ZeusPlatform.Lifecycle.onActivityResult(20220902, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(2, grid.getAdapter().getCount());

        view(form, "zeus_dialog_kefu_submit_question").performClick();
        // Submitting is asynchronous (upload first, then the question), so this polls until the
        // form closes itself.
        waitFor(() -> !form.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Keeps the last exchange whose path ends in zeus_upload_file; if none was sent, upload
        // stays null and the next assertion throws.
        StubServer.Exchange upload = null;
        for (StubServer.Exchange ex : StubServer.received) {
            if (ex.path.endsWith("zeus_upload_file")) {
                upload = ex;
            }
        }
        assertTrue(upload.headers.get("content-type").startsWith("multipart/form-data; boundary="));
        assertEquals(1, SupportRoutes.uploads.size());
        // The newest stored question is the one just submitted.
        JSONObject question = SupportRoutes.questions.get(SupportRoutes.questions.size() - 1);
        assertEquals("game_bug", question.getString("category"));
        assertEquals("第三关卡住了", question.getString("question"));
        assertEquals("123456789", question.getString("contactWay"));
        JSONArray images = question.getJSONArray("imagesList");
        assertEquals(1, images.size());
        // imagesList holds the path the upload returned, not the local file URI.
        assertTrue(images.getString(0).contains("/files/"));
    }

    @Test
    public void questionWithoutTextIsRefusedByTheForm() {
        // Only exchanges recorded after this index belong to this test.
        int before = StubServer.received.size();
        choose("zeus_dialog_kefu_submit_question_category", 0);
        view(form, "zeus_dialog_kefu_submit_question").performClick();
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
        // A rejected form stays open, so the player can add the missing text.
        assertTrue(form.isShowing());
        for (int i = before; i < StubServer.received.size(); i++) {
            assertFalse(StubServer.received.get(i).path.endsWith("zeus_submit_question"));
        }
    }
}
