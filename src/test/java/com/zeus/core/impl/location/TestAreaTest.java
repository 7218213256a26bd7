/*
 * Checks that the player's city code follows the server's answer, and that redeeming a code whose
 * reward starts with "Test_area_" overrides it, while values shorter than four characters or not
 * numeric are ignored.
 */
package com.zeus.core.impl.location;

import static org.junit.Assert.assertEquals;

import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cdkeys.CdKeyHelper;
import com.zeus.core.impl.pay.Player;
import com.zeus.stub.server.RealNameRoutes;
import com.zeus.stub.server.ServiceRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's city code: from the server, or set for testing with a "Test_area_" redeem code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TestAreaTest {

    @Test
    public void theServersCityCodeIsKeptAndATestAreaCodeReplacesIt() throws Exception {
        Player.startAndLogin();
        // StubServer's real-name route answers with this city code; it must be set before the
        // refresh asks for it.
        RealNameRoutes.cityCode = "440305";
        TestAreaSetting.refreshCityCode();
        Player.waitFor(() -> "440305".equals(TestAreaSetting.getCityCode()));
        assertEquals("440305", TestAreaSetting.getCityCode());

        // Maps the redeem code to the reward "Test_area_3101"; redeeming it sets the city code to
        // the text after the prefix, 3101.
        ServiceRoutes.registerRedeemCode("ZEUSTESTAREA3101", "Test_area_3101");
        List<Integer> answers = new ArrayList<>();
        // onSuccess records 1 and onFailed records the code, so the test can tell which one fired.
        CdKeyHelper.useCdKey("ZEUSTESTAREA3101", null, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(1);
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add(code);
            }
        });
        Player.waitFor(() -> !answers.isEmpty());
        // The redeem reports failure with code -1, yet the city code has still changed to 3101.
        assertEquals(Integer.valueOf(-1), answers.get(0));
        assertEquals("3101", TestAreaSetting.getCityCode());

        // Shorter than 4 or not a number: ignored.
        TestAreaSetting.setCityCode("310");
        TestAreaSetting.setCityCode("31ab");
        assertEquals("3101", TestAreaSetting.getCityCode());
    }
}
