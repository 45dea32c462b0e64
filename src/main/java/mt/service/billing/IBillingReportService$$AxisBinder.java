/*
 * Implements AxisPointFactory for IBillingReportService by constructing a new gs.video
 * BillingReportServiceImpl on every buildAxisPoint call, so no instance is reused.
 */
package mt.service.billing;

import tv.athena.core.axis.AxisPointFactory;

public final class IBillingReportService$$AxisBinder implements AxisPointFactory<mt.service.billing.IBillingReportService> {
    @Override
    public mt.service.billing.IBillingReportService buildAxisPoint(java.lang.Class<mt.service.billing.IBillingReportService> clazz ) {
        return new gs.video.proxy.billing2.BillingReportServiceImpl();
    }
}
