/*
 * Runs one download on the calling thread, using the OkHttp client that OkhttpClientMgr holds
 * under CLIENT_ID and reporting to an RxJava emitter handed in by DownloadMgr or a dispatcher. The
 * volatile call field links the threads: download sets it for each run, cancelCall (registered as
 * the emitter's cancellable) cancels it on dispose, and cancelInside cancels it after raising its
 * flag. The finally block closes the streams and response, clears call and deletes any leftover
 * temp file.
 */
package gs.template.util.http.download;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import gs.template.util.FileUtil;
import gs.template.util.http.OkhttpClientMgr;
import io.reactivex.ObservableEmitter;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams one url into a file, reporting the progress (FileInfo) to the emitter. The bytes go to
 * "<file>.tmp" first and the file appears only when complete. Stops when the subscriber disposes
 * (canceled) or when the dispatcher takes the slot back (cancelInside: no event is sent, the task
 * is run again later). Ordered by priority, higher first in line.
 */
public class Downloader implements Comparable<Downloader> {

    private static final int CLIENT_ID = 5;

    private final String url;
    private final File saveFile;
    private final ObservableEmitter<FileInfo> emitter;
    private volatile int priority;
    /**
     * Set by the dispatcher to stop this run and put the task back in line.
     */
    public volatile boolean cancelInside;
    /**
     * Read by cancelCall and cancelInside on other threads, hence volatile; they copy it into a
     * local first so the null check and the cancel act on the same reference.
     */
    private volatile Call call;

    public Downloader(String url, String savePath, ObservableEmitter<FileInfo> emitter, int priority) {
        this.url = url;
        this.saveFile = new File(savePath);
        this.emitter = emitter;
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isCanceled() {
        return emitter.isDisposed();
    }

    /**
     * Stops the running transfer; the task stays for another run.
     */
    public void cancelInside() {
        cancelInside = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Runs the download on the calling thread.
     */
    public void download() {
        // A task disposed or taken back before it starts opens no connection and sends no event.
        if (isCanceled() || cancelInside) {
            return;
        }
        File tmp = new File(saveFile.getPath() + ".tmp");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            emitter.setCancellable(this::cancelCall);
            Request request = new Request.Builder().url(url).tag(url).build();
            call = OkhttpClientMgr.getIns().getOkHttpClient(CLIENT_ID).newCall(request);
            response = call.execute();
            if (!response.isSuccessful()) {
                emitter.tryOnError(DownloadException.Companion.httpCodeException(response.code()));
                return;
            }
            ResponseBody body = response.body();
            // OkHttp gives -1 when the length is unknown; then progress stays 0 and the size check
            // after the loop is skipped.
            long total = body.contentLength();
            FileUtil.createParentDirectoryIfNeeded(saveFile.getPath());
            in = body.byteStream();
            try {
                out = new FileOutputStream(tmp);
            } catch (IOException e) {
                emitter.tryOnError(DownloadException.Companion.storageException());
                return;
            }
            byte[] buffer = new byte[8192];
            long written = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelInside || isCanceled()) {
                    return;
                }
                out.write(buffer, 0, read);
                written += read;
                // Example: 4096 of 10000 bytes gives 40; multiplying before dividing keeps the
                // percent, and long math avoids overflow on big files.
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                // Emits only when the whole percent changes, not once per 8 KB buffer, and holds
                // back 100 so only the final done event carries it.
                if (progress != lastProgress && progress < 100) {
                    lastProgress = progress;
                    emitter.onNext(new FileInfo(saveFile, progress, false, url));
                }
            }
            out.close();
            out = null;
            if (total > 0 && written != total) {
                emitter.tryOnError(DownloadException.Companion.responseSizeInvalid(
                        "Size invalid! Expect " + total + " but " + written));
                return;
            }
            // An old file at the target is removed before the rename; a failed delete or rename
            // reports a storage error, and finally removes the temp file.
            if (saveFile.exists() && !saveFile.delete() || !tmp.renameTo(saveFile)) {
                emitter.tryOnError(DownloadException.Companion.storageException());
                return;
            }
            emitter.onNext(new FileInfo(saveFile, 100, true, url));
            emitter.onComplete();
        } catch (Throwable t) {
            // Cancelling the call makes the blocking execute or read throw, so a run taken back by
            // cancelInside usually ends here and stays silent so it can run again.
            if (cancelInside) {
                return;
            }
            // After a dispose the error is a cancel error; tryOnError drops it rather than passing
            // it to RxJava's global handler.
            emitter.tryOnError(isCanceled() ? DownloadException.Companion.cancelException()
                    : DownloadException.Companion.transformException(t));
        } finally {
            call = null;
            FileUtil.safeClose(out);
            FileUtil.safeClose(in);
            if (response != null) {
                response.close();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private void cancelCall() {
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    @Override
    public int compareTo(@NonNull Downloader o) {
        // Natural order puts the lower priority first; Integer.compare avoids the overflow a
        // subtraction of extreme values could give.
        return Integer.compare(priority, o.priority);
    }

    @Override
    public String toString() {
        return "Downloader{" + url + " -> " + saveFile + ", priority=" + priority + "}";
    }
}
