/*
 * Wraps Glide behind IImageService for three kinds of work: loads bound to an ImageView, downloads
 * with no view that return a future-style target, and low-priority preloads. Before building a
 * request, each full-parameter method finds the activity behind the caller's context and gives up
 * with null if LifeCycleHelper rejects it. It then passes String and ImageResource models, with
 * the from code, through OssImageCompressureUtil, builds a fresh RequestOptions for placeholder,
 * caching, decode format and size, and hands the request to a manager tied to that activity or
 * context. View loads may replace Glide's own display step with a 200-step FadeDrawable crossfade
 * from the placeholder. Preload targets are kept in one synchronized list of weak references,
 * capped at 30 and emptied by cancelAllPreload. The many short overloads only fill in defaults and
 * forward to these few methods.
 */
package gs.template.util.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import gs.template.util.ActivityContextUtil
import gs.template.util.LifeCycleHelper
import gs.template.util.image.GlideConfiguration.GlideOnCreateLowStorageDecider
import gs.template.util.image.drawable.FadeDrawable
import gs.template.util.log.MLog
import gs.template.util.share.ImageResource
import gs.template.util.taskexecutor.YYTaskExecutor
import java.lang.ref.WeakReference
import java.util.LinkedList
import tv.athena.core.axis.AxisLifecycle
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals

/**
 * CheckResult is suppressed because the RequestOptions and RequestBuilder calls below are made
 * only for their effect on the receiver and their return values are dropped; the settings work
 * only because these objects change in place.
 */
@SuppressLint("CheckResult")
@ServiceRegister
class ImageService : IImageService, AxisLifecycle {

    /**
     * Weak references to the targets returned by preload and universalPreload, oldest first. A
     * target that has been garbage-collected leaves an entry whose get() is null, and that entry
     * still counts toward PRELOAD_POOL_SIZE until it is evicted or cancelAllPreload removes it.
     * Every read and write is synchronized on this list, because preloads are not confined to the
     * main thread.
     */
    private val preloadArrayMap = LinkedList<WeakReference<Target<Drawable>>>()

    companion object {
        const val TAG = "ImageService-Glide"
        // Cap on tracked preloads. When a preload arrives while 30 entries are held, the first
        // entry is removed and its live target cleared before the new one is appended, so the list
        // never exceeds 30 entries.
        private const val PRELOAD_POOL_SIZE = 30

    }

    /**
     * Loads a URL into an ImageView and returns the view target, or null when the view has no
     * context, its activity is rejected, or the rewritten URL is empty. Options are applied in a
     * fixed order: placeholder, animation, crop, cache, low-storage override, transformation,
     * format and size. The caller's listener is attached before the optional fade listener.
     */
    override fun load(context: Context,
                      url: String?,
                      imageView: ImageView,
                      @DrawableRes placeholderId: Int,
                      withAnimate: Boolean,
                      centerCrop: Boolean,
                      withCache: Boolean,
                      transformation: BitmapTransformation?,
                      mDecodeFormat: DecodeFormat?,
                      listener: RequestListener<Drawable>?,
                      loadOriginalSize: Boolean,
                      withLoadAnimation: Boolean,
                      from: Int): Target<Drawable>? {

        // Without a context there is nothing to pick a Glide manager from, so the call ends before
        // any request exists.
        if (imageView?.context == null) {
            Logger.e(TAG, "ImageView context is null, rawResource=$url")
            return null
        }

        // A found activity scopes the request to that activity's lifecycle. Glide.with throws for
        // a destroyed activity, so when isValidActivity rejects it the call returns null instead.
        // When no activity is found the load still proceeds on the view's own context, and the gap
        // is only logged.
        val activity = ActivityContextUtil.getActivityFromContext(imageView.context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, isFinishing or isDestroyed, rawResource=" + url)
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=" + url)
        }

        // The URL actually loaded is whatever OssImageCompressureUtil returns for the raw url and
        // the from code. TextUtils.isEmpty treats both null and "" as empty.
        val processedUrl = OssImageCompressureUtil.getOssQualityScaleCompressUrl(url, from)
        if (TextUtils.isEmpty(processedUrl)) {

            // When there is no URL, a non-zero placeholder is set directly on the view and
            // replaces whatever it showed. With placeholder 0 the view is left as it is and only
            // an error is logged.
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId)
            } else {
                MLog.error(TAG, "load processedUrl isEmpty")
            }

