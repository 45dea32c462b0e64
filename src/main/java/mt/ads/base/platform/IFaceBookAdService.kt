package mt.ads.base.platform

import android.content.Context

/**
 * An ad platform that AdManager sets up at start when its service is registered.
 */
interface IFaceBookAdService {
    fun init(context: Context)
}
