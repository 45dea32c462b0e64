/*
 * Gives a blocking DNS lookup on top of a background query. Callers for the same host share one
 * DnsResult from entryCache, and only a caller for which canAndSetLookup returns true starts the
 * query on the IO pool. All of them wait on that entry's monitor up to a timeout. When the query
 * ends, the entry is dropped from the cache and the waiters are woken, so a result is not reused
 * after its lookup. GSLB is tried first, then the system resolver.
 */
package gs.template.list.network.dns;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import gs.template.util.taskexecutor.YYTaskExecutor;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Dns;
import org.jetbrains.annotations.NotNull;
import tv.athena.klog.api.Logger;

/**
 * 使用HttpDnsService做【同步】解析DNS
 */
class HttpDnsResolver implements DnsLookup {
    private final Map<String, DnsResult> entryCache;
    private HttpDnsService mHttpDnsService;

    HttpDnsResolver(HttpDnsService httpDnsService) {
        this.entryCache = new HashMap<String, DnsResult>();
        this.mHttpDnsService = httpDnsService;
    }

    public DnsResult resolve(@NotNull final String host, int waitTimeout) {
        final DnsResult cacheEntry = getOrCreateEntry(host);
        if (cacheEntry.canAndSetLookup()) {
            YYTaskExecutor.getIOThreadPool().execute(() -> performRemoteLookup(host, cacheEntry));
        }

        return waitForLookup(cacheEntry, waitTimeout);
    }

    private void performRemoteLookup(String host, DnsResult cacheEntry) {
        long t = System.currentTimeMillis();
        // 请求DNS request
        try {
            fetchRemoteIps(host, cacheEntry);
        } finally {
            removeEntryAndNotify(host, cacheEntry);
        }

        Logger.d("OkHttpDns", "Remote DNS FINISH! Notify %s Spend: %d", cacheEntry, (System.currentTimeMillis() - t));
    }

    private DnsResult waitForLookup(DnsResult entry, int waitTimeout) {
        synchronized (entry) {
            long t = System.currentTimeMillis();
            // while循环控制超时,防止虚假唤醒
            while (((System.currentTimeMillis() - t) < waitTimeout) && (entry.getType() == 0)) {
                try {
                    entry.wait(waitTimeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            DnsResult result = entry;
            // On timeout a copy is returned with type -2, which leaves the shared entry untouched
            // for the lookup still running and for any other waiters.
            if (entry.getType() == 0) {
                // 超时未取得结果，返回错误结果
                result = DnsResult.Companion.copyWithType(entry, -2);
                result.setError(new UnknownHostException("Unknown host, Timeout :" + waitTimeout));
            }

            Logger.d("OkHttpDns", "waitForLookupResult %s Spend:%d", entry, System.currentTimeMillis() - t);
            return result;
        }
    }

    private void removeEntryAndNotify(String host, DnsResult cacheEntry) {
        // The locks are taken as entryCache, then the entry; no method here acquires them in the
        // opposite order.
        synchronized (entryCache) {
            entryCache.remove(host);

            // 唤醒查询等待线程
            synchronized (cacheEntry) {
                cacheEntry.notifyAll();
            }
        }
    }

    private void fetchRemoteIps(String host, DnsResult cacheEntry) {
        DnsResultInfo result = mHttpDnsService.getIpsByHost(host);
        // When GSLB returns no IPs, the system resolver is used: type 3 on success, or -2 with the
        // UnknownHostException on failure. GSLB results are stored as type 2.
        if (result.mIps == null || result.mIps.length == 0) {
            try {
                cacheEntry.setList(Dns.SYSTEM.lookup(host));
                cacheEntry.setType(3);
            } catch (UnknownHostException e) {
                cacheEntry.setError(e);
                cacheEntry.setType(-2);
            }
            return;
        }
        cacheEntry.setIps(host, result);
        cacheEntry.setType(2);

    }

    private DnsResult getOrCreateEntry(String host) {
        synchronized (entryCache) {
            DnsResult entry = entryCache.get(host);
            if (entry == null) {
                entry = new DnsResult(host);
                entryCache.put(host, entry);
            }
            return entry;
        }
    }

}
