/*
 * Glide cache options: memory caching on and DATA disk caching by default.
 */
package gs.template.util.image

import com.bumptech.glide.load.engine.DiskCacheStrategy

class ImageCacheStrategy(val skipMemoryCache: Boolean = false, val diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA)
