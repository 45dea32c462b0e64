/*
 * Binds the bus messages for MusicFeaturedAdapter: it lists the three event classes the adapter
 * receives and routes each delivered Message to the matching handler by the runtime type of its
 * payload. The adapter is held only weakly, so a delivery that arrives after the adapter is
 * collected is dropped.
 */
package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.DownloadStateEvent;
import gs.template.list.music.event.MusicPrepareEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicFeaturedAdapter$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Weak so that the registration does not keep the adapter, and with it its Activity context,
     * alive.
     */
    private WeakReference<MusicFeaturedAdapter> target;
    private SlyBridge messageDispatcher;

    MusicFeaturedAdapter$$SlyBinder(MusicFeaturedAdapter target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // A new list is built on each call; each entry pairs an event class with the same fixed
        // options.
        ArrayList<SlyBridge.IMessage> sets = new ArrayList<>();
        sets.add(new SlyBridge.IMessage(MusicPrepareEvent.class, true, false, 0));
		sets.add(new SlyBridge.IMessage(MusicEventMessage.class, true, false, 0));
		sets.add(new SlyBridge.IMessage(DownloadStateEvent.class, true, false, 0));

        return sets;
    }

    @Override
    public void handlerMessage(Message message) {
        MusicFeaturedAdapter targetObject = target.get();
        // The adapter has already been collected, so the message is dropped without any handler
        // running.
        if (null == targetObject) return;
        // The three checks are independent rather than else-if, so a payload matching more than
        // one type would reach each of those handlers.
        if (message.obj instanceof MusicPrepareEvent) {
            targetObject.onMusicPrepareState((MusicPrepareEvent) message.obj);
        }
        if (message.obj instanceof MusicEventMessage) {
            targetObject.onMusicFavoriteEvent((MusicEventMessage) message.obj);
        }
        if (message.obj instanceof DownloadStateEvent) {
            targetObject.refreshMusicDownloadState((DownloadStateEvent) message.obj);
        }
    }

}
