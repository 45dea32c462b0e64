/*
 * Stand-in for the GSLB HTTP-DNS SDK service (com.yy.gslbsdk.HttpDnsService, not served). Instead of asking the GSLB
 * servers it resolves through the system resolver; answers are cached per host for at most the cache expiry set by
 * the app (an answer is fresh for TTL_MS; after that it may still be used, while it is refreshed in the background,
 * until the cache expiry), and each lookup reports a statistic (host, ts = lookup time in ms) and, when logging is on, an event line.
 */
package com.yy.gslbsdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class HttpDnsService {

    public interface GslbEventMessager {
        void onMessage(String message);
    }

    public interface GslbStatistic {
        void onStatistic(Map<String, String> data);
    }

    private static final long TTL_MS = 60_000L;
    private static HttpDnsService sService;

    private final Executor executor;
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();
    private boolean logEnabled;
    private GslbEventMessager eventMessager;
    private GslbStatistic statistic;
    private long cacheMaxExpiredMs = 604800L * 1000;

    private static final class Entry {
        final String[] ips;
        final long at;

        Entry(String[] ips, long at) {
            this.ips = ips;
            this.at = at;
        }
    }

    private HttpDnsService(Executor executor) {
        this.executor = executor;
    }

    /** The one service of the process; the app id, device id and country are what the real SDK sends to GSLB. */
    public static synchronized HttpDnsService getService(android.content.Context context, String appId, Executor executor, String deviceId, String country) {
        if (sService == null) {
            sService = new HttpDnsService(executor);
        }
        return sService;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setGslbEventMessager(GslbEventMessager messager) {
        eventMessager = messager;
    }

    /** Longest time in seconds a cached answer may be used. */
    public void setCacheMaxExpired(int seconds) {
        cacheMaxExpiredMs = seconds * 1000L;
    }

    public void setGslbStatistic(GslbStatistic statistic) {
        this.statistic = statistic;
    }

    /** Resolves now (blocking) and caches the answer. */
    public DnsResultInfo getIpsByHost(String host) {
        long start = System.currentTimeMillis();
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (a instanceof Inet4Address) {
                    ips.add(a.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            event("resolve failed " + host + ": " + e.getMessage());
        }
        DnsResultInfo info = new DnsResultInfo();
        info.mIps = ips.toArray(new String[0]);
        if (info.mIps.length > 0) {
            cache.put(host, new Entry(info.mIps, System.currentTimeMillis()));
        }
        if (statistic != null) {
            Map<String, String> data = new HashMap<>();
            data.put("host", host);
            data.put("ts", String.valueOf(System.currentTimeMillis() - start));
            data.put("ips", String.join(",", info.mIps));
            statistic.onStatistic(data);
        }
        return info;
    }

    /**
     * The cached answer without waiting: a fresh one, or (allowExpired) one past its TTL but within the cache expiry;
     * else null. A missing or stale answer is resolved again in the background, so a later call finds it.
     */
    public DnsResultInfo getIpsByHostAsync(String host, boolean allowExpired) {
        Entry e = cache.get(host);
        long age = e == null ? Long.MAX_VALUE : System.currentTimeMillis() - e.at;
        if (age > TTL_MS && executor != null) {
            executor.execute(() -> getIpsByHost(host));
        }
        if (age > cacheMaxExpiredMs || (age > TTL_MS && !allowExpired)) {
            return null;
        }
        DnsResultInfo info = new DnsResultInfo();
        info.mIps = e.ips;
        return info;
    }

    private void event(String message) {
        if (logEnabled && eventMessager != null) {
            eventMessager.onMessage(message);
        }
    }
}
