/*
 * Routes messages from the SlyBridge dispatcher to a LocalMusicFragment. messages() declares the
 * two event classes this handler takes, and handlerMessage() checks the type of msg.obj and calls
 * the matching fragment method. The fragment is held through a WeakReference, so the binder does
 * not keep it alive, and messages that arrive after it is collected are dropped.
 */
package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.LocalMusicListEvent;
import gs.template.list.music.event.MusicInfoStateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class LocalMusicFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<LocalMusicFragment> target;
    private SlyBridge messageDispatcher;

    LocalMusicFragment$$SlyBinder(LocalMusicFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> msgIds = new ArrayList<>();
        // The boolean and long arguments go to SlyBridge.IMessage as given; the two entries differ
        // only in their boolean pair.
        msgIds.add(new SlyBridge.IMessage(MusicInfoStateEvent.class, false, true, 0L));
        msgIds.add(new SlyBridge.IMessage(LocalMusicListEvent.class, true, false, 0L));
        return msgIds;
    }

    @Override
    public void handlerMessage(Message msg) {
        // get() returns null once the fragment has been garbage-collected, and the message is then
        // ignored.
        LocalMusicFragment thiz = target.get();
        if (null == thiz) {
            return;
        }
        // The two instanceof checks are independent, so an object matching both types would reach
        // both methods.
        if (msg.obj instanceof MusicInfoStateEvent) {
            thiz.refreshMuiscInfoState(((MusicInfoStateEvent)msg.obj));
        }
        if (msg.obj instanceof LocalMusicListEvent) {
            thiz.onRequestLocalMusicList(((LocalMusicListEvent)msg.obj));
        }
    }
}
