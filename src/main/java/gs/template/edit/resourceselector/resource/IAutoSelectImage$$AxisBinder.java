/*
 * Provides IAutoSelectImage: every buildAxisPoint call returns a new AutoSelectImageImpl, and clz
 * is ignored.
 */
package gs.template.edit.resourceselector.resource;

import tv.athena.core.axis.AxisPointFactory;

public final class IAutoSelectImage$$AxisBinder implements AxisPointFactory<IAutoSelectImage> {
    @Override
    public IAutoSelectImage buildAxisPoint(Class<IAutoSelectImage> clz) {
        return new AutoSelectImageImpl();
    }
}
