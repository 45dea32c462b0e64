/*
 * Connects the Sly message bus to DeeplinkServiceImpl. messages() declares a single subscription,
 * to HandleDeepLinkLaunchEvent. handlerMessage passes each message whose object is that event to
 * the target's onHandleDeepLinkLaunchEvent and ignores any other object. The target is held
 * strongly.
 */
package gs.template.common.deeplink;

import android.os.Message;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class DeeplinkServiceImpl$$SlyBinder implements SlyBridge.IMessageHandler {
  private final DeeplinkServiceImpl target;

  public DeeplinkServiceImpl$$SlyBinder(DeeplinkServiceImpl target, SlyBridge bridge) {
    this.target = target;
  }

  @Override
  public ArrayList<SlyBridge.IMessage> messages() {
    ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
    messages.add(new SlyBridge.IMessage(HandleDeepLinkLaunchEvent.class, true, false, 0L));
    return messages;
  }

  @Override
  public void handlerMessage(Message message) {
    if (message.obj instanceof HandleDeepLinkLaunchEvent) {
      target.onHandleDeepLinkLaunchEvent((HandleDeepLinkLaunchEvent) message.obj);
    }
  }
}
