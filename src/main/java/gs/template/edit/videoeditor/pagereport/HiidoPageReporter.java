/*
 * Forwards page resume and pause to the Hiido statistics SDK; the pause call passes the
 * REPORT_ON_FUTURE_RESUME option.
 */
package gs.template.edit.videoeditor.pagereport;

import android.app.Activity;

import com.yy.hiidostatis.api.HiidoSDK;

public class HiidoPageReporter implements PageReportListener {
    @Override
    public void onPageResume(Activity activity) {
        HiidoSDK.instance().onResume(0L, activity);
    }

    @Override
    public void onPagePause(Activity activity) {
        HiidoSDK.instance().onPause(activity, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }
}
