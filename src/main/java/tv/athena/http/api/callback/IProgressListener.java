package tv.athena.http.api.callback;

/**
 * Upload progress of a request body: bytes written so far of the total.
 */
public interface IProgressListener {

    void onProgress(long total, long written);
}
