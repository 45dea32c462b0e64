/*
 * Empty class implementing SlyMessage, and it adds no fields or methods.
 */
package gs.template.common.deeplink;

import tv.athena.core.sly.SlyMessage;

public class DeeplinkEventListener implements SlyMessage {
}
