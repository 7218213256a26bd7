/*
 * Resolves host names to IP addresses and keeps the results in two places: a static in-memory map
 * and the persistent ZeusCache, both keyed by host. cacheIpFromUrl and cacheIpFromHost hand a
 * lookup task to ZeusSDK.post. That task runs parseIpByHost and writes any non-empty result to
 * both stores. getCachedIp reads the map first. On a miss it starts such a lookup and falls back
 * to whatever ZeusCache already holds under the host.
 */
package com.zeus.core.impl.dns;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * 域名IP解析与缓存
 */
public abstract class IpResolver {
    private static final String TAG = "com.zeus.core.impl.dns.IpResolver";
    /**
     * Shared between callers and the posted lookup task, and it holds only successful lookups. A
     * host whose lookup failed or has not finished gets another lookup posted on each request.
     */
    private static Map ipCache = new HashMap();

    public static String getHostFromUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("://")) {
            int start = url.indexOf("://");
            if (start > 0) {
                start = start + 3;
                String host = url.substring(start);
                if (!TextUtils.isEmpty(host)) {
                    String tmpUrl = host.contains("/") ? host.substring(0, host.indexOf("/")) : host;
                    return tmpUrl;
                }
            }
        }
        return null;
    }

    public static String getCachedIp(String host) {
        if (!TextUtils.isEmpty(host)) {
            String ip = (String) ipCache.get(host);
            if (!TextUtils.isEmpty(ip)) {
                return ip;
            } else {
                cacheIpFromHost(host); //尝试去获取IP
                // ZeusCache holds a value for the host only after some lookup task has finished
                // successfully, so this may be an address saved by an earlier lookup.
                ip = ZeusCache.getInstance().getString(host);
                if (!TextUtils.isEmpty(ip)) {
                    return ip;
                }
            }
        }
        return null;
    }

    public static String parseIpByHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            InetAddress inetAddress = null;
            try {
                // getByName blocks for a DNS query unless given an IP literal. The first resolved
                // address is the one returned.
                inetAddress = InetAddress.getByName(host);
                LogUtils.d(TAG, "[parseIpByHost] " + inetAddress);
                if (null != inetAddress) {
                    String ip = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(ip)) {
                        return ip;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void cacheIpFromHost(final String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // The check uses only the in-memory map, so a host cached only in ZeusCache is still
        // looked up again.
        if (!ipCache.containsKey(host)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String ip = parseIpByHost(host);
                    LogUtils.d(TAG, "[cacheIpFromHost] " + ip);
                    if (!TextUtils.isEmpty(ip)) {
                        ZeusCache.getInstance().saveString(host, ip);
                        ipCache.put(host, ip);
                    }
                }
            });
        }
    }

    public static void cacheIpFromUrl(String url) {
        String host = getHostFromUrl(url);
        cacheIpFromHost(host);
    }
}
