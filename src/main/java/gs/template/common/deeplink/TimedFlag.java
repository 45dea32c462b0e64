package gs.template.common.deeplink;

/**
 * Event: a link (an app link or the share scheme) reached the running app; flag tells whether it was
 * handled already.
 */
public class TimedFlag {
  public final String link;
  public final boolean flag;

  public TimedFlag(String link, boolean flag) {
    this.link = link;
    this.flag = flag;
  }
}
