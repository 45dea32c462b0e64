/*
 * Supplies the registry with IDeeplinkService: buildAxisPoint returns a new DeeplinkServiceImpl on
 * each call and does not use its class argument.
 */
package mt.service.appsflyer;

import tv.athena.core.axis.AxisPointFactory;

public final class IDeeplinkService$$AxisBinder implements AxisPointFactory<mt.service.appsflyer.IDeeplinkService> {
    @Override
    public mt.service.appsflyer.IDeeplinkService buildAxisPoint(java.lang.Class<mt.service.appsflyer.IDeeplinkService> clazz) {
        return new gs.template.common.deeplink.DeeplinkServiceImpl();
    }
}
