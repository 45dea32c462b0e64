package gs.template.list.music.data;

/**
 * The music store's client side: the states a track shows in the lists. The store core answers its
 * clients through the IMusicStoreClient_* events (package event).
 */
public interface IMusicStoreClient {

    enum PlayState {
        NORMAL, PLAY, STOP
    }

    enum DownLoadState {
        NORMAL, DOWNLOADING, FINISH, ERROR
    }
}
