/*
 * Builds the IShareResultService for service lookup; each call returns a new
 * ShareResultServiceImpl.
 */
package gs.template.share.service;

import tv.athena.core.axis.AxisPointFactory;

public final class IShareResultService$$AxisBinder implements AxisPointFactory<IShareResultService> {
    @Override
    public IShareResultService buildAxisPoint(Class<IShareResultService> clz) {
        return new ShareResultServiceImpl();
    }
}
