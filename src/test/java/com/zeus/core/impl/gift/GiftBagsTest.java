/*
 * Exercises gift bags, gold giving and the game-center privilege against the stub service routes.
 * The gift-bag test fails first on the default channel. It then logs in, switches the channel
 * meta-data to oppo and seeds one bag on the server. After that it follows the bag through
 * loading, server confirmation, the local cache and removal. Every callback appends a string to
 * results, so the order and content of answers are compared as text. Gold runs on the default
 * channel, where the channel's calls are not supported. The privilege test fires a game-center
 * launch twice and expects a single reward for the day, marked in ZeusCache by date.
 */
package com.zeus.core.impl.gift;

import static com.zeus.core.impl.support.GameStart.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.gold.GiveGoldManager;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.privilege.PrivilegeLauncher;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.stub.server.ServiceRoutes;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.activities.entity.GoldInfo;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;
import com.zeus.user.api.privilege.OnGameCenterLaunchListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Gift bags (an OPPO-channel job), gold and the game-center privilege, as the code handles them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftBagsTest {
    private Activity game;
    /**
     * JUnit creates a new instance for every test, so this list starts empty each time, and its
     * indexes count callbacks from the start of one test.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        game = game().get();
    }

    @After
    public void stopGuard() {
        ExitGuard.reset();
        // Puts the channel back to xiaomi, because the gift-bag test switches it to oppo and the
        // meta-data outlives the test.
        PlatformParams.getMetaData().putString("ZEUS_CHANNEL", "xiaomi");
    }

    /** Lets the main thread's clock run on while the network answers. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each a 20 ms real sleep plus 50 ms of main-looper time: about 4 s of
        // wall time and 10 s of looper time. On timeout it returns silently, so the assertion that
        // follows reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private final OnGiftBagListener gifts = new OnGiftBagListener() {
        @Override
        public void onSuccess(List<GiftBagInfo> giftBags) {
            // Builds "ok" followed by ":idxcount" for each bag, so one bag gift_a with count 2
            // gives "ok:gift_ax2".
            StringBuilder text = new StringBuilder("ok");
            for (GiftBagInfo info : giftBags) {
                text.append(":").append(info.getGiftId()).append("x").append(info.getCount());
            }
            results.add(text.toString());
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed:" + code + ":" + msg);
        }
    };

    private void request(String roleId, String serverId) throws InterruptedException {
        // Waits for exactly one new answer by comparing with the size before the call, whatever
        // earlier entries hold.
        int before = results.size();
        GiftBags.requestGiftBagList(roleId, serverId, gifts);
        waitFor(() -> results.size() > before);
    }

    @Test
    public void giftBagListLoadsOnAnOppoChannelAndAConfirmedBagLeavesIt() throws Exception {
        request("role1", "s1");
        // No login yet and the default channel: the SDK answers -1 with its channel message before
        // anything is requested.
        assertEquals("failed:-1:channel don't support.", results.get(0));

        LoginHelper.login(game, new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                results.add("login");
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                results.add("login failed");
            }
        });
        // The login answer is the second entry in results, so this waits for a size of 2.
        waitFor(() -> results.size() == 2);
        assertEquals("login", results.get(1));
        // The channel is switched only after the login, so the login itself ran on the default
        // channel.
        PlatformParams.getMetaData().putString("ZEUS_CHANNEL", "oppo");
        // Seeds a bag of count 2 for the channel user id the login just produced, for role1 on s1.
        ServiceRoutes.addGiftBag(LoginManager.getChannelUserId(), "role1", "s1", "gift_a", 2);

        request("role1", "s1");
        assertEquals("ok:gift_ax2", results.get(2));
        // Confirmed on the server: the next load has nothing new, the cached bag is still owed.
        waitFor(() -> ServiceRoutes.pendingDeliveries() == 0);
        request("role1", "s1");
        assertEquals("ok:gift_ax2", results.get(3));

        // The game hands both bags out, one entry each, and removes them; then nothing is left anywhere.
        GiftBagInfo given = new GiftBagInfo();
        // The same instance is added twice, and only its gift id is set: each entry removes one of
        // gift_a's count of 2.
        given.setGiftId("gift_a");
        List<GiftBagInfo> list = new ArrayList<>();
        list.add(given);
        list.add(given);
        GiftBags.removeGiftBags(list);
        // Removing the last bag removes the cache entry itself, so the key reads back as null.
        waitFor(() -> ZeusCache.getInstance().getString("user_gift_bag_list") == null);
        request("role1", "s1");
        // With the cache gone and nothing new on the server, the load fails with -2 and a null
        // list.
        assertEquals("failed:-2:[request gift bag list failed] list is null.", results.get(4));
    }

    @Test
    public void goldGoesThroughTheChannelWhichDoesNotSupportIt() throws Exception {
        // An empty aid is refused with -2 before the channel is asked, as the first expected
        // message shows.
        GiveGoldManager.giveGold("", 10, new OnGiveGoldListener() {
            @Override
            public void onSuccess() {
                results.add("given");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + code + ":" + msg);
            }
        });
        GiveGoldManager.giveGold("aid1", 10, new OnGiveGoldListener() {
            @Override
            public void onSuccess() {
                results.add("given");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + code + ":" + msg);
            }
        });
        GiveGoldManager.queryGold("aid1", "imei", new OnQueryGoldListener() {
            @Override
            public void onSuccess(GoldInfo goldInfo) {
                results.add("gold");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed:" + code + ":" + msg);
            }
        });
        // The two channel calls answer later, so this waits until all three answers are in.
        waitFor(() -> results.size() == 3);
        assertEquals("failed:-2:[give gold failed] aid is null or num <= 0", results.get(0));
        // The channel's own -1 "not support" comes back wrapped inside a -2 failure message.
        assertEquals("failed:-2:[give gold failed] code=-1,msg=not support", results.get(1));
        assertEquals("failed:-2:[query gold failed] code=-1,msg=not support", results.get(2));
        // Failed gives add nothing to the count kept for aid1.
        assertEquals(0, GiveGoldManager.getGiveGoldNum("aid1"));
    }

    @Test
    public void gameCenterLaunchIsRewardedOnceADay() {
        PrivilegeLauncher.setLaunchListener(new OnGameCenterLaunchListener() {
            @Override
            public void onGameCenterLaunch(boolean fromGameCenter) {
                results.add("game center:" + fromGameCenter);
            }

            @Override
            public void onNormalLaunch() {
                results.add("normal");
            }
        });
        // A launch intent whose fromPackage extra names a game-center package; the listener is
        // expected to get fromGameCenter true.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("fromPackage", "com.vivo.game");
        PrivilegeLauncher.checkStartFromGameCenter(launch);
        // Gives the listener's main-thread callback up to 2 s of looper time to run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[game center:true]", results.toString());
        // The reward is marked under a key holding today's date, so the next day starts without
        // the mark.
        assertTrue(ZeusCache.getInstance().getBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis())));

        // A second game-center launch and a privilege check on the same day must leave results
        // unchanged: no second reward and no normal-launch call.
        PrivilegeLauncher.checkStartFromGameCenter(launch);
        PrivilegeLauncher.checkPrivilegeLaunch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[game center:true]", results.toString());
    }
}
