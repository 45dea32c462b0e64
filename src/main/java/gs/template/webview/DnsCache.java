package gs.template.webview;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Host to IP answers kept for the life of the process, filled by DnsDataFetcher.
 */
public class DnsCache {

    private static final DnsCache INSTANCE = new DnsCache();

    private final ConcurrentHashMap<String, String> ips = new ConcurrentHashMap<>();

    public static DnsCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached IP of host, or "" when none is cached.
     */
    public String getIp(String host) {
        String ip = ips.get(host);
        return ip == null ? "" : ip;
    }

    public void putIp(String host, String ip) {
        ips.put(host, ip);
    }
}
