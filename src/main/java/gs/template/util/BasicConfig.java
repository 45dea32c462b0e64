package gs.template.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's basic settings: its context, whether the build is debuggable, and the folders it keeps
 * files in. The root folder is named by the app (setRootDir) and lies on the external storage; the
 * made videos go to the app's folder in the camera album.
 */
public class BasicConfig {

    private static final BasicConfig sInstance = new BasicConfig();

    private Context mAppContext;
    private String mRootDirName = "";
    private String mLogDirName = "";
    private int mPictureSizeConf;

    public static BasicConfig getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        mAppContext = context == null ? null : context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public boolean isDebuggable() {
        return mAppContext != null && (mAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void setRootDir(String dirName) {
        mRootDirName = dirName;
    }

    /**
     * Full path of the root folder, created when missing.
     */
    public String getRootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), mRootDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public void setLogDir(String dirName) {
        mLogDirName = dirName;
    }

    /**
     * Folder (ending with a separator) where made videos are kept, in the album; null when there is
     * no external storage.
     */
    public String getLocalVideoPath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim == null) {
            return null;
        }
        File dir = new File(dcim, mRootDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Picture width forced for image requests in a debug build; 0 = none.
     */
    public int getPictureSizeConf() {
        return mPictureSizeConf;
    }

    public static String getVideoFilenName() {
        return "video_" + timeStamp() + ".mp4";
    }

    public static String getVideoCoverFilenName() {
        return "cover_" + timeStamp() + ".jpg";
    }

    public static String getGifFileName() {
        return "gif_" + timeStamp() + ".gif";
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
