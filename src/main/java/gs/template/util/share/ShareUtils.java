package gs.template.util.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import gs.template.util.log.MLog;

/**
 * Sends a made video or picture (with a link text) to one app through its share intent. The file
 * goes as a content uri of the app's FileProvider with a read grant.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";
    private static final String PKG_FACEBOOK = "com.facebook.katana";
    private static final String PKG_WHATSAPP = "com.whatsapp";
    private static final String PKG_MESSENGER = "com.facebook.orca";
    private static final String PKG_INSTAGRAM = "com.instagram.android";
    private static final String PKG_TIKTOK = "com.ss.android.ugc.trill";

    private static String sShareContent = "";

    /**
     * A content uri for the file that other apps may read.
     */
    public static Uri getFileUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }

    public static void shareVideoFacebook(Activity activity, String path, String link) {
        shareFile(activity, PKG_FACEBOOK, path, "video/*", link);
    }

    public static void sharePicFacebook(Activity activity, String path, String link) {
        shareFile(activity, PKG_FACEBOOK, path, "image/*", link);
    }

    public static void shareVideoWhatsapp(Activity activity, String path, String link) {
        shareFile(activity, PKG_WHATSAPP, path, "video/*", link);
    }

    public static void sharePicWhatsapp(Activity activity, String path, String link) {
        shareFile(activity, PKG_WHATSAPP, path, "image/*", link);
    }

    public static void shareVideoToMessenger(Activity activity, String path, String link) {
        shareFile(activity, PKG_MESSENGER, path, "video/*", link);
    }

    public static void sharePicToMessenger(Activity activity, String path, String link) {
        shareFile(activity, PKG_MESSENGER, path, "image/*", link);
    }

    public static void shareVideoToInstagram(Activity activity, String text, String path) {
        shareFile(activity, PKG_INSTAGRAM, path, "video/*", text);
    }

    /**
     * To TikTok as a share intent of its app. innerShare (share through the TikTok SDK) makes no
     * difference here: the SDK stand-in has no share request, so both go to the app the same way.
     */
    public static void shareVideoToTikTok(Activity activity, String path, boolean innerShare) {
        shareFile(activity, PKG_TIKTOK, path, "video/*", null);
    }

    public static void shareImageToTikTok(Activity activity, String path, boolean innerShare) {
        shareFile(activity, PKG_TIKTOK, path, "image/*", null);
    }

    /**
     * Shares text (the app's link) to one app.
     */
    public static void shareApkUrl(Context context, String packageName, String text) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /**
     * Keeps the share text until the file to share is ready.
     */
    public static void cacheShareContent(String content) {
        sShareContent = content == null ? "" : content;
    }

    public static String getCacheShareContent() {
        return sShareContent;
    }

    private static Intent fileIntent(Activity activity, String path, String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(activity, path));
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void shareFile(Activity activity, String packageName, String path, String type, String text) {
        if (activity == null) {
            return;
        }
        Intent intent = fileIntent(activity, path, type, text);
        intent.setPackage(packageName);
        start(activity, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.error(TAG, "no app for %s", intent, e);
        }
    }
}
