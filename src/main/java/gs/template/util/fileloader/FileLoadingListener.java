package gs.template.util.fileloader;

/**
 * Hears how a file download goes; called on the main thread.
 */
public interface FileLoadingListener {

    void onLoadingStarted(String uri);

    void onLoadingProgressUpdate(String uri, int percent);

    /**
     * path is where the file was to be saved.
     */
    void onLoadingFailed(String uri, String path);

    void onLoadingComplete(String uri, String path);
}
