package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.LocalMusicListEvent;
import gs.template.list.music.event.MusicInfoStateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Routes bus messages to the fragment through a weak reference, so the binder does not keep the
 * fragment alive.
 */
public class LocalMusicFragment$$SlyBinder implements tv.athena.core.for_.if_.if__2 {
    private WeakReference<LocalMusicFragment> target;
    private tv.athena.core.for_.if_ messageDispatcher;

    LocalMusicFragment$$SlyBinder(LocalMusicFragment target, tv.athena.core.for_.if_ messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<tv.athena.core.for_.if_.do_> messages() {
        ArrayList<tv.athena.core.for_.if_.do_> msgIds = new ArrayList<>();
        // Each entry registers one event type, and handlerMessage must handle each one.
        msgIds.add(new tv.athena.core.for_.if_.do_(MusicInfoStateEvent.class, false, true, 0L));
        msgIds.add(new tv.athena.core.for_.if_.do_(LocalMusicListEvent.class, true, false, 0L));
        return msgIds;
    }

    @Override
    public void handlerMessage(Message msg) {
        LocalMusicFragment thiz = target.get();
        if (null == thiz) {
            // Once the fragment has been collected, messages are dropped.
            return;
        }
        if (msg.obj instanceof MusicInfoStateEvent) {
            thiz.refreshMuiscInfoState(((MusicInfoStateEvent)msg.obj));
        }
        // The checks are separate rather than else-if; an object matching neither type is ignored.
        if (msg.obj instanceof LocalMusicListEvent) {
            thiz.onRequestLocalMusicList(((LocalMusicListEvent)msg.obj));
        }
    }
}
