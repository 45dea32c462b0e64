/*
 * Callback giving a cache file, its URL and the percentage of it that is available.
 */
package mt.service.billing;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public interface CacheListener {
    void onCacheAvailable(@Nullable File cacheFile, @Nullable String url, int percentsAvailable);
}
