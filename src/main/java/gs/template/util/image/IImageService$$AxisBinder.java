package gs.template.util.image;

import tv.athena.core.axis.AxisPointFactory;

/**
 * Axis binder of IImageService: builds its @ServiceRegister implementation, ImageService.
 */
public final class IImageService$$AxisBinder implements AxisPointFactory<IImageService> {

    @Override
    public IImageService buildAxisPoint(Class<IImageService> clazz) {
        return new ImageService();
    }
}
