/*
 * Lets the registry build IMaterialService as a new MaterialService on each buildAxisPoint call.
 */
package mt.service.template;

import gs.template.list.home.MaterialService;
import tv.athena.core.axis.AxisPointFactory;

public final class IMaterialService$$AxisBinder implements AxisPointFactory<IMaterialService> {
    @Override
    public IMaterialService buildAxisPoint(Class<IMaterialService> clz) {
        return new MaterialService();
    }
}
