/*
 * Keeps a fixed lookup from asset file names, such as model and data files, to the remote URLs
 * they are fetched from, held in a companion object so callers need no instance.
 */
package gs.template.edit.videoeditor.media

class WebResourceRegistry {
    companion object {
        /**
         * Built once when the companion loads. Keys are bare file names and each maps to exactly
         * one URL, so a name not listed here has no entry.
         */
        private val assetUrlMap =
            mapOf(
                Pair(
                    "portrait_seg_t_net.vnmodel",
                    "http://assets.example/admin/file/1567676881.vnmodel"
                ),
                Pair(
                    "portrait_seg_m_net.vnmodel",
                    "http://assets.example/admin/file/1567676880.vnmodel"
                ),
                Pair(
                    "cache_seg.dat0",
                    "http://assets.example/admin/file/1571038556.dat0"
                ),
                Pair(
                    "cache_seg.dat1",
                    "http://assets.example/admin/file/1571038563.dat1"
                ),
                Pair(
                    "venus_skysegment.vnmodel",
                    "http://assets.example/admin/file/1578648376.vnmodel"
                ),
                Pair(
                    "venus_hair.vnmodel",
                    "http://assets.example/admin/file/1577968554.vnmodel"
                ),
                Pair(
                    "venus_clothes.vnmodel",
                    "http://assets.example/admin/file/1577954859.vnmodel"
                ),
                Pair(
                    "M_SenseME_Hand.model",
                    "http://assets.example/admin/file/1571038500.model"
                )
            )

        /**
         * Returns the same read-only map on every call, so callers can look names up but cannot
         * add or replace entries.
         */
        fun getAssetUrlMap(): Map<String, String> {
            return assetUrlMap
        }
    }
}
