/*
 * Supplies the registry with IAppsFlyerService: buildAxisPoint returns a new AppsFlyerServiceImpl
 * on every call and does not use its class argument.
 */
package mt.service.billing;

import tv.athena.core.axis.AxisPointFactory;

public final class IAppsFlyerService$$AxisBinder implements AxisPointFactory<mt.service.billing.IAppsFlyerService> {
    @Override
    public mt.service.billing.IAppsFlyerService buildAxisPoint(java.lang.Class<mt.service.billing.IAppsFlyerService> clazz) {
        return new gs.template.common.appsflyer.AppsFlyerServiceImpl();
    }
}
