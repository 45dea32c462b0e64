package mt.service.web;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

/**
 * Web pages of the app: a WebView screen with a title bar, reached through the binder in this
 * package.
 */
@Keep
public interface IWebService {

    /**
     * Called once at start, before the first page is opened.
     */
    void init(Context context);

    /**
     * Opens url in the web screen with title in its title bar.
     */
    void gotoWebView(Activity activity, String url, String title);
}
