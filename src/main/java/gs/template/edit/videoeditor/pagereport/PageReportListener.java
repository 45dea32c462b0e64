/*
 * Callbacks that receive the activity when a page resumes or pauses.
 */
package gs.template.edit.videoeditor.pagereport;

import android.app.Activity;

public interface PageReportListener {
    void onPageResume(Activity activity);

    void onPagePause(Activity activity);

}
