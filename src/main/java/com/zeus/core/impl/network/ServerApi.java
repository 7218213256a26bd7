/*
 * Static client for the SDK's backend. Its public methods turn an endpoint key into a URL with
 * HttpRequests.resolveUrl, add query values or a request body, send a GET or POST, and report the
 * asynchronous text reply through the caller's listener. Replies come in two envelope shapes: a
 * boolean success with message and data, or an integer code where 1 means success, with msg and
 * data. Many methods first check ZeusSDK.getInstance().isYunbu() and
 * PlatformParams.isNoVersionGame() and fail with -1 before any request is made. Login and refresh
 * choose between paired endpoints and parsers. The redeem-code and pay-check paths verify a server
 * signature and a clock window before reporting success through ZeusSDK.post.
 */
package com.zeus.core.impl.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.base.ContentType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.auth.AuthTokenInfo;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.faq.QuestionItem;
import com.zeus.core.impl.faq.QuestionGroup;
import com.zeus.core.impl.R.SignUtils2;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A holder of static methods: every member is static, nothing here creates an instance, and each
 * method returns void and reports its outcome only through the listener it is given.
 */
public abstract class ServerApi {
    /**
     * Log tag used by every LogUtils call in this class. It is the class's full name written as a
     * literal, so it does not change if the class is renamed or moved.
     */
    private static final String TAG = "com.zeus.core.impl.network.ServerApi";