            return null
        }

        // Same manager choice as the activity check above: the activity when there is one,
        // otherwise the view's context.
        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        // Each setter below mutates this instance. Because later calls to the same setter win, the
        // order of the cache steps matters.
        val options = RequestOptions()


        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }

        // dontAnimate turns off GIF animation decoding, so with withAnimate false an animated GIF
        // comes out as a still frame. The loadUrl overloads pass false and the loadGif overloads
        // pass true.
        if (!withAnimate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        //配置是否缓存
        if (withCache) {
            // DATA stores the fetched source bytes on disk, not the decoded or transformed result.
            // With withCache false both the memory cache and the disk cache are bypassed, so the
            // image is fetched again on every load.
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        // 低存储模式，ImageService不缓存
        if (GlideOnCreateLowStorageDecider.isLowStorage) {
            // This runs after the withCache branch, so in low-storage mode it replaces DATA with
            // NONE and leaves the memory-cache choice as it was. Example: withCache true plus low
            // storage gives no disk cache but still uses the memory cache.
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (mDecodeFormat != null) {
            // PREFER_RGB_565 asks for two bytes per pixel instead of four. A 1000 × 1000 image
            // then needs about 2 MB rather than 4 MB. Null leaves Glide's default format.
            options.format(mDecodeFormat)
        }

        if (loadOriginalSize) {
            // SIZE_ORIGINAL decodes at the source's own pixel size instead of downsampling to the
            // ImageView's measured size.
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // asDrawable lets one builder yield static images, GifDrawable or WebpDrawable, and the
        // fade listener below tells these apart.
        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(processedUrl)

        // listener() runs before addListener() because Glide's listener() discards any listeners
        // already added; swapping the two would silently drop the fade listener. Glide calls every
        // attached listener, and if any returns true it does not set the result on the view
        // itself.
        if (listener != null) {
            requestBuilder.listener(listener)
        }

        if (withLoadAnimation) {
            // Adds a second listener that can take over displaying the result so it crossfades
            // from the placeholder.
            requestBuilder
                    .addListener(object : RequestListener<Drawable> {
                        // Returning false leaves failure handling, and whatever the view then
                        // shows, entirely to Glide.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        // Returning true tells Glide the view has already been updated, so Glide
                        // skips its own display step. Returning false lets Glide display the
                        // resource normally.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // A fade happens only when all four hold: the target wraps an
                            // ImageView, a placeholder exists to fade from, the result did not
                            // come from the memory cache (those hits are shown at once), and it is
                            // not a GIF. A call with placeholder 0 therefore never fades, even
                            // with withLoadAnimation true.
                            if (target is ImageViewTarget<*>
                                    && placeholderId != 0
                                    && dataSource != DataSource.MEMORY_CACHE
                                    && resource !is GifDrawable) {
                                // An animated WebP, for example one with 12 frames, goes back to
                                // Glide so it is displayed and started the usual way. A
                                // single-frame WebP still fades.
                                if (resource is WebpDrawable && resource.frameCount > 1) {
                                    return false
                                }
                                // 从占位图渐变到加载结果
                                val transitionDrawable = FadeDrawable(arrayOf(
                                        ContextCompat.getDrawable(AppGlobals.getAppContext(),
                                                placeholderId),
                                        resource), false)

                                // The placeholder layer at index 0 is fetched again through the
                                // application context. Index 1 holds the loaded result, which is
                                // the index the fade call below targets.
                                transitionDrawable.transitionDuration = 200

                                // Installing the two-layer drawable replaces what Glide showed,
                                // normally the placeholder, with a drawable that starts on that
                                // same placeholder, so the swap itself is not visible.
                                target.view.setImageDrawable(transitionDrawable)

                                // Starts bringing layer 1, the loaded image, in over the
                                // placeholder layer.
                                transitionDrawable.fadeInLayer(1)

                                return true
                            }
                            return false
                        }

                    })
        }

        // into() cancels any earlier Glide request on this same ImageView before starting this
        // one. The returned target is what callers pass to Glide's clear.
        return requestBuilder.into(imageView)
    }

    /**
     * Same steps as the URL overload above, but the model is a drawable resource id, so no URL
     * rewriting takes place.
     */
    override fun load(context: Context,
                      @DrawableRes imageRes: Int,
                      imageView: ImageView,
                      @DrawableRes placeholderId: Int,
                      withAnimate: Boolean,
                      centerCrop: Boolean,
                      withCache: Boolean,
                      transformation: BitmapTransformation?,
                      mDecodeFormat: DecodeFormat?,
                      listener: RequestListener<Drawable>?,
                      loadOriginalSize: Boolean,
                      withLoadAnimation: Boolean,
                      from: Int): Target<Drawable>? {

        if (imageView?.context == null) {
            Logger.e(TAG, "ImageView context is null, rawResource=$imageRes")
            return null
        }

        val activity = ActivityContextUtil.getActivityFromContext(imageView.context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, isFinishing or isDestroyed, rawResource=" + imageRes)
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=" + imageRes)
        }

        // Resource id 0 is treated like an empty URL: the placeholder is shown if there is one,
        // otherwise an error is logged, and the call returns null.
        if (imageRes == 0) {

            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId)
            } else {
                MLog.error(TAG, "load imageRes == 0")
            }

            return null
        }

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()


        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }

        if (!withAnimate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        //配置是否缓存
        if (withCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        // 低存储模式，ImageService不缓存
        if (GlideOnCreateLowStorageDecider.isLowStorage) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (mDecodeFormat != null) {
            options.format(mDecodeFormat)
        }

        if (loadOriginalSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // Glide decodes the resource id through the same options, so the cache, format and size
        // settings above apply to local resources too.
        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(imageRes)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        // Identical fade rules to the URL overload: a memory-cache hit, a GIF, an animated WebP or
        // a missing placeholder all leave display to Glide.
        if (withLoadAnimation) {
            requestBuilder
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            if (target is ImageViewTarget<*>
                                    && placeholderId != 0
                                    && dataSource != DataSource.MEMORY_CACHE
                                    && resource !is GifDrawable) {
                                if (resource is WebpDrawable && resource.frameCount > 1) {
                                    return false
                                }
                                // 从占位图渐变到加载结果
                                val transitionDrawable = FadeDrawable(arrayOf(
                                        ContextCompat.getDrawable(AppGlobals.getAppContext(),
                                                placeholderId),
                                        resource), false)

                                transitionDrawable.transitionDuration = 200

                                target.view.setImageDrawable(transitionDrawable)

                                transitionDrawable.fadeInLayer(1)

                                return true
                            }
                            return false
                        }

                    })
        }

        return requestBuilder.into(imageView)
    }

    /**
     * URL load tuned for WebP. Disk caching of source data is always on here unless the device is
     * in low-storage mode. There are no centerCrop, dontAnimate or withCache inputs, so an
     * animated WebP keeps its animation.
     */
    override fun loadWebp(context: Context,
                          url: String?,
                          imageView: ImageView,
                          @DrawableRes placeholderId: Int,
                          transformation: BitmapTransformation?,
                          mDecodeFormat: DecodeFormat?,
                          listener: RequestListener<Drawable>?,
                          loadOriginalSize: Boolean,
                          withLoadAnimation: Boolean,
                          from: Int): Target<Drawable>? {

        if (imageView?.context == null) {
            Logger.e(TAG, "ImageView context is null, rawResource=$url")
            return null
        }

        val activity = ActivityContextUtil.getActivityFromContext(imageView.context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$url")
        }

        // Same rewrite-and-empty rule as load: a null or empty result shows the placeholder if
        // there is one and returns null.
        val processedUrl = OssImageCompressureUtil.getOssQualityScaleCompressUrl(url, from)
        if (TextUtils.isEmpty(processedUrl)) {

            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId)
            } else {
                MLog.error(TAG, "loadWebp processedUrl isEmpty")
            }

            return null
        }

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }

        // DATA is set first so that the low-storage check right after it can still override it to
        // NONE.
        val options =
                RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)

        // 低存储模式，ImageService不缓存
        if (GlideOnCreateLowStorageDecider.isLowStorage) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }

        // The transformation and format are applied exactly as in load. Null values leave Glide's
        // defaults.
        if (transformation != null) {
            options.transform(transformation)
        }

        if (mDecodeFormat != null) {
            options.format(mDecodeFormat)
        }

        if (loadOriginalSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(processedUrl)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        // Same fade listener as load. For an animated WebP it returns false, so an animated image
        // is never wrapped in a FadeDrawable.
        if (withLoadAnimation) {
            requestBuilder
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            if (target is ImageViewTarget<*>
                                    && placeholderId != 0
                                    && dataSource != DataSource.MEMORY_CACHE
                                    && resource !is GifDrawable) {
                                if (resource is WebpDrawable && resource.frameCount > 1) {
                                    return false
                                }
                                // 从占位图渐变到加载结果
                                val transitionDrawable = FadeDrawable(arrayOf(
                                        ContextCompat.getDrawable(AppGlobals.getAppContext(),
                                                placeholderId),
                                        resource), false)

                                transitionDrawable.transitionDuration = 200

                                target.view.setImageDrawable(transitionDrawable)

                                transitionDrawable.fadeInLayer(1)

                                return true
                            }
                            return false
                        }

                    })
        }

        return requestBuilder.into(imageView)
    }

    /**
     * Fetches and decodes an image with no view attached. It returns a future-style target, or
     * null if the activity is rejected or the rewritten URL is empty. Unlike the view loads,
     * skipping the memory cache and skipping the disk cache are independent flags, and low-storage
     * mode is not consulted.
     */
    override fun download(context: Context,
                          url: String,
                          widthPixel: Int,
                          heightPixel: Int,
                          withAnimate: Boolean,
                          centerCrop: Boolean,
                          skipMemoryCache: Boolean,
                          skipDiskCache: Boolean,
                          transformation: BitmapTransformation?,
                          mDecodeFormat: DecodeFormat?,
                          listener: RequestListener<Drawable>?,
                          from: Int): Target<Drawable>? {

        // The same activity rule as the view loads, applied to the context passed in, because
        // there is no view here.
        val activity = ActivityContextUtil.getActivityFromContext(context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.getOssQualityScaleCompressUrl(url, from)
        // An empty rewritten URL returns null without logging or calling the listener.
        if (TextUtils.isEmpty(processedUrl)) return null

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val options = RequestOptions()

        // Both sizes must be positive for the override to apply. The convenience overloads pass -1
        // and -1, which skips it and leaves submit() asking for the original size.
        if (widthPixel > 0 && heightPixel > 0) {
            options.override(widthPixel, heightPixel)
        }

        if (!withAnimate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        // skipMemoryCache true with skipDiskCache false still stores the source bytes on disk.
        if (skipMemoryCache) {
            options.skipMemoryCache(true)
        }

        // There is no low-storage check in this method, so the disk cache is skipped only when
        // skipDiskCache asks for it.
        if (skipDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (mDecodeFormat != null) {
            options.format(mDecodeFormat)
        }

        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(processedUrl)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        // submit() starts the load right away on Glide's threads and returns a FutureTarget.
        // Results and failures reach the caller through its get methods or through the listener.
        return requestBuilder.submit()
    }

    /**
     * Same flow as download, but asBitmap yields a Bitmap, so an animated source is decoded to a
     * single static frame.
     */
    override fun downloadBitmap(context: Context,
                                url: String,
                                widthPixel: Int,
                                heightPixel: Int,
                                withAnimate: Boolean,
                                centerCrop: Boolean,
                                skipMemoryCache: Boolean,
                                skipDiskCache: Boolean,
                                transformation: BitmapTransformation?,
                                mDecodeFormat: DecodeFormat?,
                                listener: RequestListener<Bitmap>?,
                                from: Int): Target<Bitmap>? {

        val activity = ActivityContextUtil.getActivityFromContext(context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.getOssQualityScaleCompressUrl(url, from)
        if (TextUtils.isEmpty(processedUrl)) return null

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val options = RequestOptions()

        if (widthPixel > 0 && heightPixel > 0) {
            options.override(widthPixel, heightPixel)
        }

        if (!withAnimate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        if (skipMemoryCache) {
            options.skipMemoryCache(true)
        }

        if (skipDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (mDecodeFormat != null) {
            options.format(mDecodeFormat)
        }

        // asBitmap fixes the result type to Bitmap, which is why the listener and return types
        // here are Bitmap-based.
        val requestBuilder = manager.asBitmap()
                .apply(options)
                .load(processedUrl)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        return requestBuilder.submit()
    }

    /**
     * Starts a low-priority load into a target that is not a view, and records it in the shared
     * preload list. Caching is decided in three steps, and later steps win: skipMemoryCache, then
     * forceDiskCache, then low storage. The result is the started target, or null if the activity
     * is rejected or the rewritten URL is empty.
     */
    override fun preload(context: Context,
                         url: String,
                         widthPixel: Int,
                         heightPixel: Int,
                         withAnimate: Boolean,
                         centerCrop: Boolean,
                         skipMemoryCache: Boolean,
                         forceDiskCache: Boolean,
                         transformation: BitmapTransformation?,
                         decodeFormat: DecodeFormat?,
                         listener: RequestListener<Drawable>?,
                         from: Int): Target<Drawable>? {

        val activity = ActivityContextUtil.getActivityFromContext(context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.getOssQualityScaleCompressUrl(url, from)
        if (TextUtils.isEmpty(processedUrl)) return null

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val options = RequestOptions()
        // LOW priority lets view loads that use Glide's default NORMAL priority start first when
        // both are queued.
        options.priority(Priority.LOW)

        if (widthPixel > 0 && heightPixel > 0) {
            options.override(widthPixel, heightPixel)
        }

        if (!withAnimate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        // Trace of the three steps: skipMemoryCache true gives NONE; forceDiskCache true raises it
        // back to DATA; low storage then forces NONE again. So skipMemoryCache true with
        // forceDiskCache true stores to disk unless storage is low.
        if (skipMemoryCache) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (forceDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // 低存储模式，ImageService不缓存
        if (GlideOnCreateLowStorageDecider.isLowStorage) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (transformation != null) {
            // transform() replaces the crop that centerCrop() set above, so when both are wanted
            // they are combined. MultiTransformation applies the caller's transformation first and
            // CenterCrop second.
            if (centerCrop) {
                options.transform(MultiTransformation(transformation, CenterCrop()))
            } else {
                options.transform(transformation)
            }
        }

        if (decodeFormat != null) {
            options.format(decodeFormat)
        }

        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(processedUrl)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        // The request goes into a target from SafetyPreloadTarget.obtain at SIZE_ORIGINAL. An
        // override set above, when sizes were positive, still decides the decode size, because
        // request options take precedence over the target's size.
        val safetyPreloadTarget = SafetyPreloadTarget.obtain(manager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        val target = requestBuilder.into(safetyPreloadTarget)

        // 预加载池满时清除最早的请求
        synchronized(preloadArrayMap) {
            // The new request has already started before eviction. Example: with 30 entries, the
            // 31st preload clears entry one, whose target is only cleared if it has not been
            // collected, and then appends itself, leaving 30.
            if (preloadArrayMap.size >= PRELOAD_POOL_SIZE) {
                val oldTarget = preloadArrayMap.removeFirst().get()
                if (oldTarget != null) {
                    manager.clear(oldTarget)
                }
            }

            // New entries go on the tail, so removeFirst always drops the oldest tracked preload.
            preloadArrayMap.addLast(WeakReference(target))
        }

        // The caller may clear this target itself. The list entry then stays until it is evicted
        // or cancelAllPreload runs.
        return target
    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param from 使用图片的来源
     */
    override fun loadUrl(url: String?, imageView: ImageView, from: Int): Target<Drawable>? {
        // Plain URL load with no placeholder: cached source data, RGB_565, GIFs held still. The
        // fade listener is attached but never fades, because a fade needs a placeholder.
        return load(
                imageView.context,
                url,
                imageView,
                0,
                withAnimate = false,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param placeholderId 占位图片
     * @param from 使用图片的来源
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>? {
        // Same defaults with a placeholder, so results that do not come from the memory cache
        // crossfade from it.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = false,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withLoadAnimation: Boolean, from: Int): Target<Drawable>? {
        // Same as the placeholder overload, except the caller decides whether the fade listener is
        // attached at all.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = false,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = withLoadAnimation,
                from = from
        )
    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int, loadOriginalSize: Boolean): Target<Drawable>? {
        // Same as the placeholder overload, except the caller can ask for a decode at the source's
        // original size.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = false,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = loadOriginalSize,
                withLoadAnimation = true,
                from = from
        )

    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param placeholderId 占位图片
     * @param listener 加载监听
     * @param from 使用图片的来源
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Same as the placeholder overload, with the caller's listener attached before the fade
        // listener.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = false,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param placeholderImageId 占位图片
     * @param centerCrop 是否支持centerCrop
     * @param withCache 是否缓存
     * @param from 使用图片的来源
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, from: Int): Target<Drawable>? {
        // The caller chooses the crop and the cache; the rest of the defaults match the
        // placeholder overload. withCache false also skips the memory cache.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderImageId,
                withAnimate = false,
                centerCrop = centerCrop,
                withCache = withCache,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, transformation: BitmapTransformation?, from: Int): Target<Drawable>? {
        // Adds a caller transformation. It is applied after centerCrop inside load, so the
        // transformation is what ends up set.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderImageId,
                withAnimate = false,
                centerCrop = centerCrop,
                withCache = withCache,
                transformation = transformation,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }

    /**
     * 加载图片
     * @param url 图片地址
     * @param placeholderImageId 占位图片
     * @param centerCrop 是否支持centerCrop
     * @param withCache 是否缓存
     * @param listener 加载监听
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // The caller chooses crop and cache and adds a listener. No transformation is applied and
        // the format stays RGB_565.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderImageId,
                withAnimate = false,
                centerCrop = centerCrop,
                withCache = withCache,
                transformation = null,
                mDecodeFormat = DecodeFormat.PREFER_RGB_565,
                listener = listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    /**
     * 加载Webp图片
     *
     * @param url 图片地址
     */
    override fun loadWebp(url: String?, imageView: ImageView, from: Int): Target<Drawable>? {
        // Uses the view's own context as the context argument.
        return loadWebp(imageView.context, url, imageView, from)
    }

    /**
     * 加载Webp图片
     *
     * @param url 图片地址
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, from: Int): Target<Drawable>? {
        // No placeholder, so the fade never runs. Decoding uses RGB_565, and the size follows the
        // view.
        return loadWebp(
                context,
                url,
                imageView,
                0,
                null,
                DecodeFormat.PREFER_RGB_565,
                null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }

    /**
     * 加载Webp图片
     *
     * @param url 图片地址
     */
    override fun loadWebp(url: String?, imageView: ImageView, placeholderId: Int, from: Int): Target<Drawable>? {
        // Uses the view's context and forwards the placeholder.
        return loadWebp(imageView.context, url, imageView, placeholderId, from)
    }


    /**
     * 加载Webp图片
     *
     * @param url           图片地址
     * @param placeholderId 占位图片
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>? {
        // With a placeholder, static WebP results that do not come from the memory cache crossfade
        // from it.
        return loadWebp(
                context,
                url,
                imageView,
                placeholderId,
                null,
                DecodeFormat.PREFER_RGB_565,
                null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    /**
     * 加载Webp图片
     *
     * @param url           图片地址
     * @param placeholderId 占位图片
     * @param listener 加载监听
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Like the placeholder overload, with the caller's listener added.
        return loadWebp(
                context,
                url,
                imageView,
                placeholderId,
                null,
                DecodeFormat.PREFER_RGB_565,
                listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    /**
     * 加载Webp图片
     *
     * @param url           图片地址
     * @param placeholderId 占位图片
     * @param format RGB565 || RGB8888
     * @param listener 加载监听
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, format: DecodeFormat?, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // The caller picks the decode format. Passing null leaves Glide's default format.
        return loadWebp(
                context,
                url,
                imageView,
                placeholderId,
                null,
                format,
                listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    override fun loadGif(url: String?, imageView: ImageView, from: Int): Target<Drawable>? {
        // withAnimate true keeps GIF animation, and a null format leaves Glide's default. With no
        // placeholder and a GifDrawable result, the fade listener always returns false here.
        return load(
                imageView.context,
                url,
                imageView,
                0,
                withAnimate = true,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = null,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>? {
        // Placeholder variant. The placeholder shows while loading, but a GIF result still appears
        // without a fade.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = true,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = null,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )

    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Placeholder and listener variant of the animated load.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = true,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = null,
                listener = listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    override fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Animated load of a drawable resource id. Id 0 shows the placeholder or logs an error,
        // and returns null.
        return load(
                imageView.context,
                imageRes,
                imageView,
                placeholderId,
                withAnimate = true,
                centerCrop = false,
                withCache = true,
                transformation = null,
                mDecodeFormat = null,
                listener = listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }

    /**
     * @param url           图片地址
     * @param from 使用图片的来源
     */
    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withCache: Boolean, from: Int): Target<Drawable>? {
        // The caller chooses caching. withCache false also bypasses the memory cache.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = true,
                centerCrop = false,
                withCache = withCache,
                transformation = null,
                mDecodeFormat = null,
                listener = null,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Caller-chosen caching plus a listener, attached ahead of the fade listener.
        return load(
                imageView.context,
                url,
                imageView,
                placeholderId,
                withAnimate = true,
                centerCrop = false,
                withCache = withCache,
                transformation = null,
                mDecodeFormat = null,
                listener = listener,
                loadOriginalSize = false,
                withLoadAnimation = true,
                from = from
        )
    }


    override fun download(context: Context, url: String, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Passing -1 for both sizes skips the override, so the image decodes at its original size.
        // No crop is applied and both caches are used.
        return download(context, url, -1, -1, false, false,
                false, false, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }


    override fun download(context: Context, url: String, widthPixel: Int, heightPixel: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Sized download with centerCrop true: a 200 × 100 request on a 400 × 400 source yields
        // the middle of the image scaled to fill 200 × 100.
        return download(context, url, widthPixel, heightPixel, false, true,
                false, false, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }


    override fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?, from: Int): Target<Bitmap>? {
        // Bitmap counterpart of the unsized download: original size, no crop, both caches used.
        return downloadBitmap(context, url, -1, -1, false, false,
                false, false, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }


    override fun downloadBitmap(context: Context, url: String, widthPixel: Int, heightPixel: Int, listener: RequestListener<Bitmap>?, from: Int): Target<Bitmap>? {
        // Bitmap counterpart of the sized download, center-cropped to the requested box.
        return downloadBitmap(context, url, widthPixel, heightPixel, false, true,
                false, false, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }


    override fun preload(context: Context, url: String, forceDiskCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Unsized preload with no crop. The memory cache stays on, and disk caching follows the
        // forceDiskCache and low-storage rules.
        return preload(context, url, -1, -1, false, false,
                false, forceDiskCache, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }

    override fun preload(context: Context, url: String, widthPixel: Int, heightPixel: Int, forceDiskCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Sized preload with centerCrop true. With no transformation passed, the CenterCrop set in
        // preload is the crop that applies.
        return preload(context, url, widthPixel, heightPixel, false, true,
                false, forceDiskCache, null, DecodeFormat.PREFER_RGB_565, listener, from)
    }

    /**
     * Clears every tracked preload that is still reachable and empties the list. Both preload and
     * universalPreload add to this list, so this cancels both kinds. A manager is created only
     * when there is something to cancel.
     */
    override fun cancelAllPreload(context: Context) {
        synchronized(this.preloadArrayMap) {
            if (preloadArrayMap.isNotEmpty()) {
                Logger.i(TAG, "cancelAllPreload")
                val manager = Glide.with(context)
                val iterator = this.preloadArrayMap.iterator()
                while (iterator.hasNext()) {
                    val reference = iterator.next()
                    // Entries whose target has already been collected are removed without any
                    // clear call.
                    if (reference.get() != null) {
                        reference.get()?.let { manager.clear(it) }
                    }

                    // Every entry is removed, live or not, so the list is empty when this returns.
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Forwards with dontTransformation false, which keeps Glide's usual transformations.
     */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderId: Int,
                                  listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean,
                                  strategy: ImageCacheStrategy?, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>? {
        return universalLoadUrl(resource, imageView, placeholderId, listener, loadOriginalSize, withLoadAnimation, strategy, loadAnimHidePlaceHolderLayer, from, false)
    }

    /**
     * 通常的图片加载方法
     *
     * @param resource         资源, 允许String, [ImageResource]
     * @param imageView        ImageView
     * @param placeholderId    占位图资源id
     * @param listener         Listener
     * @param loadAnimHidePlaceHolderLayer true 加载完成动画后默认隐藏占位图
     * @param from             使用图片的来源
     * @param dontTransformation 去除内部可能对图片的大小做的约束
     * @return Target
     */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderId: Int,
                                  listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean,
                                  strategy: ImageCacheStrategy?, loadAnimHidePlaceHolderLayer: Boolean, from: Int,
                                  dontTransformation: Boolean): Target<Drawable>? {

        // The same null-context and activity rules as load apply to any model type.
        if (imageView?.context == null) {
            Logger.e(TAG, "ImageView context is null, rawResource=$resource")
            return null
        }

        val activity = ActivityContextUtil.getActivityFromContext(imageView.context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$resource")
        }

        // to parse compress url
        var src: Any? = resource
        // Only String and ImageResource models are rewritten with the from code. Any other model
        // goes to Glide unchanged.
        if (src is String) {
            src = OssImageCompressureUtil.getOssQualityScaleCompressUrl(src, from)
        } else if (src is ImageResource) {
            src = OssImageCompressureUtil.parseImageResource(from, src)
        }

        // Unlike load, placeholder 0 here just returns null, with no error logged and the view
        // left as it is.
        if ((src is String && TextUtils.isEmpty(src)) || (src is Bitmap && src.isRecycled)) {
            // empty string or recycled bitmap
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId)
            }
            return null
        }

        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()

        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }



        // A given strategy sets both the disk strategy and whether the memory cache is skipped.
        // Without one, source data goes to disk and the memory cache stays on.
        if (strategy != null) {
            options.diskCacheStrategy(strategy.diskCacheStrategy)
            options.skipMemoryCache(strategy.skipMemoryCache)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // Bitmap和Drawable不做磁盘缓存
        if (src is Bitmap || src is Drawable || GlideOnCreateLowStorageDecider.isLowStorage) {
            // This runs after the strategy, so Bitmap or Drawable models and low-storage mode
            // override even a caller's disk strategy with NONE.
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        // The format is fixed at RGB_565 on this path; no parameter can change it.
        options.format(DecodeFormat.PREFER_RGB_565)


        if (loadOriginalSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // dontTransform also stops the crop or fit that Glide would otherwise pick from the
        // ImageView's scaleType.
        if (dontTransformation) {
            // Disable any implicit transformations.
            options.dontTransform()
        }
        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(src)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        if (withLoadAnimation) {
            requestBuilder
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Failures are logged with the model and causes in both branches, and
                            // returning false keeps Glide's normal failure handling.
                            Logger.e(TAG, "onLoadFailed->model=$model, cause=${e?.causes}, message=${e?.message}")
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Every ready result is logged with its data source, whether or not it
                            // then fades.
                            logD("onResourceReady->model=$model, dataResource=${dataSource?.name} $imageView")
                            // The same four fade conditions as load, plus the same early exit for
                            // animated WebP.
                            if (target is ImageViewTarget<*>
                                    && placeholderId != 0
                                    && dataSource != DataSource.MEMORY_CACHE
                                    && resource !is GifDrawable) {
                                // from Memeory no need animation
                                if (resource is WebpDrawable && resource.frameCount > 1) {
                                    return false
                                }
                                val transitionDrawable = FadeDrawable(arrayOf(
                                        ContextCompat.getDrawable(AppGlobals.getAppContext(),
                                                placeholderId),
                                        resource), false)

                                transitionDrawable.transitionDuration = 200

                                target.view.setImageDrawable(transitionDrawable)

                                // The flag only chooses which FadeDrawable call runs. Both calls
                                // target layer 1, the loaded image.
                                if (loadAnimHidePlaceHolderLayer) {
                                    transitionDrawable.fadeToLayer(1)
                                } else {
                                    transitionDrawable.fadeInLayer(1)
                                }

                                return true
                            }
                            return false
                        }

                    })

        } else {
            // Without animation the listener only logs, and returning false lets Glide display the
            // result as usual.
            requestBuilder
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            Logger.e(TAG, "onLoadFailed->model=$model, cause=${e?.causes}, message=${e?.message}")
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            logD("onResourceReady->model=$model, dataResource=${dataSource?.name} $imageView ")
                            return false
                        }

                    })
        }

        // The view's tag is logged alongside the model to help trace which view a request belongs
        // to.
        logD("Load Image $src -> $imageView  PreRequest: ${imageView.tag}")

        // into() cancels any earlier request on this view and returns its target.
        return requestBuilder.into(imageView)

    }

    /**
     * Debug logging under TAG, used only by the universal load listeners.
     */
    private fun logD(msg: String) {
        Logger.d(TAG, msg)
    }

    /** 通常的图片加载方法  */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, from: Int): Target<Drawable>? {
        // Defaults: no listener, decode size follows the view, fade on, no strategy, and the
        // placeholder layer is not hidden.
        return universalLoadUrl(resource, imageView, placeholderId, null, false, true, null, false, from)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int,
                                  imageCacheStrategy: ImageCacheStrategy, from: Int): Target<Drawable>? {
        // Same defaults with a caller strategy, which a Bitmap or Drawable model or low-storage
        // mode can still override with NONE on disk.
        return universalLoadUrl(resource, imageView, placeholderId, null, false, true, imageCacheStrategy, false, from)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int,
                                  listener: RequestListener<Drawable>?, from: Int): Target<Drawable>? {
        // Same defaults with the caller's listener, attached before the logging-and-fade listener.
        return universalLoadUrl(resource, imageView, placeholderId, listener, false, true, null, false, from)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int,
                                  loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int): Target<Drawable>? {
        // The caller chooses original size and whether to fade. The other defaults are unchanged.
        return universalLoadUrl(resource, imageView, placeholderId, null, loadOriginalSize, withLoadAnimation, null, false, from)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int,
                                  loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int, dontTransformation: Boolean): Target<Drawable>? {
        // Same as the previous overload, plus the choice to turn off Glide's implicit
        // transformations.
        return universalLoadUrl(resource, imageView, placeholderId, null, loadOriginalSize, withLoadAnimation, null, false, from, dontTransformation)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int,
                                  loadOriginalSize: Boolean, withLoadAnimation: Boolean, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>? {
        // Adds the choice between the two FadeDrawable calls. It only matters when a fade actually
        // runs.
        return universalLoadUrl(resource, imageView, placeholderId, null, loadOriginalSize, withLoadAnimation, null, loadAnimHidePlaceHolderLayer, from)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, loadOriginalSize: Boolean, withLoadAnimation: Boolean, imageCacheStrategy: ImageCacheStrategy, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>? {
        // Full set of view options except the listener and transformation flag: strategy, original
        // size, animation and placeholder layer.
        return universalLoadUrl(resource, imageView, placeholderId, null, loadOriginalSize, withLoadAnimation, imageCacheStrategy, loadAnimHidePlaceHolderLayer, from)
    }

    /**
     * Low-priority preload of any model into a tracked target. Low-storage mode returns null at
     * once, before the activity check or any logging.
     */
    override fun universalPreload(context: Context, resource: Any?, listener: RequestListener<Drawable>?,
                                  priority: Priority?, from: Int): Target<Drawable>? {
        if (GlideOnCreateLowStorageDecider.isLowStorage) return null
        val activity = ActivityContextUtil.getActivityFromContext(context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$resource")
        }
        // Off the main thread this only logs a warning with a stack trace; the preload still goes
        // ahead.
        if (!YYTaskExecutor.isMainThread()) {
            Logger.w(TAG, "Something wrong in Asynchronous thread %s", Log.getStackTraceString(RuntimeException()))
        }

        // to parse compress url
        var src = resource
        if (src is String) {
            src = OssImageCompressureUtil.getOssQualityScaleCompressUrl(src, from)
        } else if (src is ImageResource) {
            src = OssImageCompressureUtil.parseImageResource(from, src)
        }
        // Only an empty string is rejected here. Unlike universalLoadUrl, a recycled Bitmap is not
        // checked.
        if (src is String && TextUtils.isEmpty(src)) {
            // empty string
            return null
        }
        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        // A null priority falls back to LOW. The short overload passes LOW explicitly.
        if (priority != null) {
            options.priority(priority!!)
        } else {
            options.priority(Priority.LOW)
        }
        // Disk caching and the format are fixed on this path, and the memory cache is never
        // skipped.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.format(DecodeFormat.PREFER_RGB_565)

        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(src)

        if (listener != null) {
            requestBuilder.listener(listener)
        }

        // Same kind of target as preload: SIZE_ORIGINAL on both sides and no override.
        val safetyPreloadTarget = SafetyPreloadTarget.obtain(manager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        val target = requestBuilder.into(safetyPreloadTarget)

        // 预加载池满时清除最早的请求
        synchronized(preloadArrayMap) {
            if (preloadArrayMap.size >= PRELOAD_POOL_SIZE) {
                // Same eviction as preload. removeAt(0) on a LinkedList drops the oldest entry
                // just as removeFirst does.
                val oldTarget = preloadArrayMap.removeAt(0)
                oldTarget.get()?.let { manager.clear(it) }
            }

            preloadArrayMap.addLast(WeakReference(target))
        }
        // The caller may clear the returned target. Its list entry remains until eviction or
        // cancelAllPreload.
        return target
    }


    /** 通常的图片预加载方法  */
    override fun universalPreload(context: Context, resource: Any, from: Int): Target<Drawable>? {
        // The short form preloads with no listener at LOW priority.
        return universalPreload(context, resource, null, Priority.LOW, from)
    }

    /**
     * Fetches any model with no view and does not track the result. There is no low-storage check
     * and no pool entry, and the priority is applied only when given.
     */
    override fun universalDownload(context: Context, resource: Any, listener: RequestListener<Drawable>?,
                                   priority: Priority?, from: Int): Target<Drawable>? {
        val activity = ActivityContextUtil.getActivityFromContext(context)
        if (activity != null) {
            if (!LifeCycleHelper.isValidActivity(activity)) {
                Logger.e(TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.e(TAG, "ImageView context is activity, null, rawResource=$resource")
        }

        // to parse compress url
        var src: Any? = resource
        if (src is String) {
            src = OssImageCompressureUtil.getOssQualityScaleCompressUrl(src, from)
        } else if (src is ImageResource) {
            src = OssImageCompressureUtil.parseImageResource(from, src)
        }
        // Only an empty string aborts, and it does so silently, without calling the listener.
        if (src is String && TextUtils.isEmpty(src)) {
            // empty string
            return null
        }
        val manager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val options = RequestOptions()
        if (priority != null) {
            options.priority(priority!!)
        }

        // The source is always cached on disk here and always decoded as RGB_565.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.format(DecodeFormat.PREFER_RGB_565)

        val requestBuilder = manager.asDrawable()
                .apply(options)
                .load(src)

        if (listener != null) {
            requestBuilder.listener(listener!!)
        }

        // submit() starts the fetch at once at original size and returns a FutureTarget the caller
        // can wait on or clear.
        return requestBuilder.submit()
    }

    override fun universalDownload(context: Context, resource: Any, from: Int): Target<Drawable>? {
        // The short form downloads at NORMAL priority with no listener.
        return universalDownload(context, resource, null, Priority.NORMAL, from)
    }

    override fun init() {
    }

    fun unInit() {
    }
}
