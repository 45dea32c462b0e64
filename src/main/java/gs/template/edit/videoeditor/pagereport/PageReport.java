/*
 * Static entry point that forwards page resume and pause to one shared listener, which is fixed to
 * HiidoPageReporter when the class loads.
 */
package gs.template.edit.videoeditor.pagereport;

import android.app.Activity;

public class PageReport {

    public interface PageReportTarget {
    }


    private static PageReportListener listener = new HiidoPageReporter();

    public static void reportResume(Activity activity) {
        listener.onPageResume(activity);
    }

    public static void reportPause(Activity activity) {
        listener.onPagePause(activity);
    }
}
