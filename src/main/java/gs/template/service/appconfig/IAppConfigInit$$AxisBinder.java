/*
 * A factory for IAppConfigInit. Each buildAxisPoint call ignores its class argument and returns a
 * new AppConfigInitImpl.
 */
package gs.template.service.appconfig;

import gs.template.common.launch.AppConfigInitImpl;

import tv.athena.core.axis.AxisPointFactory;

/**
 * convention class for IAppConfigInit
 */
public final class IAppConfigInit$$AxisBinder implements AxisPointFactory<gs.template.service.appconfig.IAppConfigInit> {

    @Override
    public gs.template.service.appconfig.IAppConfigInit buildAxisPoint(Class<gs.template.service.appconfig.IAppConfigInit> clazz) {
        return new AppConfigInitImpl();
    }
}
