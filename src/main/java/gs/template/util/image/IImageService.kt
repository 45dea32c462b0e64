/*
 * Declares the image calls of the app as groups of overloads: load, loadUrl, loadWebp and loadGif
 * draw into an ImageView, download, downloadBitmap and preload work from a Context and a url, and
 * the universal forms take the source as Any. The one implementation, ImageService, is built by
 * IImageService$$AxisBinder when Axis is asked for this interface. Within a group the shorter
 * overloads leave options out and the widest form lists all of them. The view-drawing calls accept
 * a null url, while download, downloadBitmap and preload require a non-null one.
 */
package gs.template.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads, preloads and downloads images (implemented with Glide by ImageService; get it with
 * Axis.getService(IImageService::class.java)). from tells the calling place, which picks the
 * image quality (OssImageCompressureUtil). Each call returns Glide's target, or null when the
 * request was not started.
 */
interface IImageService {

    /**
     * The widest url form; the next overload has the same list with an Int resource id in second
     * place, so Kotlin chooses between them by that argument's type, and a null second argument
     * resolves here because only this form takes String?. Elsewhere, overloads differ only in
     * where from stands: loadUrl(url, view, id, Boolean, from) takes withLoadAnimation and
     * loadUrl(url, view, id, from, Boolean) takes loadOriginalSize, so swapping the last two
     * arguments runs a different method with a different meaning.
     */
    fun load(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withAnimate: Boolean, centerCrop: Boolean, withCache: Boolean, transformation: BitmapTransformation?, mDecodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int): Target<Drawable>?

    fun load(context: Context, @DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderId: Int, withAnimate: Boolean, centerCrop: Boolean, withCache: Boolean, transformation: BitmapTransformation?, mDecodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, transformation: BitmapTransformation?, mDecodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int): Target<Drawable>?

    fun download(context: Context, url: String, widthPixel: Int, heightPixel: Int, withAnimate: Boolean, centerCrop: Boolean, skipMemoryCache: Boolean, skipDiskCache: Boolean, transformation: BitmapTransformation?, mDecodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, widthPixel: Int, heightPixel: Int, withAnimate: Boolean, centerCrop: Boolean, skipMemoryCache: Boolean, skipDiskCache: Boolean, transformation: BitmapTransformation?, mDecodeFormat: DecodeFormat?, listener: RequestListener<Bitmap>?, from: Int): Target<Bitmap>?

    fun preload(context: Context, url: String, widthPixel: Int, heightPixel: Int, withAnimate: Boolean, centerCrop: Boolean, skipMemoryCache: Boolean, forceDiskCache: Boolean, transformation: BitmapTransformation?, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withLoadAnimation: Boolean, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int, loadOriginalSize: Boolean): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, transformation: BitmapTransformation?, from: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderImageId: Int, centerCrop: Boolean, withCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadWebp(url: String?, imageView: ImageView, from: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, from: Int): Target<Drawable>?

    fun loadWebp(url: String?, imageView: ImageView, placeholderId: Int, from: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, format: DecodeFormat?, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, from: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, from: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withCache: Boolean, from: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderId: Int, withCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun download(context: Context, url: String, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun download(context: Context, url: String, widthPixel: Int, heightPixel: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?, from: Int): Target<Bitmap>?

    fun downloadBitmap(context: Context, url: String, widthPixel: Int, heightPixel: Int, listener: RequestListener<Bitmap>?, from: Int): Target<Bitmap>?

    fun preload(context: Context, url: String, forceDiskCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun preload(context: Context, url: String, widthPixel: Int, heightPixel: Int, forceDiskCache: Boolean, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun cancelAllPreload(context: Context)

    /**
     * resource is typed Any, so the compiler checks nothing about what is passed; only
     * universalPreload also accepts null. This form and the next differ only by the trailing
     * dontTransformation flag, and strategy is nullable here but non-null in the shorter forms
     * that take it. The shorter universalLoadUrl overloads are likewise told apart by the order of
     * their Boolean and Int arguments: (…, loadOriginalSize, withLoadAnimation, from,
     * dontTransformation) and (…, loadOriginalSize, withLoadAnimation,
     * loadAnimHidePlaceHolderLayer, from) take the same number of values.
     */
    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean, strategy: ImageCacheStrategy?, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderId: Int, listener: RequestListener<Drawable>?, loadOriginalSize: Boolean, withLoadAnimation: Boolean, strategy: ImageCacheStrategy?, loadAnimHidePlaceHolderLayer: Boolean, from: Int, dontTransformation: Boolean): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, imageCacheStrategy: ImageCacheStrategy, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, listener: RequestListener<Drawable>?, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, loadOriginalSize: Boolean, withLoadAnimation: Boolean, from: Int, dontTransformation: Boolean): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, loadOriginalSize: Boolean, withLoadAnimation: Boolean, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderId: Int, loadOriginalSize: Boolean, withLoadAnimation: Boolean, imageCacheStrategy: ImageCacheStrategy, loadAnimHidePlaceHolderLayer: Boolean, from: Int): Target<Drawable>?

    fun universalPreload(context: Context, resource: Any?, listener: RequestListener<Drawable>?, priority: Priority?, from: Int): Target<Drawable>?

    fun universalPreload(context: Context, resource: Any, from: Int): Target<Drawable>?

    fun universalDownload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, from: Int): Target<Drawable>?

    fun universalDownload(context: Context, resource: Any, from: Int): Target<Drawable>?
}
