/*
 * Sends analytics through the real AnalyticsManager and checks what reaches StubServer's log
 * stores and what the Umeng and Aliyun classes record. Test a follows privacy consent: Aliyun's
 * events kept before consent must be sent and its cache emptied, and Umeng set up only after
 * consent. Later tests cover the server's custom event filter, the props fields, logs kept while
 * offline being sent in one batch, and the daily launch counters. Each wait only polls; the
 * assertions after it state what was expected.
 */
package com.zeus.core.impl.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zeus.analytics.aliyun.core.AliyunAnalyticsSdk;
import com.zeus.analytics.aliyun.core.database.AliyunDatabaseManager;
import com.zeus.analytics.aliyun.core.database.model.AliyunEventCacheModel;
import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.model2.EveryDayInfo;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.AnalyticsCacheManager;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.stub.server.AnalyticsRoutes;
import com.zeus.stub.server.InitRoutes;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * Analytics from the app's start. AnalyticsManager is set up once, by the first app of the test
 * JVM, so the start test runs first and the later tests use what it left (its app's database);
 * the class needs a JVM of its own. Conscrypt is off: the stand-in server's TLS needs the JDK's.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsTest {

    /**
     * The log store that user events are read from in every test.
     */
    private static final String USER_STORE = "yunbu_user_event";
    /**
     * Set by test a; test d opens the analytics database on this app.
     */
    private static Application firstApp;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; tests read what it collected through StubServer.received and
        // AnalyticsRoutes.
        StubServer.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s; it returns nothing, so each caller asserts
        // afterwards and a timeout fails there.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Each cached row as category:eventName, e.g. play:launch, the form the tests compare against.
     */
    private static List<String> cached(AliyunDatabaseManager cache) {
        List<String> names = new ArrayList<>();
        for (AliyunEventCacheModel model : cache.queryEventCacheModelList()) {
            names.add(model.getEventCategory() + ":" + model.getEventName());
        }
        return names;
    }

    @Test
    public void a_launchAndLoginReachEveryServiceAndAliyunSendsWhatItKeptBeforeConsent() throws Exception {
        firstApp = RuntimeEnvironment.getApplication();
        Set<String> channels = new TreeSet<>();
        for (Object service : ServiceManager.getInstance().getServiceList("analytics_service")) {
            channels.add(((IAnalyticsService) service).getAnalyticsChannel().name());
        }
        // The TreeSet sorts the names, so the check does not depend on the order of the service
        // list.
        assertEquals("[ALIYUN, UMENG]", channels.toString());

        // Before consent Aliyun keeps the start's activation and launch in its database.
        AliyunDatabaseManager cache = new AliyunDatabaseManager();
        cache.init(firstApp);
        waitFor(() -> cached(cache).containsAll(List.of("play:activate", "play:launch")));
        assertTrue(cached(cache).containsAll(List.of("play:activate", "play:launch")));
        // Umeng must not be set up before consent.
        assertFalse(UMConfigure.inited);

        PrivacyPolicyManager.setPolicyAgreed(true);
        // Consent first, then login: the wait below needs the login and the pre-consent launch
        // sent and the Aliyun cache emptied.
        ServiceManager.getInstance().onPrivacyPolicyAgree();
        LoginEvent login = new LoginEvent();
        login.setEvent("login_success");
        login.setUserId("u1001");
        AnalyticsManager.getInstance().onLogin(login);

        waitFor(() -> !AnalyticsRoutes.logsNamed(USER_STORE, "login_success").isEmpty()
                && !AnalyticsRoutes.logsNamed(USER_STORE, "launch").isEmpty() && cached(cache).isEmpty());
        // The launch counts as the first, event_times 1, and activate was sent exactly once.
        assertEquals("1", AnalyticsRoutes.logsNamed(USER_STORE, "launch").get(0).getString("event_times"));
        assertEquals(1, AnalyticsRoutes.logsNamed(USER_STORE, "activate").size());
        assertEquals("u1001", AnalyticsRoutes.logsNamed(USER_STORE, "login_success").get(0).getString("user_id"));
        assertEquals(Collections.emptyList(), cached(cache));
        cache.destroy();
        assertTrue(UMConfigure.inited);
        assertEquals("zeus_demo_umeng_app_key", UMConfigure.appKey);
    }

    @Test
    public void b_customEventsReachAliyunOnlyWhenTheServerListsThem() throws Exception {
        // The server lists lv_*_end for this app key; the wait ends once that pattern is cached
        // locally, before any event is sent.
        InitRoutes.addCustomEvent(ZeusSDK.getInstance().getAppKey(), "lv_*_end");
        AnalyticsManager.getInstance().loadCustomEventConfig();
        waitFor(() -> "lv_*_end".equals(ZeusCache.getInstance().getString("zeus_custom_event_config_cache")));

        AnalyticsManager.getInstance().onCustomEvent("lv_3_end");
        AnalyticsManager.getInstance().onCustomEvent("open_bag");
        // lv_3_end matches the pattern and goes to Aliyun and Umeng; open_bag goes to Umeng only,
        // so each is awaited through the channel it uses.
        waitFor(() -> !AnalyticsRoutes.logsNamed(USER_STORE, "lv_3_end").isEmpty() && umengEvents().contains("open_bag"));

        assertTrue(umengEvents().containsAll(List.of("lv_3_end", "open_bag")));
        assertEquals("custom", AnalyticsRoutes.logsNamed(USER_STORE, "lv_3_end").get(0).getString("category"));
        // Not listed on the server, so the Aliyun store holds nothing under open_bag.
        assertTrue(AnalyticsRoutes.logsNamed(USER_STORE, "open_bag").isEmpty());
    }

    @Test
    public void b_propsEventsCarryWhatTheGameFilledIn() throws Exception {
        PropsInfo gems = new PropsInfo();
        gems.setPropsId("gem");
        gems.setPropsCategory("currency");
        gems.setPropsNum(5);
        gems.setBeforeNum(10);
        gems.setAfterNum(15);
        AnalyticsManager.getInstance().onPropsGet("shop", "buy", List.of(gems));
        waitFor(() -> !AnalyticsRoutes.logsNamed(USER_STORE, "props_get").isEmpty());

        JSONObject log = AnalyticsRoutes.logsNamed(USER_STORE, "props_get").get(0);
        // Numeric fields come back as strings in the log.
        assertEquals(List.of("shop", "buy", "gem", "currency", "5", "10", "15"), List.of(log.getString("scene"),
                log.getString("reason"), log.getString("props_id"), log.getString("props_category"),
                log.getString("props_num"), log.getString("before_num"), log.getString("after_num")));
    }

    private static List<String> umengEvents() {
        List<String> ids = new ArrayList<>();
        // Copied before the loop so events appended by another thread meanwhile cannot break the
        // iteration.
        for (MobclickAgent.Event event : new ArrayList<>(MobclickAgent.events)) {
            ids.add(event.id);
        }
        return ids;
    }

    @Test
    public void c_aFailedSendKeepsItsLogsAndTheNextSendCarriesThemTogether() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With the network reported down the first two events cannot be sent and are kept.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AliyunAnalyticsSdk.event(Map.of("event_name", "offline_1"), "yunbu_recommend");
        AliyunAnalyticsSdk.event(Map.of("event_name", "offline_2"), "yunbu_recommend");
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Back online, the send for the third event carries the two kept ones with it.
        AliyunAnalyticsSdk.event(Map.of("event_name", "online_3"), "yunbu_recommend");
        waitFor(() -> AnalyticsRoutes.logs.containsKey("yunbu_recommend"));

        List<String> batches = new ArrayList<>();
        for (StubServer.Exchange ex : StubServer.received) {
            if (ex.path.endsWith("/logstores/yunbu_recommend/track")) {
                batches.add(JSON.parseObject(ex.body).getJSONArray("__logs__").toString());
            }
        }
        // Exactly one track request, holding all three logs in the order they were made.
        assertEquals(List.of("[{\"event_name\":\"offline_1\"},{\"event_name\":\"offline_2\"},{\"event_name\":\"online_3\"}]"), batches);
    }

    @Test
    public void d_dailyCountersStartAgainOnANewDate() throws Exception {
        AnalyticsCacheManager store = new AnalyticsCacheManager();
        store.open(firstApp);
        // The date 24 h before now, in the format the store keys its days by.
        String yesterday = DateUtils.getDateStringOfYearMonthDay(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        EveryDayInfo day = new EveryDayInfo();
        day.setDate(yesterday);
        day.setLaunchCount(9);
        // A row for yesterday with 9 launches; the new launch must count toward today without
        // touching it.
        store.insertEverydayInfo(day);
        AnalyticsInfo before = AnalyticsManager.getInstance().getAnalyticsInfo();

        AnalyticsManager.getInstance().recordLaunch();
        waitFor(() -> AnalyticsManager.getInstance().getAnalyticsInfo().getTotalLaunchCount() > before.getTotalLaunchCount());

        AnalyticsInfo after = AnalyticsManager.getInstance().getAnalyticsInfo();
        // Today's and the total count each grow by exactly one, and yesterday's row still reads 9.
        assertEquals(before.getTodayLaunchCount() + 1, after.getTodayLaunchCount());
        assertEquals(before.getTotalLaunchCount() + 1, after.getTotalLaunchCount());
        assertEquals(9, store.getEverydayInfo(yesterday).getLaunchCount());
        store.close();
    }
}
