package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.crypto.ZeusStringCrypto;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server routes: RealName (certification verify, query, online/offline report, city code).
 * verify3 takes the request JSON encrypted with ZeusStringCrypto (key slot 0) as "realInfo", checks the
 * name (Chinese characters) and the resident ID number (18 characters, real birth date, check character)
 * and keeps the certification under the player's ai; query answers from what it keeps, with the birth
 * date from which the SDK computes adult or minor.
 */
public class RealNameRoutes {

    /** A certified player: ai -> pi, birthday (yyyyMMdd), name. */
    static final Map<String, JSONObject> certified = new ConcurrentHashMap<>();
    /** Every online/offline report received, as sent. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** The city code the server locates this device in; none until a test sets it. */
    public static volatile String cityCode;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    static void register() {
        StubServer.on("zeus_real_name_certification_verify3", RealNameRoutes::verify);
        StubServer.on("zeus_real_name_certification_query", ex -> {
            JSONObject player = ex.param("ai") == null ? null : certified.get(ex.param("ai"));
            if (player == null) {
                return answer(0, "未实名认证", null);
            }
            JSONObject data = new JSONObject();
            data.put("pi", player.getString("pi"));
            data.put("birthday", player.getString("birthday"));
            return answer(1, "ok", data.toJSONString());
        });
        StubServer.on("zeus_real_name_certification_report", ex -> {
            JSONObject report = JSON.parseObject(ex.body);
            if (report == null || isEmpty(report.getString("si")) || isEmpty(report.getString("di"))) {
                return answer(0, "参数错误", null);
            }
            reports.add(report);
            return answer(1, "ok", null);
        });
        StubServer.on("zeus_get_city_code", ex -> {
            String code = cityCode;
            return isEmpty(code) ? answer(0, "定位失败", null) : answer(1, "ok", code);
        });
    }

    private static String verify(StubServer.Exchange ex) {
        String realInfo = ex.param("realInfo");
        String plain = isEmpty(realInfo) ? "" : ZeusStringCrypto.decryptKey0(realInfo);
        if (!plain.startsWith("{")) {
            return answer(0, "参数解密失败", null);
        }
        JSONObject request = JSON.parseObject(plain);
        String ai = request.getString("ai");
        String name = request.getString("name");
        String idNum = request.getString("idNum");
        if (isEmpty(ai) || isEmpty(request.getString("appKey"))) {
            return answer(0, "参数错误", null);
        }
        String birthday = birthday(idNum);
        if (name == null || !name.matches("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\u00b7]{2,15}") || birthday == null) {
            // The code the SDK folds into its "身份信息校验不通过" tip.
            return answer(35007, "身份信息校验不通过", null);
        }
        JSONObject player = new JSONObject();
        player.put("pi", UUID.nameUUIDFromBytes(idNum.toUpperCase().getBytes()).toString().replace("-", ""));
        player.put("birthday", birthday);
        player.put("name", name);
        certified.put(ai, player);
        JSONObject data = new JSONObject();
        data.put("pi", player.getString("pi"));
        data.put("plat", "Nppa");
        return answer(1, "ok", data.toJSONString());
    }

    /** The birth date of a well-formed ID number, or null. */
    static String birthday(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
            return null;
        }
        String birthday = id.substring(6, 14);
        try {
            LocalDate date = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return date.isAfter(LocalDate.now()) ? null : birthday;
        } catch (Exception e) {
            return null;
        }
    }

    private static String answer(int code, String msg, String data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toJSONString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
