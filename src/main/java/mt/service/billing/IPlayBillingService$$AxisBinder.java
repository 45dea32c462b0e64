/*
 * Implements AxisPointFactory for IPlayBillingService by constructing a new gs.video
 * PlayBillingServiceImpl on every buildAxisPoint call, so no instance is reused.
 */
package mt.service.billing;

import tv.athena.core.axis.AxisPointFactory;

public final class IPlayBillingService$$AxisBinder implements AxisPointFactory<mt.service.billing.IPlayBillingService> {
    @Override
    public mt.service.billing.IPlayBillingService buildAxisPoint(java.lang.Class<mt.service.billing.IPlayBillingService> clazz ) {
        return new gs.video.playbilling.service.PlayBillingServiceImpl();
    }
}
