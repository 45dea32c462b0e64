package mt.ads.base.platform

import android.content.Context

/**
 * The AdMob ad platform: set up the SDK and its ad types, and read the advertising id.
 */
interface IAdmobAdService {
    fun init(contxt: Context)

    fun adid(contxt: Context): String?

    fun limitAdTrack(contxt: Context): Boolean?
}
