/*
 * Singleton holding deferred-deeplink state. handleIntent reads the deferred URI and its source
 * when a launch intent carries no deeplink. Plain setters also record a main-activity-created
 * flag, a pending URI, a deferred flag and a timestamp, and none of these setters writes
 * deferredUri.
 */
package gs.template.common.deeplink;

import android.net.Uri;

public class DeferredDeeplinkState {

  private static DeferredDeeplinkState instance;

  /**
   * 延时处理
   */
  private Uri deferredUri;
  /**
   * 是否处于延时处理状态
   */
  private boolean deferredFlag;
  /**
   * 延时的时间戳
   */
  private long deferredTimestamp;
  /**
   * 主Activity启动标记
   */
  private boolean mainActivityCreated;

  private Uri pendingUri;

  /**
   * Source of the deferred link, passed on to reportDeeplinkOpen. A value of 0 is not reported,
   * and 2 adds the Google ad id.
   */
  private int deferredFrom;

  public static DeferredDeeplinkState getInstance() {
    if (instance == null) {
      instance = new DeferredDeeplinkState();
    }
    return instance;
  }

  public boolean isMainActivityCreated() {
    return mainActivityCreated;
  }

  public void setIsMainActivityCreated(boolean isCreated) {
    this.mainActivityCreated = isCreated;
  }

  public int getDeferredFrom() {
    return deferredFrom;
  }

  public void setDeferredFrom(int deferredFrom) {
    this.deferredFrom = deferredFrom;
  }

  /**
   * 记录已延迟处理的uri
   */
  public Uri getDeferredUri() {
    return deferredUri;
  }

  public void setPendingUri(Uri pendingUri) {
    this.pendingUri = pendingUri;
  }

  public void setDeferredFlag(boolean deferredFlag) {
    this.deferredFlag = deferredFlag;
  }

  public void setDeferredTimestamp(long timestamp) {
    this.deferredTimestamp = timestamp;
  }
}
