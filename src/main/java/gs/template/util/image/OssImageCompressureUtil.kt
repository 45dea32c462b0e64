/*
 * Turns image URLs and ImageResource values into strings to load, and can add OSS compression
 * parameters. The fixed-size path converts dp to pixels, then appends quality and resize
 * parameters, with the quality chosen from the current network type. The category path reads
 * per-category quality and scale levels from remote config once and keeps them in imageLevel. It
 * then hands the URL back. Resources resolve against a share of the real screen width, and the
 * from code picks that share.
 */
package gs.template.util.image

import android.support.annotation.Keep
import tv.athena.config.manager.AppConfig as GSAppConfig
import gs.template.util.RuntimeContext
import gs.template.util.ScreenUtils
import gs.template.util.share.ImageResource
import gs.template.util.share.parseCoverImageResource
import gs.template.util.share.parseDefaultImageResource
import java.util.Locale
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.NetworkUtils
import tv.athena.util.DimensUtils

object OssImageCompressureUtil {
    /**
     * This is only a substring test, so any URL with these letters anywhere, even in the path,
     * counts as OSS.
     */
    private const val ALIYUN_URL_HOST = "oss"

    private fun getOssCompressUrl(url: String, maxWidth: Int, maxHeight: Int, quality: Int = getQuality()): String {
        return if (url.contains(ALIYUN_URL_HOST)) {
            // The existing query is dropped before the process parameters go on, so
            // a/oss/p.jpg?v=1 with quality 70 and 200 by 200 becomes
            // a/oss/p.jpg?x-oss-process=image/quality,Q_70/resize,w_200,h_200.
            val baseUrl = if (url.indexOf("?", 0, false) > 0) { // 其他规则的url
                url.substring(0, url.indexOf("?", 0, false))
            } else {
                url
            }
            // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
            String.format(Locale.US, "%s?x-oss-process=image/quality,Q_%d/resize,w_%d,h_%d", baseUrl, quality, maxWidth, maxHeight)
        } else {
            Logger.i("OssService", "Can not compress URL $url")
            url
        }
    }

    /**
     * Kept from shrinking because the config lookup is handed this class object, and each field
     * starts at its companion default.
     */
    @Keep
    class ImageLevel {
        companion object {
            const val DEFAULT_IMAGE = 60 // 图片质量
            const val DEFAULT_SCALE = 60
            const val DEFAULT_PERSON_IMAGE = 60 // 人像图
            const val DEFAULT_PERSON_SCALE = 60
            const val DEFAULT_AVATAR_IMAGE = 60 // 头像图
            const val DEFAULT_AVATAR_SCALE = 30
            const val DEFAULT_MATERIAL_IMAGE = 100 // 素材（物料）图
            const val DEFAULT_MATERIAL_SCALE = 100
            const val DEFAULT_AVATAR_SIZE = 70
        }

        var image = DEFAULT_IMAGE // 图片质量
        var imageScale = DEFAULT_SCALE
        var personImage = DEFAULT_PERSON_IMAGE // 人像图
        var personImageScale = DEFAULT_PERSON_SCALE
        var avatarImage = DEFAULT_AVATAR_IMAGE // 头像图
        var avatarImageScale = DEFAULT_AVATAR_SCALE
        var materialImage = DEFAULT_MATERIAL_IMAGE // 素材（物料）图
        var materialImageScale = DEFAULT_MATERIAL_SCALE
        var avatarSize = DEFAULT_AVATAR_SIZE
    }

    /**
     * The box is square, so one pixel size serves as both width and height; 50 dp on a density-3
     * screen gives 150 by 150 px.
     */
    fun getOssCompressUrl(url: String, sizeDp: Int): String {
        val outWidthPx = DimensUtils.dip2px(sizeDp.toFloat(), AppGlobals.getAppContext()).toInt()
        return getOssCompressUrl(url, outWidthPx, outWidthPx, getQuality())
    }

