/*
 * Routes Sly bus messages to a MusicStoreInfoNewAdapter. messages() declares the three event types
 * it wants, and handlerMessage checks the type of each message payload and calls the matching
 * adapter method. The adapter is held through a weak reference, so this binding does not keep it
 * alive, and messages that arrive after it has been collected are dropped.
 */
package gs.template.list.music.ui;

import android.os.Message;

import gs.template.list.music.event.DownloadStateEvent;
import gs.template.list.music.event.MusicPrepareEvent;
import tv.athena.core.sly.SlyBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicStoreInfoNewAdapter$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<MusicStoreInfoNewAdapter> target;
    private SlyBridge messageDispatcher;

    MusicStoreInfoNewAdapter$$SlyBinder(MusicStoreInfoNewAdapter indiatorView, SlyBridge messageDispatcher) {
        this.target = new WeakReference(indiatorView);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // Each IMessage pairs an event class with the same flags. handlerMessage needs a branch
        // for every class registered here, or that event is received and ignored.
        ArrayList iMessages = new ArrayList();
        iMessages.add(new SlyBridge.IMessage(MusicPrepareEvent.class, true, false, 0L));
        iMessages.add(new SlyBridge.IMessage(DownloadStateEvent.class, true, false, 0L));
        iMessages.add(new SlyBridge.IMessage(MusicEventMessage.class, true, false, 0L));
        return iMessages;
    }

    @Override
    public void handlerMessage(Message message) {
        MusicStoreInfoNewAdapter indiatorView = (MusicStoreInfoNewAdapter) this.target.get();
        if (indiatorView == null) {
            return;
        }
        if (message.obj instanceof MusicPrepareEvent) {
            indiatorView.onMusicPrepareState((MusicPrepareEvent) message.obj);
        }
        if (message.obj instanceof DownloadStateEvent) {
            indiatorView.refreshMusicDownloadState((DownloadStateEvent) message.obj);
        }
        if (message.obj instanceof MusicEventMessage) {
            indiatorView.onMusicFavoriteEvent((MusicEventMessage) message.obj);
        }
    }
}
