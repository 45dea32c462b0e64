/*
 * Fetches a paged material list through the API type given to the base repository, against a fixed
 * host. Before each request it asks two services from Axis for a purchase flag and an active-day
 * count, and sends them with the paging, category and cursor values.
 */
package com.elbelix.template.repository

import io.reactivex.Observable
import com.yy.biu.biz.main.home.repository.databean.MaterialListScore
import mt.service.billing.IAppsFlyerService
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis

object TabClassificationRepository : BaseDataRepository<TabClassificatonApi>() {
    override fun getType(): Class<TabClassificatonApi> {
        return TabClassificatonApi::class.java
    }

    /**
     * @param page   页数
     * @param num    每页展示数
     * @param type   素材分类
     */
    fun getMaterialListV2(page: Int,
                          num: Int,
                          type: String,
                          nextCursor: String
    ): Observable<MaterialListScore> {
        // Falls back to 0 when the service or its value is null.
        var activeDays = Axis.getService(IAppsFlyerService::class.java)?.activeDays ?: 0
        var isPurchased = 0
        // Purchased users report the billing service's active days instead
        Axis.getService(IBillingProxyService::class.java)?.run {
            if (this.isPurchased) {
                isPurchased = 1
                activeDays = this.activeDays
            }
        }
        // For example, an unpurchased user with 5 active days sends isPurchase=0 and outTime=5.
        return api.getMaterialListV2("BIUGOLITE", page, num, type,
                isSelf = true, isPurchase = isPurchased, outTime = activeDays, nextPage = nextCursor)
    }

    override fun getHost(): String {
        return "http://material-server.example"
    }
}