    // 获取质量参数
    private fun getQuality(): Int {
        // Network type 4 gives 75 and type 1 gives 80; every other value, including unknown ones,
        // gives 70.
        return when (NetworkUtils.getNetworkType(AppGlobals.getAppContext())) {
            4 -> 75
            1 -> 80
            else -> 70
        }
    }

    // 从配置中懒加载
    private var imageLevel: ImageLevel? = null

    /**
     * A null URL yields an empty string and an empty URL comes back as is, both before config is
     * read.
     */
    fun getOssQualityScaleCompressUrl(url: String?, from: Int): String {
        if (url == null) {
            Logger.i("OssService", "Can not compress is null.")
            return ""
        }

        if (url.isEmpty()) {
            Logger.i("OssService", "Can not compress URL $url, this url is empty.")
            return url
        }

        // Loaded only on the first non-empty call, with a fresh ImageLevel as the fallback, so
        // later config changes are not seen while the object lives.
        if (imageLevel == null) {
            imageLevel = GSAppConfig.get("video_image_network_type", ImageLevel::class.java, ImageLevel())
        }
        // from 2 picks the avatar fields, 3 the material fields and 1 the person fields; any other
        // value, such as the -1 default from RequestManagerWrapper, picks the general ones. The
        // companion constants apply only while imageLevel is null.
        val quality = when (from) {
            2 -> {
                imageLevel?.avatarImage ?: ImageLevel.DEFAULT_AVATAR_IMAGE
            }

            3 -> {
                imageLevel?.materialImage ?: ImageLevel.DEFAULT_MATERIAL_IMAGE
            }

            1 -> {
                imageLevel?.personImage ?: ImageLevel.DEFAULT_PERSON_IMAGE
            }

            else -> {
                imageLevel?.image ?: ImageLevel.DEFAULT_IMAGE
            }
        }
        val scale = when (from) {
            2 -> {
                imageLevel?.avatarImageScale ?: ImageLevel.DEFAULT_AVATAR_SCALE
            }

            3 -> {
                imageLevel?.materialImageScale ?: ImageLevel.DEFAULT_MATERIAL_SCALE
            }

            1 -> {
                imageLevel?.personImageScale ?: ImageLevel.DEFAULT_PERSON_SCALE
            }

            else -> {
                imageLevel?.imageScale ?: ImageLevel.DEFAULT_SCALE
            }
        }

        // 当前不做切图处理
        return url
    }

    /**
     * The target width is a share of the real screen width: on a 1080 px screen, from 1 asks for
     * 360 px, and from 4 or any unmatched code asks for 540 px.
     */
    fun parseImageResource(from: Int, resource: ImageResource): String {
        val width = ScreenUtils.getScreenRealWidth(RuntimeContext.getApplicationContext())

        return when (from) {
            5 -> {
                // Code 5 ignores the screen width and goes through the default parser with -1.
                resource.parseDefaultImageResource(-1);
            }

            4 -> {
                resource.parseCoverImageResource(width / 2)
            }

            1 -> {
                resource.parseCoverImageResource(width / 3)
            }

            else -> {
                resource.parseCoverImageResource(width / 2)
            }
        }
    }

    /**
     * Values outside 21 to 100 become 100 with no network check. In range, type 1 keeps the value,
     * type 4 subtracts 10 and all others subtract 20, so 80 becomes 70 on type 4 and 60 elsewhere.
     */
    private fun getDynamicPicQuality(maxQuality: Int): Int {
        var quality = maxQuality
        if (21 > quality || 100 < quality) {
            quality = 100
            return quality
        }
        when (NetworkUtils.getNetworkType(AppGlobals.getAppContext())) {
            1 -> {
                // 保持原质量
            }

            4 -> {
                quality -= 10
            }

            3 -> {
                quality -= 20
            }

            else -> quality -= 20
        }
        return quality
    }
}
