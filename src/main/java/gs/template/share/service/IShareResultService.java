package gs.template.share.service;

import android.app.Activity;
import android.support.annotation.Keep;

import gs.template.util.share.ShareIntent;

/**
 * Opens the share screen (/share/sharepath) for a made video or image, the ShareIntent travelling
 * as "share_intent".
 */
@Keep
public interface IShareResultService {

    void startShareActivity(Activity activity, ShareIntent shareIntent);

    /**
     * Like startShareActivity, started for a result with the intent's request code.
     */
    void startStartActivityForResult(Activity activity, ShareIntent shareIntent);
}
