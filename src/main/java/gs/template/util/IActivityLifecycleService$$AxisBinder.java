/*
 * Serves as the AxisPointFactory for IActivityLifecycleService, returning a new
 * ActivityLifecycleImpl on every buildAxisPoint call, whatever clazz is passed.
 */
package gs.template.util;

import gs.template.list.home.ActivityLifecycleImpl;
import tv.athena.core.axis.AxisPointFactory;

/**
 * Axis binder of IActivityLifecycleService: builds its @ServiceRegister implementation.
 */
public class IActivityLifecycleService$$AxisBinder implements AxisPointFactory<IActivityLifecycleService> {

    @Override
    public IActivityLifecycleService buildAxisPoint(Class<IActivityLifecycleService> clazz) {
        return new ActivityLifecycleImpl();
    }
}
