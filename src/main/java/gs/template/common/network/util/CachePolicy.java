/*
 * Selects where requested data comes from: local cache, network, or both.
 */
package gs.template.common.network.util;

public enum CachePolicy {
    /**
     * 只从本地取数据
     */
    ONLY_CACHE,
    /**
     * 只从网络获取
     */
    ONLY_NET,
    CACHE_NET,
    /**
     * 先本地, 然后网络
     */
    CACHE_PRIORITY
}
