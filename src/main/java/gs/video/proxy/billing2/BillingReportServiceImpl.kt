package gs.video.proxy.billing2

import gs.video.proxy.data.BillingReport
import mt.service.billing.IBillingReport
import mt.service.billing.IBillingReportService

/**
 * Holds the one BillingReport, which keeps the page's report fields (from, biid, ...) between
 * events.
 */
class BillingReportServiceImpl : IBillingReportService {
    private val billingReport = BillingReport()

    override fun getBillingReport(): IBillingReport = billingReport
}
