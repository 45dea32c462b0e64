/*
 * Lists the subscription modes as fixed sets of UI flags plus a make-button status, and maps a
 * backend mode number to one of them based on whether the user has purchased. Each of the five
 * backend modes has an UNPAY_ and a PAY_ variant, and fromOrdinal asks the billing service, looked
 * up through Axis, which of the two to return.
 */
package gs.template.edit.videoeditor.pojo

import mt.service.billing.IBillingProxyService

/**
 *@description  订阅模式
 */

enum class SubscriptionModel(
    val showInProItem: Boolean,
    val showIntroDialog: Boolean,
    val showIntroAd: Boolean,
    val showIntroSub: Boolean,
    val showProInEdit: Boolean,
    val showIntroInMake: Boolean,
    val buttonStatus: MakeButtonStatus
) {
    /**
     * 未付费后台免费无弹窗
     * 进入编辑有Pro v
     */
    UNPAY_FREE_WITHOUT_GUIDE(false, false, false, false, true, false, MakeButtonStatus.FREE),

    /**
     * 未付费后台免费弹窗
     * 进入编辑有Pro v
     */
    UNPAY_FREE_WITH_GUIDE(false, true, false, false, true, false, MakeButtonStatus.FREE),

    /**
     * 未付费后台广告引导广告底
     * 有Pro item v
     * 进入编辑有Pro v
     * 进入制作有引导广告底
     */
    UNPAY_WATACH_AD_MAKE(true, true, true, true, true, true, MakeButtonStatus.PAY_ONLY),

    /**
     * 未付费后台广告无引导广告底
     * 有Pro item v
     * 进入编辑有Pro v
     * 进入制作无引导广告底
     */
    UNPAY_WATACH_AD_UNMAKE(true, true, true, true, true, false, MakeButtonStatus.PAY_OR_AD),

    /**
     * 未付费后台收费
     * 有Pro item v
     * 进入编辑有Pro v
     * 进入制作有引导广告底
     */
    UNPAY_PAY_ONLY(true, true, false, true, true, true, MakeButtonStatus.PAY_ONLY),

    /**
     * 已付款
     * 后台免费无弹窗
     * 编辑页没有Pro
     * 制作页没有广告
     */
    PAY_FREE_WITHOUT_GUIDE(false, false, false, false, false, false, MakeButtonStatus.FREE),

    /**
     * 已付款
     * 后台免费弹窗
     * 编辑页没有Pro
     * 制作页没有广告
     */
    PAY_FREE_WITH_GUIDE(false, true, false, false, false, false, MakeButtonStatus.FREE),

    /**
     * 已付款
     * 后台广告有弹窗
     * 编辑页没有Pro
     * 制作页没有广告
     */
    PAY_WATACH_AD_MAKE(false, true, false, false, false, false, MakeButtonStatus.FREE),

    /**
     * 已付款
     * 后台广告有弹窗
     * 编辑页没有Pro
     * 制作页没有广告
     */
    PAY_WATACH_AD_UNMAKE(false, true, false, false, false, false, MakeButtonStatus.FREE),

    /**
     * 已付款
     * 后台收费有弹窗
     * 编辑页没有Pro
     * 制作页没有广告
     */
    PAY_PAY_ONLY(false, true, false, false, false, false, MakeButtonStatus.FREE);

    companion object {
        /**
         * The ordinal argument is a backend mode number from 0 to 4, not this enum's own ordinal.
         * For example, 2 gives PAY_WATACH_AD_MAKE when purchased and UNPAY_WATACH_AD_MAKE
         * otherwise.
         */
        fun fromOrdinal(ordinal:Int): SubscriptionModel {
            val billService = tv.athena.core.axis.Axis.getService(IBillingProxyService::class.java)
            val lsbridge = tv.athena.core.axis.Axis.getService(IBillingProxyService::class.java)
            // When neither lookup yields a service, the result falls back to the unpaid free mode
            // without a dialog, and ordinal is ignored.
            if(billService == null && lsbridge == null){
                return UNPAY_FREE_WITHOUT_GUIDE
            }
            // With only billService present, ordinal is also ignored, and purchase status alone
            // picks between the two free-without-guide modes.
            if(lsbridge == null){
                return billService?.run { if(billService.isPurchased())PAY_FREE_WITHOUT_GUIDE else UNPAY_FREE_WITHOUT_GUIDE}?:UNPAY_FREE_WITHOUT_GUIDE
            }
            if(billService == null){
                return UNPAY_FREE_WITHOUT_GUIDE
            }
            // billService is non-null by this point, so isPurchased holds its purchase answer for
            // each branch below.
            val isPurchased = billService?.isPurchased()
                return when (ordinal) {
                    0 -> {
                        if(isPurchased!!) PAY_FREE_WITHOUT_GUIDE else UNPAY_FREE_WITHOUT_GUIDE
                    }
                    1 -> {
                        if(isPurchased!!) PAY_FREE_WITH_GUIDE else UNPAY_FREE_WITH_GUIDE
                    }
                    2 -> {
                        if(isPurchased!!) PAY_WATACH_AD_MAKE else UNPAY_WATACH_AD_MAKE
                    }
                    3 -> {
                        if(isPurchased!!) PAY_WATACH_AD_UNMAKE else UNPAY_WATACH_AD_UNMAKE
                    }
                    4 -> {
                        if(isPurchased!!) PAY_PAY_ONLY else UNPAY_PAY_ONLY
                    }
                    else -> {
                        UNPAY_FREE_WITHOUT_GUIDE
                    }
                }
        }
    }
}
