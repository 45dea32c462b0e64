package gs.template.util.image

import android.os.Environment
import android.os.StatFs
import gs.template.util.RuntimeContext

/**
 * Glide settings of the app.
 */
class GlideConfiguration {

    /**
     * Decided once, when first asked: with less than 100 MB free in the app's data folder the
     * image service keeps nothing in its disk cache.
     */
    object GlideOnCreateLowStorageDecider {
        private const val LOW_STORAGE_BYTES = 100L * 1024 * 1024

        @JvmStatic
        val isLowStorage: Boolean by lazy {
            val dir = RuntimeContext.getApplicationContext()?.filesDir ?: Environment.getDataDirectory()
            StatFs(dir.path).availableBytes < LOW_STORAGE_BYTES
        }
    }
}
