package gs.template.common.deeplink;

/**
 * Event: the tag query value of a handled deep link, with its time (0 = now).
 */
public class TimedTag {
  public final String tag;
  public final long time;

  public TimedTag(String tag, long time) {
    this.tag = tag;
    this.time = time;
  }
}
