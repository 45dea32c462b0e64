package gs.template.util.http.download;

import java.io.File;

/**
 * One step of a download: the target file, the progress in percent (0..100), whether the file is
 * complete, and the url.
 */
public class FileInfo {
    public File mFile;
    public int mProgress;
    public boolean mIsDone;
    public String mUrl;

    public FileInfo(File file, int progress, boolean isDone, String url) {
        mFile = file;
        mProgress = progress;
        mIsDone = isDone;
        mUrl = url;
    }

    @Override
    public String toString() {
        return "FileInfo{" + mFile + ", " + mProgress + "%, done=" + mIsDone + ", " + mUrl + "}";
    }
}
