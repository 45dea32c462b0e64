/*
 * Implements ARouter's ISyringe for ShareActivity: inject casts the target and sets shareIntent
 * from the launching Intent's "share_intent" parcelable extra, which onCreate needs before
 * building views.
 */
package gs.template.share

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

import gs.template.util.share.ShareIntent

class `ShareActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        (`object` as ShareActivity)

        `object`.shareIntent =
            `object`.intent.getParcelableExtra<ShareIntent>("share_intent")
    }
}
