/*
 * Builds the IMusicStoreCore implementation: each call returns a new MusicStoreCoreImpl.
 */
package gs.template.list.music.service;

import tv.athena.core.axis.AxisPointFactory;

/**
 * convention class for IMusicStoreCore
 */
public final class IMusicStoreCore$$AxisBinder implements AxisPointFactory<IMusicStoreCore> {

    @Override
    public IMusicStoreCore buildAxisPoint(Class<IMusicStoreCore> clazz) {
        return new MusicStoreCoreImpl();
    }
}
