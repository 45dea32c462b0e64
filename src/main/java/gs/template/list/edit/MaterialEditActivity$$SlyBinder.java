package gs.template.list.edit;

import android.os.Message;

import gs.template.edit.videoeditor.component.camera.EffectSelectEvent;
import gs.template.list.edit.marker.FragmentExitEvent;
import gs.template.share.events.ExitEvent;
import gs.template.share.events.FinishEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.if_;

/**
 * Generate By Sly!!!
 */
public class MaterialEditActivity$$SlyBinder implements if_.if__2{

  /**
   * Held weakly so the binder does not keep a finished activity alive; messages that arrive after
   * it is collected are dropped.
   */
  private WeakReference<MaterialEditActivity> target;
  private if_ messageDispatcher;

  MaterialEditActivity$$SlyBinder(MaterialEditActivity target, if_ messageDispatcher) {
    this.target = new WeakReference<>(target);
    this.messageDispatcher = messageDispatcher;
  }

  @Override
  public ArrayList<if_.do_> messages() {
    // Declares the four event types this activity receives; each must match a handler below.
    ArrayList<if_.do_> messages = new ArrayList<>();
    messages.add(new if_.do_(ExitEvent.class,true,false,0));
    messages.add(new if_.do_(FinishEvent.class,true,false,0));
    messages.add(new if_.do_(FragmentExitEvent.class,true,false,0));
    messages.add(new if_.do_(EffectSelectEvent.class,true,false,0));
    return messages;
  }

  @Override
  public void handlerMessage(Message message) {
    MaterialEditActivity t = target.get();
    if (t == null) return;
    // The checks run independently, so an object matching several types reaches every matching
    // handler.
    if (message.obj instanceof ExitEvent) {
      t.onActivityFinish((ExitEvent)message.obj);
    }
    if (message.obj instanceof FinishEvent) {
      t.serverShareBack((FinishEvent)message.obj);
    }
    if (message.obj instanceof FragmentExitEvent) {
      t.onFragmentExitEvent((FragmentExitEvent)message.obj);
    }
    if (message.obj instanceof EffectSelectEvent) {
      t.onEffectSelect((EffectSelectEvent)message.obj);
    }

  }

}
