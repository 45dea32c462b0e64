/*
 * Tags whether a given piece of data came from the network or the cache.
 */
package gs.template.common.network.util;

public enum DataFrom {
    Net,
    Cache
}
