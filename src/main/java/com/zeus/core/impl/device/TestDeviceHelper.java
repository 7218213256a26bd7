/*
 * Decides whether this device is flagged as a test device and keeps the answer in a static flag
 * that isTestDevice reads. loadTestDeviceInfo posts a task that reads the cached answer and
 * applies it. requestTestDeviceInfo sends the device identifiers to the server only when the
 * network is connected and no request has been made yet this run. On success, it posts a task that
 * caches the reply and applies it. Both paths go through applyTestDeviceInfo, where only the exact
 * string "1" sets the flag.
 */
package com.zeus.core.impl.device;

import android.text.TextUtils;

import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 是否为测试设备助手
 */
public abstract class TestDeviceHelper {

  private static final String TAG = "com.zeus.core.impl.device.TestDeviceHelper";

  /**
   * Stays false until a cached or fetched value is applied.
   */
  private static boolean testDevice = false;

  /**
   * Set before the request goes out and never cleared, so a failed request is not retried during
   * this run.
   */
  private static boolean requested = false;

  private static final String ZEUS_TEST_DEVICE_INFO = "zeus_test_device_info";

  public static void loadTestDeviceInfo() {
    ZeusSDK.getInstance().post(new Runnable() {
      @Override
      public void run() {
        String testDeviceInfo = ZeusCache.getInstance().getString(ZEUS_TEST_DEVICE_INFO);
        LogUtils.d(TAG, "[load test device info from cache] " + testDeviceInfo);
        applyTestDeviceInfo(testDeviceInfo);
      }
    });
  }

  /**
   * Both the cache-load task and the request callback write the flag through here. Any value other
   * than "1" clears it, including null or "0"; for example, "true" gives false.
   */
  private static synchronized void applyTestDeviceInfo(String info) {
    if ("1".equals(info)) {
      testDevice = true;
    } else {
      testDevice = false;
    }
    LogUtils.d(TAG, "[isTestDevice] " + testDevice);
  }

  public static void requestTestDeviceInfo() {
    // 有网络且本次运行尚未请求时,拉取测试设备信息并缓存到本地
    boolean isNetworkConnected = NetworkUtils.isNetworkConnected(ZeusSDK.getInstance().getContext());
    boolean sendRequest = isNetworkConnected && !requested;
    if (sendRequest) {
      requested = true;

      String aid = ZeusSDK.getInstance().getAID();
      String oid = ZeusSDK.getInstance().getOID();
      String iid = ZeusSDK.getInstance().getIID();
      // Only non-empty identifiers are added, so if all three are empty the body sent is "{}".
      JSONObject rawUuidsJson = new JSONObject();
      try {
        if (!TextUtils.isEmpty(aid)) {
          rawUuidsJson.put("androidId", aid);
        }
        if (!TextUtils.isEmpty(oid)) {
          rawUuidsJson.put("oaid", oid);
        }
        if (!TextUtils.isEmpty(iid)) {
          rawUuidsJson.put("imei", iid);
        }
      } catch (JSONException jre) {
        jre.printStackTrace();
      }
      String data = rawUuidsJson.toString();
      LogUtils.d(TAG, "[load test device info] " + data);

      ServerApi.loadTestDeviceInfo(data, new RequestCallback() {
        @Override
        public void onFailed(int code, String msg) {
          LogUtils.w(TAG, "[load test device info onFailed] code=" + code + ", msg=" + msg);
        }

        @Override
        public void onSuccess(final String result) {
          LogUtils.d(TAG, "[load test device info onSuccess] " + result);

          ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
              // An empty reply is cached as "0", so the next cache load gives the same false
              // result as applying the empty reply here.
              ZeusCache.getInstance().saveString(ZEUS_TEST_DEVICE_INFO, TextUtils.isEmpty(result) ? "0" : result);
              applyTestDeviceInfo(result);
            }
          });
        }
      });
    }
  }

  public static boolean isTestDevice() {
    return testDevice;
  }
}
