/*
 * Opens the share screen through the router. build makes a route to "/share/sharepath" carrying
 * the ShareIntent as the parcelable "share_intent". Both public methods navigate that route from
 * the given activity, and the second also passes the intent's request code so the result returns
 * to that activity.
 */
package gs.template.share.service

import android.app.Activity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.util.share.ShareIntent
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

/**
 * see [IShareResultService]
 */
@ServiceRegister
class ShareResultServiceImpl : IShareResultService {

    override fun startShareActivity(activity: Activity, shareIntent: ShareIntent) {
        Logger.i(TAG, "startShareActivity from %s", shareIntent.from)
        build(shareIntent).navigation(activity)
    }

    override fun startStartActivityForResult(activity: Activity, shareIntent: ShareIntent) {
        Logger.i(TAG, "startShareActivity from %s for result %d", shareIntent.from, shareIntent.requestCode)
        build(shareIntent).navigation(activity, shareIntent.requestCode)
    }

    private fun build(shareIntent: ShareIntent): Postcard {
        return ARouter.getInstance().build("/share/sharepath")
            .withParcelable("share_intent", shareIntent)
    }

    companion object {
        private const val TAG = "ShareResultService"
    }
}
