/*
 * Lets the registry build IMusicStoreService: buildAxisPoint returns a new MusicStoreServiceImpl
 * on each call, whatever class it is passed.
 */
package mt.service.musicstore;

import gs.template.list.music.MusicStoreServiceImpl;

import tv.athena.core.axis.AxisPointFactory;

/**
 * convention class for IMusicStoreService
 */
public final class IMusicStoreService$$AxisBinder implements AxisPointFactory<IMusicStoreService> {

    @Override
    public IMusicStoreService buildAxisPoint(Class<IMusicStoreService> clazz) {
        return new MusicStoreServiceImpl();
    }
}
