/*
 * Routes event-bus messages to the matching handler methods of a MusicFeaturedFragment. The bus
 * first reads `messages()` to learn the seven event classes this binder accepts, then passes each
 * delivered `Message` to `handlerMessage`. That method dispatches on the runtime type of
 * `message.obj`. The fragment is held only weakly, so a fragment that has been garbage-collected
 * stops receiving events without needing to unregister.
 */
package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.event.MusicPlayStateEvent;
import gs.template.list.music.event.DownloadStateEvent;
import gs.template.list.music.event.MusicStoreInfoErrorEvent;
import gs.template.list.music.event.MusicStoreInfoResponse;
import gs.template.list.music.event.MusicStoreNavResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicFeaturedFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Weak so that the binder, which the bus keeps, does not keep the fragment alive.
     */
    private WeakReference<MusicFeaturedFragment> target;
    private SlyBridge messageDispatcher;

    MusicFeaturedFragment$$SlyBinder(MusicFeaturedFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        // One registration per event class the fragment handles; the `MusicInfoStateEvent` entry
        // passes `false, true` where the other six pass `true, false`.
        list.add(new SlyBridge.IMessage(MusicStoreNavResponse.class, true , false, 0));list.add(new SlyBridge.IMessage(MusicStoreInfoErrorEvent.class, true , false, 0));list.add(new SlyBridge.IMessage(DownloadStateEvent.class, true , false, 0));list.add(new SlyBridge.IMessage(MusicStoreInfoResponse.class, true , false, 0));list.add(new SlyBridge.IMessage(MusicPlayStateEvent.class, true , false, 0));list.add(new SlyBridge.IMessage(MusicInfoStateEvent.class, false , true, 0));list.add(new SlyBridge.IMessage(MusicCollectEvent.class, true , false, 0));
        return list;
    }

    @Override
    public void handlerMessage(Message message) {
        // A null here means the fragment was collected, and the message is dropped.
        MusicFeaturedFragment container = this.target.get();
        if (container == null) {
            return;
        }
        // These are separate `if` checks rather than `else if`, so an object matching several
        // types would reach each matching handler. A null `obj` matches none and is ignored.
        if(message.obj instanceof MusicStoreNavResponse) {
            container.onRequestMusicStoreNavInfo((gs.template.list.music.event.MusicStoreNavResponse)message.obj);
        }
        if(message.obj instanceof MusicStoreInfoErrorEvent) {
            container.onMusicStoreInfoDataError((gs.template.list.music.event.MusicStoreInfoErrorEvent)message.obj);
        }
        if(message.obj instanceof DownloadStateEvent) {
            container.refreshMusicDownloadState((gs.template.list.music.event.DownloadStateEvent)message.obj);
        }
        if(message.obj instanceof MusicStoreInfoResponse) {
            container.onRequestMusicStoreInfoData((gs.template.list.music.event.MusicStoreInfoResponse)message.obj);
        }
        if(message.obj instanceof MusicPlayStateEvent) {
            container.resetMusicPlayState((gs.template.list.music.event.MusicPlayStateEvent)message.obj);
        }
        if(message.obj instanceof MusicInfoStateEvent) {
            container.refreshMusicInfoState((gs.template.list.music.event.MusicInfoStateEvent)message.obj);
        }
        if(message.obj instanceof MusicCollectEvent) {
            container.onMusicCollectionEvent((gs.template.list.music.ui.MusicCollectEvent)message.obj);
        }
    }
}
