/*
 * Implements AxisPointFactory for IBillingProxyService by constructing a new gs.video
 * BillingProxyServiceImpl on every buildAxisPoint call, so no instance is reused.
 */
package mt.service.billing;

import tv.athena.core.axis.AxisPointFactory;

public final class IBillingProxyService$$AxisBinder implements AxisPointFactory<mt.service.billing.IBillingProxyService> {
    @Override
    public mt.service.billing.IBillingProxyService buildAxisPoint(java.lang.Class<mt.service.billing.IBillingProxyService> clazz ) {
        return new gs.video.proxy.billing2.BillingProxyServiceImpl();
    }
}
