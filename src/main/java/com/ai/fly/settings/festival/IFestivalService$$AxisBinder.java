/*
 * Axis factory for IFestivalService: every buildAxisPoint call returns a new FestivalServiceImpl
 * and ignores the class it is passed.
 */
package com.ai.fly.settings.festival;

import tv.athena.core.axis.AxisPointFactory;

public final class IFestivalService$$AxisBinder implements AxisPointFactory<com.ai.fly.settings.festival.IFestivalService> {
    @Override
    public com.ai.fly.settings.festival.IFestivalService buildAxisPoint(java.lang.Class<com.ai.fly.settings.festival.IFestivalService> clazz) {
        return new gs.template.common.festival.FestivalServiceImpl();
    }
}