    /**
     * Fetches a JSON object for the current user with a plain GET and passes the data object
     * itself, not its text, to the Callback. When the isYunbu flag is off or the game is marked
     * no-version, it fails with -1 before resolving a URL. Failures inside the reply are -2 when
     * the success flag is missing or false, and -3 when data is missing, the body is null or
     * parsing throws.
     */
    public static void loadUserPortrait(final Callback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        // resolveUrl turns the endpoint key into the URL to call. Each request in this class
        // starts from such a key, and an empty result is the only sign that no URL exists for that
        // key.
        String url = HttpRequests.resolveUrl("load_user_portrait");
        // An empty URL ends the call here with no listener notification, unlike the -1 reported by
        // the gate above.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpRequests.get(url, new RequestCallback() {
            // Transport failures from HttpRequests reach the caller with their code and message
            // unchanged. Every request in this class forwards them the same way, so the negative
            // and server codes below apply only to replies that actually arrived.
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load user portrait result] " + response);
                try {
                    if (response != null) {
                        // Parsing sits inside the try, so a body that is not a JSON object ends as
                        // -3 with the exception message instead of throwing out of the HTTP
                        // callback.
                        JSONObject jsonObject = JSON.parseObject(response);
                        // fastjson's getBoolean returns null when the key is absent. The null test
                        // keeps a missing flag from being unboxed into a NullPointerException and
                        // sends it down the -2 path instead.
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess != null && isSuccess) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-3, "data is null.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "request failed.");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to send a phone verification code. The caller-built params string travels
     * URL-encoded as the checksum query value of a POST with no body. Success carries only an
     * empty string. A server refusal reports 205 with the server message, and an unreadable body
     * reports 202.
     */
    public static void getPhoneCode(String params, final Callback listener) {
        String url = HttpRequests.resolveUrl("phone_get_code");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The one-argument URLEncoder.encode escapes reserved characters, so a checksum like a+b=c
        // is sent as a%2Bb%3Dc and arrives intact. The same encoding of a caller-built checksum is
        // used by the phone login, password, user login and account destroy requests.
        url = url + "?checksum=" + URLEncoder.encode(params);
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[get phone code response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        // On success only the flag matters: data is not read, and onSuccess
                        // receives an empty string.
                        if (isSuccess != null && isSuccess) {
                            if (listener != null) {
                                listener.onSuccess("");
                            }
                        } else {
                            // message may be absent, in which case the 205 failure carries a null
                            // message.
                            String message = jsonObject.getString("message");
                            LogUtils.e(TAG, "[get phone code failed] " + message);
                            if (listener != null) {
                                listener.onFailed(205, message);
                            }
                        }
                    } catch (Exception e) {
                        // 202 marks a body that could not be read as the expected JSON. It is kept
                        // apart from 205, which means the server answered but refused.
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Logs in with a phone checksum using the same request shape as getPhoneCode. On success the
     * data object is turned into an AuthResult with AuthResult.fromJson, and that object is what
     * the Callback receives. Failures use the 205 and 202 scheme.
     */
    public static void phoneLogin(String params, final Callback listener) {
        String url = HttpRequests.resolveUrl("phone_login");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url + "?checksum=" + URLEncoder.encode(params);
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[phone login response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess != null && isSuccess) {
                            // data is handed to AuthResult.fromJson with no null check here, and
                            // whatever that returns is passed straight to onSuccess.
                            JSONObject data = jsonObject.getJSONObject("data");
                            AuthResult authResult = AuthResult.fromJson(data);
                            if (listener != null) {
                                listener.onSuccess(authResult);
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            LogUtils.e(TAG, "[phone login failed] " + message);
                            if (listener != null) {
                                listener.onFailed(205, message);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Posts the checksum to the password update endpoint and returns the data field as text.
     * Errors follow the 205 and 202 scheme of the phone methods.
     */
    public static void updatePassword(String params, final Callback listener) {
        String url = HttpRequests.resolveUrl("update_pwd");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url + "?checksum=" + URLEncoder.encode(params);
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[update pwd response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess != null && isSuccess) {
                            // getString returns null for an absent key, so a success reply without
                            // data still calls onSuccess, with null. Nested JSON would arrive as
                            // its JSON text.
                            String message = jsonObject.getString("data");
                            if (listener != null) {
                                listener.onSuccess(message);
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            LogUtils.e(TAG, "[update pwd failed] " + message);
                            if (listener != null) {
                                listener.onFailed(205, message);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Chooses the login endpoint by pay platform. For the platform string compared below, it uses
     * user_login_v2 with requestLoginV2, which reads the integer-code envelope. Every other
     * platform uses user_login with requestLogin, which reads the boolean envelope. Both routes
     * send the same URL-encoded checksum query.
     */
    public static void userLogin(String params, final Callback listener) {
        String url = HttpRequests.resolveUrl("user_login");
        // The pay platform fixes which envelope the reply will have, so the parser chosen here
        // must match the endpoint chosen with it.
        String payPlatform = PlatformParams.getPayPlatform();
        if ("douyin".equals(payPlatform)) {
            String urlV2 = HttpRequests.resolveUrl("user_login_v2");
            if (!TextUtils.isEmpty(urlV2)) {
                urlV2 = urlV2 + "?checksum=" + URLEncoder.encode(params);
            }
            requestLoginV2(urlV2, listener);
        } else {
            if (!TextUtils.isEmpty(url)) {
                url = url + "?checksum=" + URLEncoder.encode(params);
            }
            requestLogin(url, listener);
        }
    }

    /**
     * Boolean-envelope login parser used by userLogin for most platforms. success true turns data
     * into an AuthResult. false or a missing flag logs and reports 205 with the server message. A
     * parse error reports 202. The URL is posted exactly as given, with a null body.
     */
    private static void requestLogin(String url, final Callback listener) {
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[login response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess != null && isSuccess) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            AuthResult authResult = AuthResult.fromJson(data);
                            if (listener != null) {
                                listener.onSuccess(authResult);
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            LogUtils.e(TAG, "[login failed] " + message);
                            if (listener != null) {
                                listener.onFailed(205, message);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Integer-code counterpart of requestLogin, used by userLogin for the one platform it checks.
     * Success needs code 1 and non-empty data. Any other combination logs and reports 205 with
     * msg, and parse errors report 202.
     */
    private static void requestLoginV2(String url, final Callback listener) {
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[login response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // getIntValue returns 0 when code is absent, so a reply without a code
                        // never counts as success and takes the failure branch.
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        // Worked case: {"code":1,"data":{}} gives data text "{}" of length 2 and
                        // passes. {"code":1,"data":""} or a reply with no data fails, reporting
                        // 205 with msg, which may itself be null.
                        if (code == 1 && !TextUtils.isEmpty(data)) {
                            // data is read again here, this time as an object, because the earlier
                            // read was only the text used for the emptiness test.
                            JSONObject resultObject = jsonObject.getJSONObject("data");
                            AuthResult authResult = AuthResult.fromJson(resultObject);
                            if (listener != null) {
                                listener.onSuccess(authResult);
                            }
                        } else {
                            LogUtils.e(TAG, "[login failed] " + msg);
                            if (listener != null) {
                                listener.onFailed(205, msg);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Boolean-envelope refresh parser that refreshUser uses for both the phone branch and the
     * default branch. data becomes an AuthTokenInfo. A null from AuthTokenInfo.fromJson is
     * reported as 205 "data info error" instead of being passed on, and a refusal or parse error
     * follows the 205 and 202 scheme.
     */
    private static void requestUserRefresh(String url, final Callback listener) {
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[user refresh response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess != null && isSuccess) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            AuthTokenInfo info = AuthTokenInfo.fromJson(data);
                            // Only a non-null token info reaches onSuccess, so callers never
                            // receive a null AuthTokenInfo from this path.
                            if (info != null) {
                                if (listener != null) {
                                    listener.onSuccess(info);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(205, "data info error");
                                }
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            LogUtils.e(TAG, "[user refresh failed] " + message);
                            if (listener != null) {
                                listener.onFailed(205, message);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Integer-code refresh parser used only by refreshUser's v2 branch. It requires code 1 and
     * non-empty data before the same AuthTokenInfo conversion and null check as
     * requestUserRefresh.
     */
    private static void requestUserRefreshV2(String url, final Callback listener) {
        HttpRequests.post(url, null, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[user refresh response] " + response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1 && !TextUtils.isEmpty(data)) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            AuthTokenInfo info = AuthTokenInfo.fromJson(dataObject);
                            if (info != null) {
                                if (listener != null) {
                                    listener.onSuccess(info);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(205, "data info error");
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "[user refresh failed] " + msg);
                            if (listener != null) {
                                listener.onFailed(205, msg);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed(202, e.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(205, "response is null.");
                    }
                }
            }
        });
    }

    /**
     * Posts the caller's req text as the body to the init-delay upload endpoint, behind the same
     * gate as loadUserPortrait. On code 1, onSuccess receives the data text, which may be null.
     * Other codes give -2 with msg, a null response -2, and parse errors -3.
     */
    public static void uploadInitDelayInfo(String req, final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_upload_init_delay_info");
        // An empty req is rejected before any request is sent, with the same -1 "url is null."
        // text used for an empty URL, so the message alone does not tell the two causes apart.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(req)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        HttpRequests.post(url, req, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[upload init delay info response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1) {//result success
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts pay order content. On code 1 it hands back the whole raw response text, envelope
     * included, rather than the data field. An empty URL or empty content returns without any
     * callback.
     */
    public static void uploadPayOrderInfo(String content, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("upload_pay_order_info");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            return;
        }
        HttpRequests.post(url, content, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[upload pay order info result] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        // Only code is read. On any other value the failure is -2 with a fixed
                        // text, and the server's msg is never consulted.
                        if (code == 1) {
                            if (listener != null) {
                                listener.onSuccess(response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "request failed.");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Renews the session from the given refresh token, choosing one of three endpoints. With
     * isPhoneLogin true it resolves phone_user_refresh and uses requestUserRefresh. With
     * isPhoneLogin false and the pay platform compared below, it uses user_refresh_v2 with
     * requestUserRefreshV2 and returns. In every other case it keeps user_refresh with
     * requestUserRefresh. On all three routes the token travels URL-encoded as the refreshToken
     * query value.
     */
    public static void refreshUser(String token, boolean isPhoneLogin, final Callback listener) {
        // Resolved before the branch so the default route can use it. The phone branch overwrites
        // it with its own key.
        String url = HttpRequests.resolveUrl("user_refresh");
        String payPlatform = PlatformParams.getPayPlatform();
        if (isPhoneLogin) {
            url = HttpRequests.resolveUrl("phone_user_refresh");
        } else {
            if ("douyin".equals(payPlatform)) {
                String urlV2 = HttpRequests.resolveUrl("user_refresh_v2");
                if (!TextUtils.isEmpty(urlV2)) {
                    requestUserRefreshV2(urlV2 + "?refreshToken=" + URLEncoder.encode(token), listener);
                }
                // This return keeps the v2 route from falling into the shared request below. When
                // the v2 URL is empty, nothing is sent and the listener is not called.
                return;
            }
        }

        // An empty URL on the phone or default route also ends without a callback.
        if (!TextUtils.isEmpty(url)) {
            url = url + "?refreshToken=" + URLEncoder.encode(token);
            requestUserRefresh(url, listener);
        }
    }

    /**
     * GETs extra publisher parameters for this app and channel and reports the non-empty data
     * text. With isNoVersionGame set it returns before doing anything, so the listener is never
     * called on that path. An empty URL is reported as -1.
     */
    public static void loadPublisherExtraParams(final RequestCallback listener) {
        if (PlatformParams.isNoVersionGame()) {
            return;
        }
        String url = HttpRequests.resolveUrl("zeus_load_publisher_extra_params");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            // Each value is URL-encoded as UTF-8, so spaces and symbols become escapes. For
            // example, a channel named "a b" is sent as a+b.
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
            // The privacy-policy publisher is used when set. Otherwise the game publisher is sent
            // in its place under the same publisher key.
            String privacyPolicyPublisher = ZeusSDK.getInstance().getPrivacyPolicyPublisher();
            if (TextUtils.isEmpty(privacyPolicyPublisher)) {
                privacyPolicyPublisher = ZeusSDK.getInstance().getGamePublisher();
            }
            url = url + "&publisher=" + URLEncoder.encode(privacyPolicyPublisher, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load publisher extra params response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            // code 1 alone is not enough: empty or missing data is reported as -2
                            // "data is null".
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts order content to the payment_order2 endpoint, with no emptiness check on the content.
     * Its codes differ from those of nearby methods: a non-1 code reports -3 with the server msg,
     * a null response reports -2, a parse error reports -3, and an empty URL reports -1.
     */
    public static void submitOrderToServer(String content, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("payment_order2");
        if (!TextUtils.isEmpty(url)) {
            HttpRequests.post(url, content, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[order to server response] " + response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.getString("data");
                            // On code 1 the data text is returned without an emptiness check, so
                            // it may be null or empty.
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-3, msg);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFailed(-3, e.getMessage());
                            }
                            LogUtils.e(TAG, "JSONException", e);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
        }
    }

    /**
     * Looks up one cash-out order by cpBizNo, sent together with appKey and channel. It returns
     * the data text only when code is 1 and data is non-empty.
     */
    public static void queryCashOutOrder(String cpBizNo, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_cash_out_order_query");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
            // cpBizNo is URL-encoded as UTF-8 like the SDK values before it, so order numbers with
            // symbols arrive unchanged.
            url = url + "&cpBizNo=" + URLEncoder.encode(cpBizNo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[query cash out order response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        // A null response here is -3, while a refusal or empty data is -2.
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Queries certification state for the given ai value along with the app key. The reply is
     * handled like queryCashOutOrder's: -2 for a refusal or empty data, -3 for a null response or
     * parse error.
     */
    public static void queryRealNameCertification(String ai, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_real_name_certification_query");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&ai=" + URLEncoder.encode(ai, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[real name certification result query response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * GETs the gift-bag confirm endpoint with magicNum and reports the server message on both
     * outcomes. A missing URL reports -5, and any parse exception is reduced to -1 "data error."
     * without the exception text.
     */
    public static void confirmGiftBag(String magicNum, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("gift_bag_confirm");
        if (!TextUtils.isEmpty(url)) {
            try {
                url = url + "?magicNum=" + URLEncoder.encode(magicNum, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpRequests.get(url, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            Boolean isSuccess = jsonObject.getBoolean("success");
                            // message is read before the branch because both outcomes report it.
                            // It is null when the key is absent.
                            String message = jsonObject.getString("message");
                            if (isSuccess != null && isSuccess) {
                                if (listener != null) {
                                    listener.onSuccess(message);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, message);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-1, "data error.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-5, "gift bag confirm failed,url is null");
            }
        }
    }

    /**
     * Fetches game messages for this appKey and channel. It checks only isYunbu, so a no-version
     * game still sends the request, unlike most gated methods here.
     */
    public static void loadGameMessage(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }
        String url = HttpRequests.resolveUrl("zeus_load_game_message");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }

        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
            // When TestDeviceHelper reports a test device, test=true is added as an extra query
            // value. Other devices send no test parameter at all.
            if (TestDeviceHelper.isTestDevice()) {
                url = url + "&test=true";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load game message response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            // Data must be longer than 10 characters to count. Short replies such
                            // as "[]" or "{}" (2 characters each) are reported as -2 "data is
                            // null", while an 11-character value passes.
                            if (!TextUtils.isEmpty(data) && data.length() > 10) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends appKey and sdkName to the product-id-info endpoint behind the isYunbu and no-version
     * gate, and returns the non-empty data text. Failures are -1 before the request, -2 for a
     * refusal, empty data or a null response, and -3 for parse errors.
     */
    public static void loadProductIdInfo(String sdkName, final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_product_id_info");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&sdkName=" + URLEncoder.encode(sdkName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load product id info response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * GETs the city code with no query parameters and logs transport failures before forwarding
     * them. Only code 1 with non-empty data succeeds. Every other reply ends in the single
     * onFailed(-1, "") at the end, with no message.
     */
    public static void getCityCode(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_get_city_code");
        if (TextUtils.isEmpty(url)) {
            // An empty URL returns without a callback, while the gate above reports -1.
            return;
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtils.e(TAG, "[get city code failed] code=" + code + ",msg=" + msg);
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[get city code response] " + response);
                // TextUtils.isEmpty covers both a null and an empty body, so both go straight to
                // the shared failure without parsing.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                                // This return stops a successful reply from also reaching the
                                // shared failure call below.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // a malformed response is reported as a failure below
                    }
                }
                if (listener != null) {
                    listener.onFailed(-1, "");
                }
            }
        });
    }

    /**
     * Asks the server to destroy the account identified by the checksum. The same checksum is sent
     * twice: URL-encoded in the query and raw as the POST body. It uses the success and message
     * envelope and reports the server message on both outcomes.
     */
    public static void destroyAccount(String checksum, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_account_destroy");
        if (!TextUtils.isEmpty(url)) {
            url = url + "?checksum=" + URLEncoder.encode(checksum);
            HttpRequests.post(url, checksum, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[account destroy response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            Boolean isSuccess = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (isSuccess != null && isSuccess) {
                                if (listener != null) {
                                    listener.onSuccess(message);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, message);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors here report -3 with the exception message, unlike
                        // confirmGiftBag's fixed -1 text.
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-3, e.getMessage());
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
        }
    }

    /**
     * Posts device content to the test-device-info endpoint behind the isYunbu and no-version
     * gate. It returns the data text on code 1, possibly null, and -2 with msg on other codes.
     * Empty content is rejected with the "url is null." text.
     */
    public static void loadTestDeviceInfo(String content, final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_test_device_info");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        HttpRequests.post(url, content, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load test device info response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * GETs the gift bag list for an account, role and realm under this appKey. It uses the success
     * and message envelope and requires non-empty data. A missing URL reports -5, and parse errors
     * report -1 "data error.".
     */
    public static void loadGiftBagList(String accountId, final String roleId, String realmId, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("load_gift_bag_list");
        if (!TextUtils.isEmpty(url)) {
            try {
                url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
                // accountId, roleId and realmId are each URL-encoded as UTF-8 and appended in this
                // fixed order after appKey.
                url = url + "&accountId=" + URLEncoder.encode(accountId, "UTF-8");
                url = url + "&roleId=" + URLEncoder.encode(roleId, "UTF-8");
                url = url + "&realmId=" + URLEncoder.encode(realmId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpRequests.get(url, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            Boolean isSuccess = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (isSuccess != null && isSuccess) {
                                String data = jsonObject.getString("data");
                                // A success flag with empty data is still a failure, -2 "data is
                                // null.". A false or missing flag reports the server message
                                // instead.
                                if (!TextUtils.isEmpty(data)) {
                                    if (listener != null) {
                                        listener.onSuccess(data);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(-2, "data is null.");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, message);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-1, "data error.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-5, "request gift bag list failed,url is null");
            }
        }
    }

    /**
     * Lists cash-out history for appKey and channel. Failures inside the reply carry the server
     * code itself: code 1 with empty data gives onFailed(1, "data is null"), and a code of 7 gives
     * onFailed(7, msg). A missing URL is -1, and a null response or parse error is -3.
     */
    public static void queryCashOutHistory(final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_cash_out_history");
        if (!TextUtils.isEmpty(url)) {
            try {
                url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
                url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpRequests.get(url, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[query cash out history response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 1) {
                                String data = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    if (listener != null) {
                                        listener.onSuccess(data);
                                    }
                                } else {
                                    if (listener != null) {
                                        // The failure code here is 1, the same value that means
                                        // success in the envelope, so callers must not treat 1 in
                                        // onFailed as success.
                                        listener.onFailed(code, "data is null");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(code, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-3, e.getMessage());
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
        }
    }

    /**
     * Fetches the custom event config for this appKey behind the isYunbu and no-version gate. code
     * 1 with non-empty data succeeds. Any other reply, including code 1 with empty data, reports
     * -2 with msg, which may be null.
     */
    public static void loadCustomEventConfig(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_custom_event_config");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load custom event config response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1 && !TextUtils.isEmpty(data)) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Redeems a code and reports the product field of the server's signed data. The steps run in
     * order: network check (-4), URL resolution, GET, parse, signature check against the server
     * public key, then a ten-minute clock check run through ZeusSDK.post. Every failure after the
     * request reports 1102.
     */
    public static void useRedeemCode(String code, String customerId, final RequestCallback listener) {
        // The network check comes first, so an offline device gets -4 without resolving a URL or
        // building a query.
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            LogUtils.e(TAG, "[use cd key failed] network unavailable");
            if (listener != null) {
                listener.onFailed(-4, "[use cd key failed] network unavailable");
            }
            return;
        }

        // A missing customerId is sent as an empty extra value, so the query never contains the
        // text "null".
        if (TextUtils.isEmpty(customerId)) {
            customerId = "";
        }

        String url = HttpRequests.resolveUrl("use_redeem_code2");
        // With no URL, nothing is sent and the listener is not called.
        if (!TextUtils.isEmpty(url)) {
            // Only the code is URL-encoded. extra and appKey are appended as given.
            url = url + "?code=" + URLEncoder.encode(code);
            url = url + "&extra=" + customerId;
            url = url + "&appKey=" + ZeusSDK.getInstance().getAppKey();
            HttpRequests.get(url, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = JSON.parseObject(response);
                            // The parsed object is serialized again for the log line, so the log
                            // shows fastjson's rendering rather than the raw body.
                            LogUtils.i(TAG, "[use cd key result] " + json.toJSONString());
                            int code = json.getIntValue("code");
                            String msg = json.getString("msg");
                            String data = json.getString("data");
                            String timestamp = json.getString("timestamp");
                            String sign = json.getString("sign");
                            // code 1, data, timestamp and sign must all be present before any
                            // signature work. If any is missing, the server msg falls through to
                            // the 1102 failure below.
                            if (code == 1 && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(sign)) {
                                // data holds JSON text whose fields become the map to be signed.
                                // Parsing into the raw HashMap class is why product is cast when
                                // it is read later.
                                final HashMap map = JSON.parseObject(data, HashMap.class);
                                if (map == null || map.isEmpty()) {
                                    // Replacing msg here and at the signature failure makes the
                                    // shared 1102 failure report a local reason instead of the
                                    // server's msg.
                                    msg = "参数解析错误";
                                } else {
                                    // the signature covers the data fields plus the timestamp
                                    map.put("timestamp", timestamp);
                                    String queryString = SignUtils2.buildQueryString(map);
                                    // The query string built from the map has to reproduce exactly
                                    // what the server signed, or verification fails. The public
                                    // key comes from PlatformParams.getServerPublicKey.
                                    if (SignUtils2.verifySignature(queryString, sign, PlatformParams.getServerPublicKey())) {
                                        ZeusSDK.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Worked case: 10 × 60 × 1000 = 600,000 ms. With a
                                                // server timestamp of 1,000,000, a local time of
                                                // 1,500,000 differs by 500,000 and passes, while
                                                // 1,700,000 differs by 700,000 and fails with 1102.
                                                // Math.abs makes the window symmetric, so a device
                                                // clock behind the server is allowed the same
                                                // margin.
                                                long requestTime = NumberUtils.parseLong(timestamp);
                                                long actualTime = DateUtils.getCurrentTimeMillis();
                                                if (Math.abs(actualTime - requestTime) <= 10 * 60 * 1000L) {
                                                    if (listener != null) {
                                                        // The caller receives only the product value from
                                                        // the verified data, cast to String. The other
                                                        // signed fields stay inside this method.
                                                        listener.onSuccess((String) map.get("product"));
                                                    }
                                                } else {
                                                    if (listener != null) {
                                                        // The failure text ends with the device's own
                                                        // current time as formatted by DateUtils, showing
                                                        // the clock used in the comparison.
                                                        listener.onFailed(1102, "验证失败:" + DateUtils.getDateStringOfYearMonthDayHourMinuteMillis(actualTime));
                                                    }
                                                }
                                            }
                                        });
                                        // This return skips the shared 1102 failure, since the
                                        // outcome now comes only from the posted Runnable.
                                        return;
                                    } else {
                                        msg = "验签失败";
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.onFailed(1102, msg);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "[use cd key exception]" + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(1102, "[use cd key exception]" + e.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(1102, "response is null.");
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the init-delay config for appKey and channel behind the isYunbu and no-version gate.
     * The reply is handled like loadCustomEventConfig's: code 1 with non-empty data succeeds, and
     * anything else is -2 with msg.
     */
    public static void loadInitDelayConfig(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu() || PlatformParams.isNoVersionGame()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_init_delay_config");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load init delay config response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1 && !TextUtils.isEmpty(data)) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Loads official-pay order info for the signed-in user. It requires isYunbu and an app user id
     * above zero, so an id of 0 or below fails with -1 before any URL is resolved.
     */
    public static void loadOfficialPayOrderInfo(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        if (ZeusSDK.getInstance().getAppUserId() <= 0) {
            if (listener != null) {
                listener.onFailed(-1, "未登录");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_officialpay_order_info");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        // appKey, channel and the numeric userId are appended without URL-encoding, unlike most
        // GET queries in this class.
        url = url + "?appKey=" + ZeusSDK.getInstance().getAppKey();
        url = url + "&channel=" + ZeusSDK.getInstance().getChannelName();
        url = url + "&userId=" + ZeusSDK.getInstance().getAppUserId();
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load official pay order info response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        // code 1 alone counts as success, so onSuccess may receive null or empty
                        // data.
                        if (code == 1) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts the caller's content to report a successful official-pay order, gated only on isYunbu.
     * Empty content is rejected before any request with the same -1 text used for an empty URL.
     * Code 1 returns the data text.
     */
    public static void reportOfficialPayOrderSuccess(String content, final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_officialpay_order_report_success");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        HttpRequests.post(url, content, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[official pay report order response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts question content behind the isYunbu gate. It does not check the content for emptiness,
     * unlike most posting methods here. Code 1 returns the data text, and other codes give -2 with
     * msg.
     */
    public static void submitQuestion(String content, final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }
        String url = HttpRequests.resolveUrl("zeus_submit_question");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        HttpRequests.post(url, content, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load submit question response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");
                        if (code == 1) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether an order was paid and returns a CheckOrderResult. A complete reply
     * must pass signature verification and a two-minute clock window, run through ZeusSDK.post. An
     * incomplete reply is accepted without those checks only when the host is not the official
     * one. Failed checks report 12005.
     */
    public static void checkPayResult(String orderId, String productId, final CheckOrderCallback listener) {
        String mjbAppKey = PlatformParams.getMjbAppKey();
        // Worked case: a null or empty Mjb app key selects check_pay_result2. Any non-empty value
        // selects check_pay_result_mjb.
        String key = TextUtils.isEmpty(mjbAppKey) ? "check_pay_result2" : "check_pay_result_mjb";
        String url = HttpRequests.resolveUrl(key);
        // When the URL is empty, nothing is sent and the listener is not called.
        if (!TextUtils.isEmpty(url)) {
            // orderId and productId are appended without URL-encoding, and productId is left out
            // entirely when empty.
            url = url + "?orderId=" + orderId;
            url = url + "&appKey=" + ZeusSDK.getInstance().getAppKey();
            if (!TextUtils.isEmpty(productId)) {
                url = url + "&productId=" + productId;
            }
            HttpRequests.get(url, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        LogUtils.d(TAG, "[queryOrderResult response] " + response);
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            final JSONObject data = jsonObject.getJSONObject("data");
                            // Both code 1 and a data object are required to go on. Otherwise code,
                            // msg and data are folded into the -2 failure text below.
                            if (code == 1 && data != null) {
                                // These locals shadow the method's orderId and productId
                                // parameters, so the result carries the values the server
                                // returned, not the ones that were requested.
                                final String orderId = data.getString("orderId");
                                final String orderTime = data.getString("orderTime");
                                final String payAmount = data.getString("payAmount");
                                final String productId = data.getString("productId");
                                final String timestamp = data.getString("timestamp");
                                final String sign = data.getString("sign");
                                // productId is not part of this completeness test, so a reply
                                // without it can still go on to verification, with a null
                                // productId in the signed map.
                                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderTime) || TextUtils.isEmpty(payAmount) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign)) {
                                    // incomplete data is only accepted without signature checks off the official host
                                    if (!PlatformParams.isOfficialHost()) {
                                        // Off the official host, the result is built from whatever
                                        // fields arrived. The number fields go through
                                        // NumberUtils, which decides how empty text is converted.
                                        CheckOrderResult result = new CheckOrderResult();
                                        result.setOrderId(orderId);
                                        result.setOrderTime(NumberUtils.parseLong(orderTime));
                                        result.setPayAmount(NumberUtils.parseInt(payAmount));
                                        result.setProductId(productId);
                                        result.setTimestamp(NumberUtils.parseLong(timestamp));
                                        result.setSign(sign);
                                        if (listener != null) {
                                            listener.onSuccess(result);
                                        }
                                    } else {
                                        if (listener != null) {
                                            // On the official host, incomplete data fails with
                                            // 12005 and the data object echoed in the message.
                                            listener.onFailed(12005, "data prams error:" + data);
                                        }
                                    }
                                } else {
                                    // Five fields go into the map from which
                                    // SignUtils2.buildQueryString builds the signed text. sign
                                    // itself is kept out of the map because it is the value being
                                    // checked.
                                    final HashMap map = new HashMap();
                                    map.put("orderId", orderId);
                                    map.put("orderTime", orderTime);
                                    map.put("payAmount", payAmount);
                                    map.put("productId", productId);
                                    map.put("timestamp", timestamp);
                                    String queryString = SignUtils2.buildQueryString(map);
                                    // The same server public key is used here as in useRedeemCode.
                                    // Only after it verifies is the clock window checked.
                                    if (SignUtils2.verifySignature(queryString, sign, PlatformParams.getServerPublicKey())) {
                                        ZeusSDK.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                long requestTime = NumberUtils.parseLong(timestamp);
                                                long actualTime = DateUtils.getCurrentTimeMillis();
                                                // Worked case: 2 × 60 × 1000 = 120,000 ms. A server
                                                // timestamp of 5,000,000 with a local time of
                                                // 5,100,000 differs by 100,000 and passes. A local
                                                // time of 5,130,000 differs by 130,000 and fails
                                                // with 12005 "timestamp verify failed". The window
                                                // is a fifth of useRedeemCode's.
                                                if (Math.abs(actualTime - requestTime) <= 2 * 60 * 1000L) {
                                                    CheckOrderResult result = new CheckOrderResult();
                                                    result.setOrderId(orderId);
                                                    result.setOrderTime(NumberUtils.parseLong(orderTime));
                                                    result.setPayAmount(NumberUtils.parseInt(payAmount));
                                                    result.setProductId(productId);
                                                    // The timestamp already parsed for the window check
                                                    // is reused here instead of being parsed a second
                                                    // time.
                                                    result.setTimestamp(requestTime);
                                                    result.setSign(sign);
                                                    if (listener != null) {
                                                        listener.onSuccess(result);
                                                    }
                                                } else {
                                                    if (listener != null) {
                                                        listener.onFailed(12005, "timestamp verify failed:" + data);
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    } else {
                                        if (listener != null) {
                                            listener.onFailed(12005, "data sign verify failed:" + data);
                                        }
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "code:" + code + ",msg=" + msg + ",data:" + data);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            // Parse errors, and any exception thrown before the Runnable is
                            // posted, report -3 with the fixed "data error." text.
                            listener.onFailed(-3, "data error.");
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a cash-out request, and an empty URL or empty content fails with -1 before any
     * request. On code 1 the data text is returned even when missing. Other codes give -2 with
     * msg, and a null response or parse error gives -3.
     */
    public static void cashOut(String content, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_cash_out");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null or req params is null.");
            }
            return;
        }
        HttpRequests.post(url, content, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[cash out response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts account login content and returns the data text on code 1. Unlike the checksum logins,
     * it gives the Callback the raw data string, not an AuthResult. A missing URL or content
     * reports -5, and parse errors report -1 "data error.".
     */
    public static void accountLogin(String content, final Callback listener) {
        String url = HttpRequests.resolveUrl("zeus_account_login");
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            HttpRequests.post(url, content, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[account login response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.getString("data");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-1, "data error.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-5, "account login failed,url or body is null");
            }
        }
    }

    /**
     * Registration counterpart of accountLogin, with the same preconditions, failure codes and raw
     * data string as the success value.
     */
    public static void accountRegister(String content, final Callback listener) {
        String url = HttpRequests.resolveUrl("zeus_account_register");
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            HttpRequests.post(url, content, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[account register response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.getString("data");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-1, "data error.");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailed(-5, "account register failed,url or body is null");
            }
        }
    }

    /**
     * Asks whether a newer version exists, gated only on isYunbu. It sends appKey, channel, the
     * package name, the app signature from AppUtils.getSign and the version code, and returns
     * non-empty data text on code 1.
     */
    public static void checkVersionUpdate(final RequestCallback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }
        String url = HttpRequests.resolveUrl("zeus_check_version_update2");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }

        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
            url = url + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
            url = url + "&pkgName=" + URLEncoder.encode(ZeusSDK.getInstance().getContext().getPackageName(), "UTF-8");
            // The signature read by AppUtils.getSign is URL-encoded like the text values, so any
            // reserved characters it contains arrive unchanged.
            url = url + "&sign=" + URLEncoder.encode(AppUtils.getSign(ZeusSDK.getInstance().getContext()), "UTF-8");
            // The version code is numeric, so it is appended without encoding.
            url = url + "&versionCode=" + ZeusSDK.getInstance().getAppVersionCode();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[check version update response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-3, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Submits a name and ID number for real-name verification. If the URL or any of ai, name or
     * idNum is empty, it fails with -1 before any request. Otherwise the values are sent inside an
     * encrypted realInfo query value of a POST with no body.
     */
    public static void verifyRealName(String ai, String name, String idNum, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_real_name_certification_verify3");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ai) || TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null or params error.");
            }
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("appKey", ZeusSDK.getInstance().getAppKey());
            // The user id comes from LoginManager rather than from ZeusSDK's app user id, which
            // loadOfficialPayOrderInfo uses.
            json.put("userId", LoginManager.getUserId());
            json.put("ai", ai);
            json.put("name", name);
            json.put("idNum", idNum);
            String keyContent = json.toString();
            // The whole JSON text, with appKey, userId, ai, name and idNum, is encrypted as one
            // unit by ZeusStringCrypto.encryptKey0, so none of those values appears in the URL in
            // plain form.
            String key = ZeusStringCrypto.encryptKey0(keyContent);
            LogUtils.d(TAG, "[realInfo] " + key);
            // The encrypted text is appended exactly as encryptKey0 returns it, without
            // URL-encoding.
            url = url + "?realInfo=" + key;
            HttpRequests.post(url, null, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[real name certification response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 1) {
                                String data = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    if (listener != null) {
                                        listener.onSuccess(data);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(-2, "data is null");
                                    }
                                }
                            } else {
                                // A non-1 server code is passed on unchanged as the failure code,
                                // so callers see the server's own code here instead of -2.
                                if (listener != null) {
                                    listener.onFailed(code, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-3, e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building the JSON, encrypting or starting the request are only
            // printed. The listener gets no callback in that case.
            e.printStackTrace();
        }
    }

    /**
     * Reports a certification event as a JSON body with short keys. bt takes bizType, ct takes
     * certType, di takes differentDeviceId and pi takes parentDeviceId or an empty string. If the
     * URL, si or differentDeviceId is empty, it fails with -1 before any request. Code 1 reports
     * an empty success string.
     */
    public static void reportRealName(String si, int bizType, int certType, String differentDeviceId, String parentDeviceId, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_real_name_certification_report");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(si) || TextUtils.isEmpty(differentDeviceId)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null or params error.");
            }
            return;
        }
        try {
            // Hyphens are stripped from si and differentDeviceId, so "ab-12-cd" becomes "ab12cd".
            // parentDeviceId is sent without this change.
            si = si.replace("-", "");
            differentDeviceId = differentDeviceId.replace("-", "");
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("appKey", ZeusSDK.getInstance().getAppKey());
            json.put("si", si);
            json.put("bt", bizType);
            // ot is the current time in whole seconds. Integer division drops the milliseconds, so
            // 1,700,000,000,999 ms becomes 1,700,000,000.
            json.put("ot", System.currentTimeMillis() / 1000);
            json.put("ct", certType);
            json.put("di", differentDeviceId);
            // An absent parentDeviceId is sent as an empty string, so pi is always present in the
            // body.
            json.put("pi", TextUtils.isEmpty(parentDeviceId) ? "" : parentDeviceId);
            String content = json.toString();
            HttpRequests.post(url, content, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[real name certification report response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onSuccess("");
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-3, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-3, e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks content against the server's word rules. The content is sent in a JSON body together
     * with appKey, channel, userId and bizType. If the URL or content is empty, or bizType is
     * null, it fails with -1 before any request.
     */
    public static void checkSensitiveWords(String content, ContentType bizType, final RequestCallback listener) {
        String url = HttpRequests.resolveUrl("zeus_sensitive_words_check");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || bizType == null) {
            if (listener != null) {
                listener.onFailed(-1, "url is null or params error.");
            }
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("appKey", ZeusSDK.getInstance().getAppKey());
            json.put("channel", ZeusSDK.getInstance().getChannelName());
            json.put("userId", LoginManager.getUserId());
            // The text is converted to UTF-8 bytes and then Base64-encoded, so the server receives
            // Base64 text rather than the raw words.
            json.put("content", Base64Utils.encode(content.getBytes("UTF-8")));
            json.put("bizType", bizType);
            String params = json.toString();
            HttpRequests.post(url, params, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[sensitive words check response] " + response);
                    try {
                        if (response != null) {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 1) {
                                if (listener != null) {
                                    // On code 1 the listener gets back the original, unencoded
                                    // content, not anything from the reply.
                                    listener.onSuccess(content);
                                }
                            } else if (code == 36001) {
                                if (listener != null) {
                                    listener.onFailed(-2, msg);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, msg);
                                }
                            }
                        } else {
                            if (listener != null) {
                                // A null response here is reported as -1, not the -2 or -3 that
                                // other methods use.
                                listener.onFailed(-1, "response is null.");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        if (listener != null) {
                            listener.onFailed(-3, "json parse exception");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // As in verifyRealName, a failure while building or sending the body is only printed,
            // and no callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Loads FAQ groups for this appKey, gated on isYunbu. It converts the data array into a List
     * of QuestionGroup, each holding QuestionItem entries, and that list is what the Callback
     * receives.
     */
    public static void loadCommonQuestions(final Callback listener) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            if (listener != null) {
                listener.onFailed(-1, "不支持");
            }
            return;
        }

        String url = HttpRequests.resolveUrl("zeus_load_common_question");
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(-1, "url is null.");
            }
            return;
        }
        try {
            url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequests.get(url, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "[load common question response] " + response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 1) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // A missing or empty data array fails with -2 "data is null".
                            // Otherwise onSuccess is called even if every category is filtered
                            // out, in which case the list is empty.
                            if (dataArray != null && dataArray.size() > 0) {
                                List<QuestionGroup> categories = new ArrayList<>();
                                for (int i = 0; i < dataArray.size(); i++) {
                                    JSONObject categoryObject = dataArray.getJSONObject(i);
                                    String categoryId = categoryObject.getString("categoryId");
                                    String categoryName = categoryObject.getString("categoryName");
                                    JSONArray questionsArray = categoryObject.getJSONArray("questions");
                                    // A category is kept only if it has an id, a name and a
                                    // non-empty questions array. Worked case: three categories
                                    // where one lacks categoryName produce a list of two groups.
                                    if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(categoryName) && questionsArray != null && questionsArray.size() > 0) {
                                        QuestionGroup category = new QuestionGroup();
                                        category.id = categoryId;
                                        category.title = categoryName;
                                        // The new list is assigned to the group's items and kept
                                        // in a local in one step, so questions added below land
                                        // directly in the group.
                                        List<QuestionItem> questions = category.items = new ArrayList<>();
                                        for (int j = 0; j < questionsArray.size(); j++) {
                                            JSONObject questionObject = questionsArray.getJSONObject(j);
                                            String question = questionObject.getString("question");
                                            String answer = questionObject.getString("answer");
                                            // Questions missing either text or answer are dropped.
                                            // The group is kept even when all of them are dropped,
                                            // so a group can reach the caller with no items.
                                            if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                                                QuestionItem q = new QuestionItem();
                                                q.title = question;
                                                q.description = answer;
                                                questions.add(q);
                                            }
                                        }
                                        // Groups are added in the server's order, and their
                                        // questions keep the order of the questions array.
                                        categories.add(category);
                                    }
                                }

                                if (listener != null) {
                                    listener.onSuccess(categories);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(-2, "data is null");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-2, msg);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "response is null.");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                    if (listener != null) {
                        listener.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }
}
