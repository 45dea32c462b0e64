/*
 * Delivers message-bus events to a MaterialEditActivity. messages() declares the four event
 * classes this binder accepts. handlerMessage() tests message.obj against each class in turn and
 * calls the matching activity method. The activity is held only weakly, so a message that arrives
 * after it has been collected is dropped. The tests are separate ifs rather than else-ifs, so an
 * object that is an instance of several listed classes reaches every matching handler.
 */
package gs.template.list.edit;

import android.os.Message;

import gs.template.edit.videoeditor.component.camera.EffectSelectEvent;
import gs.template.list.edit.marker.FragmentExitEvent;
import gs.template.share.events.ExitEvent;
import gs.template.share.events.FinishEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/**
 * Generate By Sly!!!
 */
public class MaterialEditActivity$$SlyBinder implements SlyBridge.IMessageHandler{

  /**
   * Weak, so being registered with the dispatcher does not keep a finished activity reachable
   * through this binder.
   */
  private WeakReference<MaterialEditActivity> target;
  private SlyBridge messageDispatcher;

  MaterialEditActivity$$SlyBinder(MaterialEditActivity target, SlyBridge messageDispatcher) {
    this.target = new WeakReference<>(target);
    this.messageDispatcher = messageDispatcher;
  }

  @Override
  public ArrayList<SlyBridge.IMessage> messages() {
    ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
    messages.add(new SlyBridge.IMessage(ExitEvent.class,true,false,0));
    messages.add(new SlyBridge.IMessage(FinishEvent.class,true,false,0));
    messages.add(new SlyBridge.IMessage(FragmentExitEvent.class,true,false,0));
    messages.add(new SlyBridge.IMessage(EffectSelectEvent.class,true,false,0));
    return messages;
  }

  @Override
  public void handlerMessage(Message message) {
    MaterialEditActivity t = target.get();
    if (t == null) return;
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
