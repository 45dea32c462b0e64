/*
 * Supplies IAppService to the axis point factory. Each build call returns a new AppServiceImp and
 * ignores the class argument.
 */
package com.template.service.base;

import tv.athena.core.axis.AxisPointFactory;

public final class IAppService$$AxisBinder implements AxisPointFactory<com.template.service.base.IAppService> {
    @Override
    public com.template.service.base.IAppService buildAxisPoint(java.lang.Class<com.template.service.base.IAppService> clazz) {
        return new gs.template.common.AppServiceImp();
    }
}
