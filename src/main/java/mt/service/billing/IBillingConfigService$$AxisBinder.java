/*
 * Supplies the registry with IBillingConfigService: each buildAxisPoint call creates a new
 * BillingConfigServiceImpl, and the class argument goes unused.
 */
package mt.service.billing;

import tv.athena.core.axis.AxisPointFactory;

public final class IBillingConfigService$$AxisBinder implements AxisPointFactory<mt.service.billing.IBillingConfigService> {
    @Override
    public mt.service.billing.IBillingConfigService buildAxisPoint(java.lang.Class<mt.service.billing.IBillingConfigService> clazz ) {
        return new gs.video.proxy.billing2.BillingConfigServiceImpl();
    }
}
