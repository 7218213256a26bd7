/*
 * Works out how many gold coins to give for an aid, and forwards give and query requests to
 * UserServiceManager. The listener is always called from inside a runOnMainThread task.
 * getGiveGoldNum returns 100 whenever isNeedPackage is true. Otherwise it parses, on first use, a
 * JSON array stored under "give_gold" into a static map keyed by trimmed aid. giveGold and
 * queryGold first check their arguments, then call the service and post each callback back through
 * runOnMainThread, reporting most failures as code -2.
 */
package com.zeus.core.impl.gold;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.activities.entity.GoldInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 赠送金币管理器
 */
public abstract class GiveGoldManager {

  private static final String TAG = "com.zeus.core.impl.gold.GiveGoldManager";

  /**
   * Raw map from trimmed aid to GiveGoldConfig. It is null until a parse succeeds, and it can be
   * empty if every entry had an empty aid.
   */
  private static Map giveGoldConfigs;

  /**
   * Returns null for empty text, an empty array, or any JSON error. A single entry missing "aid"
   * or "giveGoldNumEveryTime" therefore discards entries already parsed. Entries with an empty aid
   * are skipped, and a later duplicate aid replaces an earlier one. For example, [{"aid":" a1
   * ","giveGoldNumEveryTime":5}] maps "a1" to 5.
   */
  private static Map parseGiveGoldConfig(String giveGoldText) {
    if (!TextUtils.isEmpty(giveGoldText)) {
      try {
        JSONArray jsonArray = new JSONArray(giveGoldText);
        if (jsonArray.length() > 0) {
          Map configs = new HashMap();
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject config = jsonArray.getJSONObject(i);
            if (config != null) {
              String aid = config.getString("aid");
              int num = config.getInt("giveGoldNumEveryTime");
              if (!TextUtils.isEmpty(aid)) {
                GiveGoldConfig giveGoldConfig = new GiveGoldConfig();
                giveGoldConfig.giveGoldNum = num;
                giveGoldConfig.givenTimes = 0;
                configs.put(aid.trim(), giveGoldConfig);
              }
            }
          }
          return configs;
        }
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Returns 0 for an empty aid, for a missing or unparsable config, or for an aid not present in
   * the config.
   */
  public static int getGiveGoldNum(String aid) {
    int num = 0;
    if (!TextUtils.isEmpty(aid)) {
      boolean needPackage = ZeusSDK.getInstance().isNeedPackage();
      if (needPackage) {
        // 需要打包时固定返回100金币
        num = 100;
      } else {
        // A failed parse leaves the map null, so storage is read and parsed again on the next
        // call. A successful parse is kept for the rest of the run.
        if (giveGoldConfigs == null) {
          String giveGoldConfig = ZeusStorageManager.getInstance().getString("give_gold");
          giveGoldConfigs = parseGiveGoldConfig(giveGoldConfig);
        }
        if (giveGoldConfigs != null) {
          GiveGoldConfig config = (GiveGoldConfig) giveGoldConfigs.get(aid);
          if (config != null) {
            num = config.giveGoldNum;
          } else {
            LogUtils.w(TAG, "[getGiveGoldNum] remote config is not config aid " + aid);
          }
        } else {
          LogUtils.w(TAG, "[getGiveGoldNum] remote config is null");
        }
      }
    } else {
      LogUtils.w(TAG, "[getGiveGoldNum] aid is null");
    }
    return num;
  }

  /**
   * 赠送金币
   *
   * @param aid      aid
   * @param num      赠送金币数量
   * @param listener 赠送金币监听器
   */
  public static void giveGold(final String aid, final int num, final OnGiveGoldListener listener) {
    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // The check runs inside the posted task, so this failure also reaches the listener through
        // runOnMainThread. Code -2 is used for local and generic failures.
        if (TextUtils.isEmpty(aid) || num <= 0) {
          if (listener != null) {
            listener.onFailed(-2, "[give gold failed] aid is null or num <= 0");
          }
          return;
        }
        UserServiceManager.getInstance().giveGold(aid, num, new OnGiveGoldListener() {
          @Override
          public void onSuccess() {
            LogUtils.d(TAG, "[give gold success] ");
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  listener.onSuccess();
                }
              }
            });
          }

          @Override
          public void onFailed(final int code, final String msg) {
            LogUtils.e(TAG, "[give gold failed] code=" + code + ",msg=" + msg);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
              @Override
              public void run() {
                // A -100 failure is forwarded unchanged as -100 only if its message parses as JSON
                // with both "return_code" and "return_msg" and a non-empty return_code. For
                // example, {"return_code":"E1","return_msg":"x"} gives onFailed(-100, msg). Any
                // parse error or missing field falls through to the generic -2 report below.
                if (code == -100 && !TextUtils.isEmpty(msg)) {
                  // 传递服务器返回的错误数据
                  try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String errCode = jsonObject.getString("return_code");
                    // The value is discarded. The call only requires the field to exist, because
                    // getString throws when it is absent and so skips the pass-through.
                    jsonObject.getString("return_msg");
                    if (!TextUtils.isEmpty(errCode)) {
                      if (listener != null) {
                        listener.onFailed(-100, msg);
                      }
                      return;
                    }
                  } catch (Exception ignored) {
                    // Swallowed on purpose, so a malformed server message still ends in the -2
                    // report below.
                    ignored.getMessage();
                  }
                }

                if (listener != null) {
                  listener.onFailed(-2, "[give gold failed] code=" + code + ",msg=" + msg);
                }
              }
            });
          }
        });
      }
    });
  }

  public static void queryGold(final String aid, final String imei, final OnQueryGoldListener listener) {
    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Both aid and imei must be non-empty before the service is called.
        if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(imei)) {
          if (listener != null) {
            listener.onFailed(-2, "[query gold failed] aid is null or type is null");
          }
          return;
        }
        UserServiceManager.getInstance().queryGold(aid, imei, new OnQueryGoldListener() {
          @Override
          public void onSuccess(final GoldInfo goldInfo) {
            LogUtils.d(TAG, "[query gold success] " + goldInfo);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  listener.onSuccess(goldInfo);
                }
              }
            });
          }

          @Override
          public void onFailed(final int code, final String msg) {
            LogUtils.e(TAG, "[query gold failed] code=" + code + ",msg=" + msg);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (listener != null) {
                  // Every query failure is reported as -2 whatever its code, with the original
                  // code and message folded into the text.
                  listener.onFailed(-2, "[query gold failed] code=" + code + ",msg=" + msg);
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Per-aid entry built by parseGiveGoldConfig. giveGoldNum is the amount getGiveGoldNum returns
   * for that aid.
   */
  static class GiveGoldConfig {
    int giveGoldNum;
    int givenTimes;
  }
}
