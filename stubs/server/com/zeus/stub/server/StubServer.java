package com.zeus.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's backend server, which is not part of this project.
 * An HTTPS server on this machine (the host and the entry paths are read from the same settings asset that
 * PlatformParams reads, src/main/assets/zeus_platform_params) whose routes are registered per area by the
 * *Routes classes beside it. Each route computes its answer from the request and the state it keeps in memory.
 */
public class StubServer {
    public interface Handler {
        String handle(Exchange ex) throws Exception;
    }

    /** One request as a route sees it. */
    public static class Exchange {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public String body;
        /** The body as received (multipart uploads carry binary parts). */
        public byte[] rawBody;

        public String param(String name) {
            return query.get(name);
        }
    }

    public static final String PARAMS_ASSET = "src/main/assets/zeus_platform_params";

    private static HttpsServer server;
    private static final Map<String, String> entries = new HashMap<>();
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Every request received, newest last, for tests to look at. */
    public static final List<Exchange> received = new CopyOnWriteArrayList<>();

    /** Registers a route by its entry key (as in the settings asset) or by a literal path starting with "/". */
    public static void on(String keyOrPath, Handler handler) {
        String path = keyOrPath.startsWith("/") ? keyOrPath : entries.get(keyOrPath);
        if (path == null) {
            throw new IllegalArgumentException("no entry for " + keyOrPath + " in " + PARAMS_ASSET);
        }
        routes.put(path, handler);
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Map<String, String> params = readParams();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().startsWith("entry.")) {
                entries.put(e.getKey().substring("entry.".length()), e.getValue());
            }
        }
        String[] host = params.get("host").split(":");
        server = HttpsServer.create(new InetSocketAddress(host[0], Integer.parseInt(host[1])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", StubServer::serve);
        server.start();
        Routes.registerAll();
        System.out.println("[stub server] listening on https://" + params.get("host"));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static Map<String, String> readParams() throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(PARAMS_ASSET), StandardCharsets.UTF_8)) {
            int i = line.indexOf('=');
            if (i > 0 && !line.trim().startsWith("#")) {
                map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return map;
    }

    public static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * The stand-in server's signing key (PKCS#8, base64). Its public half is ZEUS_SERVER_PUBLIC_KEY in the
     * settings asset, with which the SDK verifies signed answers (SignUtils2, SHA1WithRSA).
     */
    private static final String SIGN_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAKAB8a5UxHeDhoSEE/rUydGUYXaWS6kl2zJPiDHgqwOfZtiZ1UJ+P2rOJat65D7lyubP75NLO1oEq+NHXb1pEJ4p6OSJfyphKUM/VOvFBLuMwBhq9er+JYh+boEg47SeXXUUsWdXKb9sHbAmCLmpzAOC3AXje0HAisrJ+sRXTB6dAgMBAAECgYBT2lD2pFPFsjbHsZPq6qLNY25kQEVsYntp9UYRpYTZxCqYrp2VWCYR6fDR2fhNgg2AQk5yKYX0GeieliLpBWuAM5l1ychORXHemXy4GroWchdO7J25VTpNP2Iinia4HyCGQGltVKGk8TpjaGov0J6/WQdgTrcyccGxWWBN5lD4QQJBAM4zzjpbmPzwuEXG9HuupDeJE6+khWorxdR2q08x5n13HptoJEBmrLNOtcVgcNE8JvLyv5gcd7J1qsWbOQO/QrECQQDGpjTeKUyrZVyy+OxbHLQGXPzn4v/P3KwWuxRYww8DybZjs9K82OamD06N9uXYp5g6Qw2GmB9fDUhsamb/3h2tAkBrAEcL0WxaFTAKRWuoor9kciVdB6qTpZNK5SmQNvy8LowbaLcnFCCaC0YX3ius5+HuQDlb3anfWV/8msfDQgSBAkEAhEugnewnUWZaDB9XWX6OLkazb8Nv1oECYskIzexqDX3C6DeUO4zAXwuGp2ksvdMvwG1zjpW1Htp7xyg9nF3SqQJBAKcZuCABtdAULsx3gZCT38ExfL8FX2bFkXaoKEyuenRFmiqiGoeo0TZ8CpGwehwwn2foK4RLji+AIiwKSwycVTY=";

    /** Signs content the way the SDK verifies it: SHA1WithRSA over UTF-8, base64. */
    public static String sign(String content) throws Exception {
        java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA")
                .generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(SIGN_KEY)));
        java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return java.util.Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The text the SDK signs over (as SignUtils2.buildQueryString): keys sorted, "k=v" joined by "&", empty values left out. */
    public static String queryString(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        List<String> keys = new java.util.ArrayList<>(params.keySet());
        java.util.Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String value = params.get(keys.get(i));
            if (value != null && !value.isEmpty()) {
                if (content.length() > 0) {
                    content.append("&");
                }
                content.append(keys.get(i)).append("=").append(value);
            }
        }
        return content.toString();
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void serve(HttpExchange http) {
        try {
            Exchange ex = new Exchange();
            ex.method = http.getRequestMethod();
            ex.path = http.getRequestURI().getPath();
            ex.query = parseQuery(http.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> h : http.getRequestHeaders().entrySet()) {
                ex.headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            http.getRequestBody().transferTo(buf);
            ex.body = buf.toString(StandardCharsets.UTF_8);
            ex.rawBody = buf.toByteArray();
            received.add(ex);
            Handler handler = routes.get(ex.path);
            int status = 200;
            String answer;
            if (handler == null) {
                status = 404;
                answer = "{\"code\":404,\"success\":false,\"message\":\"no route " + ex.path + "\"}";
            } else {
                try {
                    answer = handler.handle(ex);
                } catch (Exception e) {
                    status = 500;
                    answer = "{\"code\":500,\"success\":false,\"message\":\"" + e + "\"}";
                }
            }
            System.out.println("[stub server] " + ex.method + " " + ex.path + " -> " + status);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            http.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            http.close();
        }
    }
}
