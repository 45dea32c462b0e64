/*
 * Wraps a Glide RequestManager so that each load first passes through OssImageCompressureUtil,
 * using a category code set by from().
 */
package gs.template.util.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.gif.GifDrawable
import gs.template.util.share.ImageResource
import java.io.File

class RequestManagerWrapper(private val glideRequestManager: RequestManager) : IRequestManagerWrapper {
    /**
     * Stays -1 until from() is called, which sends both util methods to their general branches.
     */
    private var from = -1
    override fun asDrawable(): RequestBuilderWrapper<Drawable> {
        return RequestBuilderWrapper(glideRequestManager.asDrawable())
    }

    override fun asBitmap(): RequestBuilderWrapper<Bitmap> {
        return RequestBuilderWrapper(glideRequestManager.asBitmap())
    }

    override fun asGif(): RequestBuilderWrapper<GifDrawable> {
        return RequestBuilderWrapper(glideRequestManager.asGif())
    }

    override fun asFile(): RequestBuilderWrapper<File> {
        return RequestBuilderWrapper(glideRequestManager.asFile())
    }

    override fun load(resource: Any): RequestBuilderWrapper<Drawable> {
        // Strings go through the config-based quality path and ImageResource values become URL
        // strings sized to the screen; any other type reaches Glide untouched.
        val newResource = if (resource is String) {
            OssImageCompressureUtil.getOssQualityScaleCompressUrl(resource, from)
        } else if (resource is ImageResource) {
            OssImageCompressureUtil.parseImageResource(from, resource)
        } else resource
        return RequestBuilderWrapper(glideRequestManager.load(newResource), from)
    }

    override fun from(from: Int): IRequestManagerWrapper {
        // Mutates this wrapper and returns it, so the code also applies to every later load on the
        // same instance.
        this.from = from
        return this
    }


}
