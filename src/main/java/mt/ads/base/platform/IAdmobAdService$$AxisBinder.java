/*
 * A factory that answers each request for IAdmobAdService with a new AdmobAdService.
 */
package mt.ads.base.platform;

import tv.athena.core.axis.AxisPointFactory;

public final class IAdmobAdService$$AxisBinder implements AxisPointFactory<mt.ads.base.platform.IAdmobAdService> {
    @Override
    public mt.ads.base.platform.IAdmobAdService buildAxisPoint(java.lang.Class<mt.ads.base.platform.IAdmobAdService> clazz ) {
        return new mt.ads.admob.AdmobAdService();
    }
}
