/*
 * Runs the SDK's real-name certification through its dialog and the server, then checks what
 * follows from it: age, gender, the certified flag and IndulgenceManager's minors' limits. Each
 * test starts logged in. The enter helper opens the dialog, ticks the privacy box, types the name
 * and ID and clicks enter, and results arrive as "age:" or "failed:" strings. The third test
 * switches to a self-certifying channel to query, report and reward, then switches back in a
 * finally block, since the channel setting outlives the test. The last test calls AgeParser
 * directly, without the dialog.
 */
package com.zeus.core.impl.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.pay.Player;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.stub.server.RealNameRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The SDK's own real-name certification: the dialog (ZeusDialogActivity, type 104), the check of
 * name and ID number by the server, and the minors' limits that follow from the age.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RealNameTest {

    /** Born 2014-06-15 and 1990-01-01, with their check characters. */
    static final String MINOR_ID = "110101201406150016";
    static final String ADULT_ID = "110101199001011237";

    private final List<String> results = new ArrayList<>();
    private final OnRealNameCertificationListener listener = new OnRealNameCertificationListener() {
        @Override
        public void onCertificationFailed(int code) {
            results.add("failed:" + code);
        }

        @Override
        public void onCertificationSuccess(int age) {
            results.add("age:" + age);
        }
    };

    @Before
    public void started() throws Exception {
        Player.startAndLogin();
    }

    /** Opens the dialog, fills it in and presses the enter button. */
    private Dialog enter(String name, String id) throws Exception {
        RealNameCertification.certify(listener, true);
        Dialog dialog = Player.nextSdkDialog(104);
        CheckBox agree = Player.view(dialog, "zeus_dialog_privacy_policy_checkbox");
        // The privacy box is ticked before the click, so the tests below reach the name and ID
        // checks.
        agree.setChecked(true);
        ((EditText) Player.view(dialog, "zeus_dialog_certification_name")).setText(name);
        ((EditText) Player.view(dialog, "zeus_dialog_certification_id")).setText(id);
        Player.view(dialog, "zeus_dialog_certification_enter").performClick();
        return dialog;
    }

    @Test
    public void aMinorsIdGetsTheLimitsAndAnAdultsDoesNot() throws Exception {
        enter("张小明", MINOR_ID);
        Player.waitFor(() -> !results.isEmpty());
        // The expected age comes from AgeParser rather than a fixed number, so the assertion holds
        // whatever the current date is.
        int age = AgeParser.parseAge(MINOR_ID);
        assertEquals("age:" + age, results.get(0));
        assertTrue(age >= 8 && age < 16);
        assertTrue(RealNameCertification.isRealNameCertified());
        assertFalse(RealNameCertification.isAdult());
        // A minor gets 50 per payment, 200 a month and 60 × 60 × 1000 = 3600000 ms of play a day;
        // for the adult below all three read -1.
        assertEquals(50f, IndulgenceManager.getSinglePayLimit(), 0);
        assertEquals(200f, IndulgenceManager.getMonthlyPayLimit(), 0);
        assertEquals(60 * 60 * 1000L, IndulgenceManager.getDailyPlayLimit());
        assertEquals(1, RealNameCertification.getGender());

        // Cleared so the adult's result is read at index 0.
        results.clear();
        enter("王大明", ADULT_ID);
        Player.waitFor(() -> !results.isEmpty());
        assertEquals("age:" + AgeParser.parseAge(ADULT_ID), results.get(0));
        assertTrue(RealNameCertification.isAdult());
        assertEquals(-1f, IndulgenceManager.getSinglePayLimit(), 0);
        assertEquals(-1f, IndulgenceManager.getMonthlyPayLimit(), 0);
        assertEquals(-1L, IndulgenceManager.getDailyPlayLimit());
    }

    @Test
    public void anEmptyNameOrAMalformedIdIsRefusedWithTheCodesMessage() throws Exception {
        Dialog dialog = enter("", MINOR_ID);
        // The empty name is caught at once: its toast is checked right after the click with no
        // wait.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) Player.view(dialog, "zeus_dialog_certification_name")).setText("张小明");
        // The check character of a real ID would be 6.
        ((EditText) Player.view(dialog, "zeus_dialog_certification_id")).setText("110101201406150017");
        Player.view(dialog, "zeus_dialog_certification_enter").performClick();
        // The malformed ID is also caught right after the click, and the dialog stays usable for
        // the next try.
        assertEquals("您的身份信息校验不通过，请重新填写", ShadowToast.getTextOfLatestToast());

        // A one-character name passes the input filter; the server refuses it (35007), which the
        // dialog shows as its inline tip with the enter button off until the next edit.
        ((EditText) Player.view(dialog, "zeus_dialog_certification_name")).setText("张");
        ((EditText) Player.view(dialog, "zeus_dialog_certification_id")).setText(MINOR_ID);
        View enter = Player.view(dialog, "zeus_dialog_certification_enter");
        enter.performClick();
        TextView tips = Player.view(dialog, "zeus_dialog_certification_tips");
        Player.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertFalse(enter.isEnabled());
        assertTrue(dialog.isShowing());
        // The server's refusal reaches no listener; it only shows in the dialog.
        assertTrue(results.isEmpty());

        // Corrected, it goes through and the dialog closes.
        ((EditText) Player.view(dialog, "zeus_dialog_certification_name")).setText("张小明");
        // Only the name was edited, and that edit is what turns enter back on for this click.
        enter.performClick();
        Player.waitFor(() -> !results.isEmpty());
        assertEquals("age:" + AgeParser.parseAge(MINOR_ID), results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aKnownCertificationIsFoundByQueryReportedOnlineAndOfflineAndRewardedOnce() throws Exception {
        enter("张小明", MINOR_ID);
        Player.waitFor(() -> !results.isEmpty());
        Player.selfCertifyingChannel();
        try {
            // On another device the player is not certified; the server knows the player's ai.
            RealNameCertification.saveCertified(false);
            RealNameCertification.saveAge(0);
            RealNameCertification.queryCertificationResult(listener);
            Player.waitFor(() -> results.size() > 1);
            // Index 1, since index 0 holds the certification made at the start of this test.
            assertEquals("age:" + AgeParser.parseAge(MINOR_ID), results.get(1));
            assertTrue(RealNameCertification.isRealNameCertified());

            // Reported online until a report went through; from then on only offline.
            RealNameCertification.reportCertification(CertificationMode.ONLINE);
            Player.settle();
            // Taken after the first ONLINE report has settled, so only reports sent afterwards
            // change the count.
            int before = RealNameRoutes.reports.size();
            RealNameCertification.reportCertification(CertificationMode.ONLINE);
            Player.settle();
            // A second ONLINE report adds nothing once one has gone through.
            assertEquals(before, RealNameRoutes.reports.size());
            RealNameCertification.reportCertification(CertificationMode.OFFLINE);
            Player.waitFor(() -> RealNameRoutes.reports.size() > before);
            JSONObject last = RealNameRoutes.reports.get(RealNameRoutes.reports.size() - 1);
            // The newest report, the OFFLINE one, carries bt and ct of 0 and a non-empty pi.
            assertEquals(0, last.getIntValue("bt"));
            assertEquals(0, last.getIntValue("ct"));
            assertFalse(last.getString("pi").isEmpty());

            List<String> rewards = new ArrayList<>();
            RealNameCertification.registerRewardListener(() -> rewards.add("reward"));
            // The first listener is called once the reward is known; the second registration gets
            // no call, so the list holds only "reward".
            Player.waitFor(() -> !rewards.isEmpty());
            RealNameCertification.registerRewardListener(() -> rewards.add("again"));
            Player.settle();
            assertEquals(List.of("reward"), rewards);
        } finally {
            // The channel is set back even if an assertion failed, so later tests see the channel
            // they expect.
            Player.xiaomiChannel();
        }
    }

    @Test
    public void agesAndGenderAreReadFromTheIdNumberAndBirthday() {
        // Too short; 30 February; born in the future (each with its right check character).
        assertEquals(-1, AgeParser.parseAge("11010120140615001"));
        assertEquals(-1, AgeParser.parseAge("110101201402300013"));
        assertEquals(-1, AgeParser.parseAge("110101209901010017"));
        assertEquals(1, AgeParser.parseGender(MINOR_ID));
        // parseGender returns 2 for this ID, and 0 for a four-character string that is not an ID
        // at all.
        assertEquals(2, AgeParser.parseGender("440305201406150027"));
        assertEquals(0, AgeParser.parseGender("1234"));
        Calendar day = Calendar.getInstance();
        // Moving back 18 years gives a birthday that is exactly 18 today; one day later it is
        // still 17, so the age turns over on the birthday itself.
        day.add(Calendar.YEAR, -18);
        // yyyyMMdd is the form passed to parseAgeFromBirthday here.
        String eighteenToday = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        String eighteenTomorrow = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        assertEquals(18, AgeParser.parseAgeFromBirthday(eighteenToday));
        assertEquals(17, AgeParser.parseAgeFromBirthday(eighteenTomorrow));
    }
}
