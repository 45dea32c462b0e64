/*
 * Starts a download through DownloadMgr on the IO scheduler and relays its FileInfo stream to a
 * FileLoadingListener on the main thread. Progress updates come until a done item, then
 * completion, or failure on error.
 */
package gs.template.util.fileloader;

import gs.template.util.http.download.DownloadMgr;
import gs.template.util.http.download.FileInfo;
import gs.template.util.log.MLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a file (a fresh copy) and tells the listener on the main thread.
 */
public class FileLoader {

    public static final FileLoader instance = new FileLoader();

    private FileLoader() {
    }

    public void downloadFile(final String path, final String url, final FileLoadingListener listener) {
        // Runs at once on the caller's thread, before the download is subscribed.
        listener.onLoadingStarted(url);
        DownloadMgr.getIns().downloadWithProgress(url, path, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileInfo>() {
                    @Override
                    public void accept(FileInfo info) {
                        // Each emission is either a progress step or the done item that carries
                        // the saved file.
                        if (info.mIsDone) {
                            listener.onLoadingComplete(url, info.mFile.getAbsolutePath());
                        } else {
                            listener.onLoadingProgressUpdate(url, info.mProgress);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        MLog.error("FileLoader", "download %s failed", url, t);
                        // An error ends the stream, so no progress or completion calls follow it.
                        listener.onLoadingFailed(url, path);
                    }
                });
    }
}
