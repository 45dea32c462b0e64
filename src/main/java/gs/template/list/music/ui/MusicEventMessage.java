/*
 * A SlyMessage carrying an event type, a music id and an integer code.
 */
package gs.template.list.music.ui;

import tv.athena.core.sly.SlyMessage;

public class MusicEventMessage implements SlyMessage{
    public int  eventType;
    public long musicId;
    public int  code;


}
