/*
 * Delivers bus messages of two event types to a MaterialLocalVideoEditFragment that it holds only
 * weakly. messages() lists the event classes to receive. handlerMessage() resolves the fragment,
 * drops the message if the fragment is gone, and calls the handler that matches the runtime type
 * of msg.obj.
 */
package gs.template.list.edit;

import android.os.Message;

import gs.template.edit.videoeditor.component.camera.EffectSelectEvent;
import gs.template.edit.videoeditor.event.RecordFinishEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MaterialLocalVideoEditFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Weak, so a queued message never keeps the fragment reachable; get() returns null once the
     * fragment has been collected.
     */
    private WeakReference<MaterialLocalVideoEditFragment> target;
    private SlyBridge messageDispatcher;

    MaterialLocalVideoEditFragment$$SlyBinder(MaterialLocalVideoEditFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList();
        list.add(new SlyBridge.IMessage(EffectSelectEvent.class, true, false, 0L));
        list.add(new SlyBridge.IMessage(RecordFinishEvent.class, true, false, 0L));
        return list;
    }

    @Override
    public void handlerMessage(Message msg) {
        MaterialLocalVideoEditFragment t = (MaterialLocalVideoEditFragment)this.target.get();
        if (t != null) {
            // The two type checks are independent, and an object of neither type reaches no
            // handler.
            if (msg.obj instanceof EffectSelectEvent) {
                t.onEffectSelect((EffectSelectEvent)msg.obj);
            }

            if (msg.obj instanceof RecordFinishEvent) {
                t.onRecordFinish((RecordFinishEvent)msg.obj);
            }

        }
    }
}
