/*
 * Routes Sly bus messages to a MusicStoreTypeFragment. messages() declares the five event classes
 * this handler accepts, and handlerMessage() tests message.obj against each class in turn and
 * calls the matching fragment method. The fragment is held only through a weak reference, so
 * delivery quietly stops once it has been garbage-collected.
 */
package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.event.MusicPlayStateEvent;
import gs.template.list.music.event.MusicStoreInfoErrorEvent;
import gs.template.list.music.event.MusicStoreInfoResponse;
import tv.athena.core.sly.SlyBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 这个类是通过 Sly 注解自动生成的,与类同名,但是在尾部拼上 $$SlyBinder.
 * 用于将该类中 Sly 注解的函数引脚化,方便查询和调用.
 */
public class MusicStoreTypeFragment$$SlyBinder implements SlyBridge.IMessageHandler {

    private SlyBridge messageDispatcher;
    /**
     * Weak so that the binder never keeps the fragment alive; handlerMessage relies on get()
     * returning null after collection.
     */
    private WeakReference<MusicStoreTypeFragment> target;

    MusicStoreTypeFragment$$SlyBinder(MusicStoreTypeFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // A new list is built on each call; the MusicInfoStateEvent entry uses a different pair of
        // boolean flags from the other four.
        ArrayList<SlyBridge.IMessage> data = new ArrayList<>();
        data.add(new SlyBridge.IMessage(MusicCollectEvent.class, true, false, 0L));
        data.add(new SlyBridge.IMessage(MusicInfoStateEvent.class, false, true, 0L));
        data.add(new SlyBridge.IMessage(MusicStoreInfoResponse.class, true, false, 0L));
        data.add(new SlyBridge.IMessage(MusicStoreInfoErrorEvent.class, true, false, 0L));
        data.add(new SlyBridge.IMessage(MusicPlayStateEvent.class, true, false, 0L));
        return data;
    }

    @Override
    public void handlerMessage(Message message) {
        // When the fragment is gone the message is dropped without any callback.
        MusicStoreTypeFragment t = target.get();
        if (t == null) {
            return;
        }
        // These are separate ifs, not else-if, so an object matching more than one listed class
        // would reach every matching method in this order.
        if (message.obj instanceof MusicCollectEvent) {
             t.onMusicCollectionEvent((MusicCollectEvent)message.obj);
        }
        if (message.obj instanceof MusicInfoStateEvent) {
             t.refreshMuiscInfoState((MusicInfoStateEvent)message.obj);
        }
        if (message.obj instanceof MusicStoreInfoResponse) {
             t.onRequestMusicStoreInfoData((MusicStoreInfoResponse)message.obj);
        }
        if (message.obj instanceof MusicStoreInfoErrorEvent) {
             t.onMusicStoreInfoDataError((MusicStoreInfoErrorEvent)message.obj);
        }
        if (message.obj instanceof MusicPlayStateEvent) {
             t.resetMusicPlayState((MusicPlayStateEvent)message.obj);
        }
    }
}
