/*
 * Turns an ImageResource into a request URL. Each public extension first settles a width: the
 * default variant scales it, the cover variant clamps it and reuses a remembered URL per path, and
 * the original variant skips sizing. Then parseImageResource picks a domain, a scheme and a size
 * and formats either a sized URL or an original one. findValidSize matches the width to the
 * domain's size list and then shifts the choice by the speed offset.
 */
@file:JvmName("ImageResourceUtilKt")

package gs.template.util.share

import android.text.TextUtils
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.ScreenUtils
import tv.athena.klog.api.Logger
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private const val MAX_DEFAULT_COVER_WIDTH = 460

private const val MIN_DEFAULT_COVER_WIDTH = 240

/**
 * 序列化ImageResource为短地址
 * @param width 图片宽度，不应大于预期实际显示宽度的像素值
 */
fun ImageResource.parseDefaultImageResource(width: Int): String  {

    // A width of zero or less means there is no limit: Int.MAX_VALUE makes parseImageResource skip
    // size selection and return the original URL. Otherwise 200 becomes 180 with the 0.9 scale.
    var finalWidth = if(width <= 0) {
        Int.MAX_VALUE
    } else {
        (ImageResourceUtil.getScaleSize() * width).toInt()
    }

    return parseImageResource(this, finalWidth.toInt())
}

/**
 * 原图地址
 */
fun ImageResource.parseOriginalImageResource(): String {
    val domain = findValidDomain(domains)

    val url: String
    if (domain == null) {
        url = ""
        Logger.e("ImageResourceUtil", "parseImageResource()-> findValidDomain error")
    } else {
        url = String.format(Locale.US, "http://%s%s", domain.host, path)
    }
    return url
}

/**
 * 封面图片建议使用此方法
 *
 * @param width: 支持 240 - 460 尺寸，
 * (宽度 >= 460 的取460, 在 240 - 460 之间的取实际宽度, <= 240 的取240)。
 */
fun ImageResource.parseCoverImageResource(width: Int): String  {
    var finalWidth = width

    // Example: 100 becomes 240, 600 becomes 460, and 300 stays 300.
    if (finalWidth < MIN_DEFAULT_COVER_WIDTH) finalWidth = MIN_DEFAULT_COVER_WIDTH
    if (finalWidth > MAX_DEFAULT_COVER_WIDTH) finalWidth = MAX_DEFAULT_COVER_WIDTH

    // 查看缓存的Path，保证同一个地址显示图片一致。
    ImageResourceUtil.findHistoryUrl(this.path)?.let { result ->
        return result
    }

    // A remembered URL for this path has already been returned above whatever the width, so the
    // debug override below only affects paths without one.
    val config = BasicConfig.getInstance()
    // In debuggable builds, a non-zero picture size setting replaces the clamped width, even
    // outside 240–460.
    if (config.isDebuggable() && config.getPictureSizeConf() != 0) {
        finalWidth = config.getPictureSizeConf()
    }

    val result = parseImageResource(this, finalWidth)
    // 给Path设置缓存URL
    ImageResourceUtil.setImageResourceUrl(this.path, result)
    return result
}


const val IMAGE_RESOURCE_MAX_WIDTH: Int = -1

/**
 * 序列化ImageResource为短地址
 * @param width 图片宽度，不应大于预期实际显示宽度的像素值。
 */
private fun  parseImageResource(resource: ImageResource, width: Int) : String {

    if (TextUtils.isEmpty(resource.path) || resource.domains == null || resource.domains.isEmpty()) {
        Logger.e("ImageResourceUtil", "parseImageResource()-> path or domains is invalid")
        return ""
    }

    val domain = resource.findValidDomain(resource.domains)

    val url: String
    if (domain == null) {
        Logger.e("ImageResourceUtil","parseImageResource()-> findValidDomain error")
        return ""
    } else {
        val size = if (width == Int.MAX_VALUE) {
            Int.MAX_VALUE
        } else {
            findValidSize(domain, width)
        }
        val scheme = domain.findValidScheme()

        // 修复解析路径没有”/"的问题
        val pathTag = if (resource.path[0] != '/') "/" + resource.path else resource.path

        // size <= 10000 才认为是合法的尺寸。
        url = if (size > 0 && size <= 10000) {
            // Sizes from 1 to 10000 give host, path, the append segment and the size.
            // Int.MIN_VALUE from an empty size list, or Int.MAX_VALUE from an unlimited width,
            // falls through to the original URL.
            String.format(
                Locale.US,
                "%s://%s%s/%s/%d",
                scheme,
                domain.host,
                pathTag,
                domain.append,
                size
            )
        } else {
            val originalUrl = String.format(
                Locale.US,
                "%s://%s%s",
                scheme,
                domain.host,
                pathTag
            )
            Logger.w("ImageResourceUtil","Invalid ImageResource, use Original Image! Domain:%s ", domain)
            originalUrl
        }
    }
    Logger.d("ImageResourceUtil","Request URL: %s", url)
    return url
}

/**
 * 根据图片宽度查找合适的 size。
 * @param domain
 * @param targetSize 目标尺寸
 */
private fun findValidSize(domain: ImageResource.Domain, targetSize : Int) : Int {

    if (domain.size == null || domain.size.isEmpty()) return Int.MIN_VALUE

    // The sort is in place, so the domain's own list stays reordered.
    domain.size.sort() // 升序排列

    var findIndex = 0
    // Widths beyond the real screen width take the middle entry; for example, 5 sizes give index
    // 2.
    if (targetSize > ScreenUtils.getScreenRealWidth(RuntimeContext.getApplicationContext())) {
        // 如果大于屏幕宽度，就在中间选取尺寸
        findIndex = domain.size.size / 2
    } else {
        for (i in domain.size.indices) {
            // The strict comparison keeps the earlier, smaller size on ties: with sizes 240, 360,
            // 480 and a target of 300, 240 is kept.
            if (abs(domain.size[findIndex] - targetSize) > abs(domain.size[i] - targetSize)) {
                findIndex = i;
            }
        }
    }
    // Example: index 1 with offset -3 is clamped to 0, and with offset +5 in a list of 4 it is
    // clamped to 3.
    findIndex = min(max(findIndex + ImageResourceUtil.findSpeedOffset(), 0), domain.size.size - 1)

    return domain.size[findIndex]
}
