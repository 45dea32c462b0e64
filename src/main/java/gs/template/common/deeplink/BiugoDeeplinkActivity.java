/*
 * Takes a launch intent that carries a data URI, sends the URI through a short RxJava chain that
 * may replace the intent's data, then routes the link and finishes itself. If the lifecycle
 * service reports another MainActivity in this task, app links and deeplinks are posted as Sly
 * messages. Otherwise MainActivity is started with the incoming intent passed to
 * AppUtils.appendData. When the intent has no data, nothing is scheduled from here.
 */
package gs.template.common.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import gs.template.common.MainActivity;
import gs.template.util.AppUtils;
import gs.template.util.ClipboardManagerUtil;
import gs.template.util.IActivityLifecycleService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.AppGlobals;

/**
 * 短链跳转到deeplink
 */
public class BiugoDeeplinkActivity extends FragmentActivity {
  public static String TAG = "BiugoDeeplinkActivityShortLink";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    if (intent != null && intent.getData() != null) {
      Logger.i(TAG, "onCreate========begin to change");
      // The URI is emitted on the io scheduler and received on the main thread. observeOn comes
      // before doFinally, so onDeeplinkAccess runs after the subscriber has had the URI, whether
      // the stream completes, errors or is disposed by the 1500 ms timeout.
      Observable.just(intent.getData())
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doFinally(this::onDeeplinkAccess)
          .timeout(1500, TimeUnit.MILLISECONDS)
          .subscribe(resultUri -> applyResolvedUri(intent, resultUri),
              exception -> logResolveFailure(exception));
    }
  }

  private void onDeeplinkAccess() throws Exception {
    Logger.w(TAG, "deeplink access");
    processLink();
  }

  /**
   * Replaces the intent's data with the emitted URI, and a null URI leaves it unchanged.
   * processLink reads getIntent() afterwards, so this step has to come first.
   */
  private static void applyResolvedUri(Intent intent, Uri data) throws Exception {
    Logger.i(TAG, "observe onnext=" + data);
    if (data != null) {
      Logger.i(TAG, "shortlink tolong success " + data);
      intent.setData(data);
    }
  }

  /**
   * Only logs. doFinally still calls processLink after an error, so routing goes on with the
   * intent's original data.
   */
  private static void logResolveFailure(Throwable throwable) throws Exception {
    Logger.e(TAG, "shortlint to long fail" + throwable);
  }

  /**
   * 分享深链
   */
  private void processLink() {
    // A missing lifecycle service counts as "not alive", so MainActivity is started. The app-link
    // check runs before the deeplink check.
    Logger.i(TAG, "shortlink processLink ");
    IActivityLifecycleService iActivityLifecycleService =
        Axis.Companion.getService(IActivityLifecycleService.class);
    boolean activityAlive = false;

    if (iActivityLifecycleService != null) {
      activityAlive = iActivityLifecycleService.existOtherMainActivityInTask(this);
    }

    if (activityAlive) {
      boolean isDeepLink = DeeplinkIntentParser.getInstance().isDeeplinkIntent(getIntent());
      boolean isAppLink = DeeplinkIntentParser.getInstance().isAppLinkIntent(getIntent());
      if (isAppLink) {
        Logger.i(TAG, "app link");
        // getData() is non-null here because isAppLinkIntent returned true only for non-null data.
        Sly.Companion.postMessage(new TimedFlag(getIntent().getData().toString(), false));
        clearClipboardIfShareLink(getIntent().getData());
      } else if (isDeepLink) {
        Logger.i(TAG, "deep link");
        Sly.Companion.postMessage(new HandleDeepLinkLaunchEvent(getIntent().getData()));
      } else {
        Logger.i(TAG, "no deep link");
      }
    } else {
      Logger.i(TAG, "activity not alive, start main");
      Intent intent = new Intent(this, MainActivity.class);
      // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task instead of
      // stacking a new instance.
      intent.setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP |
              Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      AppUtils.appendData(getIntent(), intent);
      startActivity(intent);
    }

    // Runs on both branches, so this activity does not stay on the back stack after routing.
    finish();
  }

  /**
   * 判断是分享链接时，清掉剪切板
   */
  private void clearClipboardIfShareLink(Uri uri) {
    // Only a URI whose scheme equals shareScheme and whose host equals shareHost counts. Its
    // clipboard text is overwritten through ClipboardManagerUtil.
    if (uri != null) {
      boolean isShareLink = DeeplinkConstants.shareScheme.equals(uri.getScheme()) &&
          DeeplinkConstants.shareHost.equals(uri.getHost());
      if (isShareLink) {
        ClipboardManagerUtil.copy(AppGlobals.context, "");
        Logger.i(TAG, "clear clip data");
      }
    }
  }
}
