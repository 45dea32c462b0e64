/*
 * Resolves hostnames through HttpDnsService and folds concurrent lookups of the same host onto one
 * shared DnsResult record. A caller gets or creates the record in pendingLookups and, when the
 * record allows it, schedules one fetch on the IO pool, then waits on the record's monitor up to
 * the timeout in milliseconds. The fetch fills the record, removes it from the map and wakes every
 * waiter.
 */
package gs.template.common.network.dns;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import gs.template.util.taskexecutor.YYTaskExecutor;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.Logger;

public class HttpDnsResolver {
    private HttpDnsService mHttpDnsService = null;

    public HttpDnsResolver(HttpDnsService service) {
        mHttpDnsService = service;
    }

    public DnsResult resolveHost(@NotNull final String hostname, int timeout) {
        DnsResult dnsRecord = getOrCreateRecord(hostname);
        if (dnsRecord.canAndSetLookup()) {
            YYTaskExecutor.getIOThreadPool().execute(() -> {
                fetchRemote(hostname, dnsRecord);
            });
        }
        return waitForResult(dnsRecord, timeout);
    }

    private void fetchRemote(String hostname, DnsResult dnsRecord) {
        long startTime = System.currentTimeMillis();
        try {
            queryHttpDns(hostname, dnsRecord);
        } finally {
            finishLookup(hostname, dnsRecord);
        }
        Logger.d("OkHttpDns", "Remote DNS FINISH! Notify %s Spend: %d", dnsRecord, System.currentTimeMillis() - startTime);
    }

    private DnsResult waitForResult(DnsResult dnsRecord, int timeout) {
        synchronized (dnsRecord) {
            long startTime = System.currentTimeMillis();
            // Type 0 means no result yet, and the loop re-checks after each wake. For example,
            // with timeout 3000 and the fetch finishing at 1200, notifyAll wakes the waiter, the
            // type is no longer 0, and the record itself is returned.
            while (System.currentTimeMillis() - startTime < timeout && dnsRecord.getType() == 0) {
                try {
                    dnsRecord.wait(timeout);
                } catch (InterruptedException ignore) {
                    // Restores the interrupt flag and stops waiting; a record that is still
                    // unfilled then yields the timeout result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            DnsResult result = dnsRecord;
            if (dnsRecord.getType() == 0) {
                // On timeout the caller gets a -2 result carrying UnknownHostException, while the
                // pending record stays in the map until its fetch ends.
                result = DnsResult.Companion.create(dnsRecord, -2);
                result.setError(new UnknownHostException("Unknown host, Timeout :" + timeout));
            }
            Logger.d("OkHttpDns", "waitForLookupResult %s Spend:%d", dnsRecord, System.currentTimeMillis() - startTime);
            return result;
        }
    }


    private final Map<String, DnsResult> pendingLookups = new HashMap<>();

    private void finishLookup(String hostname, DnsResult dnsRecord) {
        synchronized (pendingLookups) {
            // Removed under the map lock before waiters wake, so any later lookup creates a fresh
            // record instead of joining a finished one.
            pendingLookups.remove(hostname);

            synchronized (dnsRecord) {
                dnsRecord.notifyAll();
            }
        }
    }

    private void queryHttpDns(String hostname, DnsResult dnsRecord) {
        DnsResultInfo httpdns = mHttpDnsService.getIpsByHost(hostname);
        DnsResultInfo ips = httpdns;
        // When HTTP DNS returns no IPs the system resolver is used, giving type 3 on success or -2
        // with the error; HTTP DNS IPs give type 2, and in every case the type is set after its
        // data.
        if (ips.mIps == null || ips.mIps.length == 0) {
            try {
                List list = Dns.SYSTEM.lookup(hostname);
                dnsRecord.setList(list);
                dnsRecord.setType(3);
            } catch (UnknownHostException e) {
                dnsRecord.setError(e);
                dnsRecord.setType(-2);
            }
        } else {
            dnsRecord.setIps(hostname, ips);
            dnsRecord.setType(2);
        }
    }

    private DnsResult getOrCreateRecord(String hostname) {
        DnsResult dnsRecord;
        synchronized (pendingLookups) {
            DnsResult activeDnsRecord = pendingLookups.get(hostname);
            if (activeDnsRecord == null) {
                dnsRecord = new DnsResult(hostname);
                pendingLookups.put(hostname, dnsRecord);
            } else {
                dnsRecord = activeDnsRecord;
            }
        }
        return dnsRecord;
    }
}
