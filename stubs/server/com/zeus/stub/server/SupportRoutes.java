package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in server routes: Support (version update and the file it points to, feedback with uploaded
 * files, FAQ, game messages, test devices). Everything answered is what a test put in.
 */
public class SupportRoutes {
    /** The update on offer (the fields the update check reads), or null. */
    public static volatile JSONObject update;
    /** Files uploaded through zeus_upload_file, by the name in the URL answered. */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Submitted questions as received (JSON), newest last. */
    public static final List<JSONObject> questions = new CopyOnWriteArrayList<>();
    /** FAQ categories: {categoryId, categoryName, questions:[{question, answer}]}. */
    public static final JSONArray faq = new JSONArray();
    /** Game messages: {id, title, content, importance, showType}. */
    public static final JSONArray messages = new JSONArray();
    /** Device ids (android id, oaid or imei) registered as test devices. */
    public static final Set<String> testDevices = new CopyOnWriteArraySet<>();

    /** Offers a file for download under /files/<name> and returns its URL. */
    public static String offerFile(String name, String content) throws Exception {
        StubServer.on("/files/" + name, ex -> content);
        return fileUrl(name);
    }

    static String fileUrl(String name) throws Exception {
        return "https://" + StubServer.readParams().get("host") + "/files/" + name;
    }

    static void register() {
        StubServer.on("zeus_check_version_update2", ex -> {
            JSONObject offer = update;
            if (offer == null || offer.getIntValue("versionCode") <= Integer.parseInt(ex.param("versionCode"))) {
                return "{\"code\":0,\"msg\":\"no update\"}";
            }
            return "{\"code\":1,\"msg\":\"ok\",\"data\":" + offer.toJSONString() + "}";
        });
        StubServer.on("zeus_upload_file", ex -> {
            Multipart.Part part = Multipart.parse(ex.headers.get("content-type"), ex.rawBody).get("file");
            if (part == null || part.content.length == 0) {
                return "{\"code\":0,\"msg\":\"no file\"}";
            }
            String name = System.nanoTime() + "_" + part.filename;
            uploads.put(name, part.content);
            return "{\"code\":1,\"msg\":\"ok\",\"data\":\"" + fileUrl(name) + "\"}";
        });
        StubServer.on("zeus_submit_question", ex -> {
            JSONObject question = JSON.parseObject(ex.body);
            if (question.getString("question") == null || question.getString("question").isEmpty()) {
                return "{\"code\":0,\"msg\":\"question is empty\"}";
            }
            questions.add(question);
            return "{\"code\":1,\"msg\":\"ok\"}";
        });
        StubServer.on("zeus_load_common_question", ex -> "{\"code\":1,\"msg\":\"ok\",\"data\":" + faq.toJSONString() + "}");
        StubServer.on("zeus_load_game_message", ex -> "{\"code\":1,\"msg\":\"ok\",\"data\":" + messages.toJSONString() + "}");
        StubServer.on("zeus_load_test_device_info", ex -> {
            JSONObject ids = JSON.parseObject(ex.body);
            boolean test = false;
            for (String key : new String[]{"androidId", "oaid", "imei"}) {
                test |= ids.getString(key) != null && testDevices.contains(ids.getString(key));
            }
            return "{\"code\":1,\"msg\":\"ok\",\"data\":\"" + (test ? "1" : "0") + "\"}";
        });
    }

    /** Reads a multipart/form-data body into its parts by field name. */
    static class Multipart {
        static class Part {
            String filename;
            byte[] content;
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new ConcurrentHashMap<>();
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            byte[] delimiter = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int headerStart = pos + delimiter.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, delimiter, headerStart);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                Part part = new Part();
                part.filename = attribute(headers, "filename");
                part.content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                if (name != null) {
                    parts.put(name, part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) {
                return null;
            }
            int start = i + key.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
