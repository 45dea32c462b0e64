/*
 * PageReportListener whose resume and pause callbacks do nothing.
 */
package gs.template.edit.videoeditor.pagereport;

import android.app.Activity;

public class NoOpPageReportListener implements PageReportListener{
    @Override
    public void onPageResume(Activity activity) {

    }

    @Override
    public void onPagePause(Activity activity) {

    }
}
