package gs.template.util.image

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Target of a preload: once the image is loaded (into Glide's caches) the request is cleared on
 * the main thread, so the target holds no image.
 */
class SafetyPreloadTarget private constructor(private val requestManager: RequestManager, width: Int, height: Int) :
    SimpleTarget<Drawable>(width, height) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        Handler(Looper.getMainLooper()).post { requestManager.clear(this) }
    }

    companion object {
        @JvmStatic
        fun obtain(requestManager: RequestManager, width: Int, height: Int): Target<Drawable> =
            SafetyPreloadTarget(requestManager, width, height)
    }
}
