/*
 * Supplies the registry with IADService: buildAxisPoint ignores its class argument and returns a
 * new ADServiceImpl.
 */
package mt.service.ad;

import tv.athena.core.axis.AxisPointFactory;

public final class IADService$$AxisBinder implements AxisPointFactory<mt.service.ad.IADService> {
    @Override
    public mt.service.ad.IADService buildAxisPoint(java.lang.Class<mt.service.ad.IADService> clazz ) {
        return new mt.ads.base.ADServiceImpl();
    }
}
