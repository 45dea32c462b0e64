package gs.template.list.player;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import gs.template.util.share.VideoBasicInfoDto;
import tv.athena.klog.api.Logger;

/**
 * Preloads the preview videos of the template cards that are on screen into the player's cache
 * folder ({@link #getCacheDir}), where {@link SmallVideoPlayerHelper}'s player finds them without
 * fetching again. One background thread fetches the queued URLs in order; a new preload replaces
 * the queue, cancelPreload()/prepare()/release() drop it (the transfer in progress stops at its
 * next block). Local paths and URLs already cached are skipped.
 */
public class SmallVideoPrepareManager {

    private static final String TAG = "SmallVideoPrepareManager";

    public static final SmallVideoPrepareManager instance = new SmallVideoPrepareManager();

    private final Deque<String> queue = new ArrayDeque<>();
    private final List<String> done = new ArrayList<>();
    private WeakReference<RecyclerView> owner = new WeakReference<>(null);
    private Thread worker;
    private int generation;

    public static SmallVideoPrepareManager getInstance() {
        return instance;
    }

    /** Preloads the videos of the cards in view of the list (same as getInstance().preload). */
    public static void prepareVideos(RecyclerView recyclerView, List<VideoBasicInfoDto> videos) {
        instance.preload(recyclerView, videos);
    }

    /** Stops preloading (the list's screen is left, e.g. for the editor). */
    public static void release() {
        instance.cancelPreload();
        synchronized (instance) {
            instance.owner = new WeakReference<>(null);
        }
    }

    /** The folder the card player caches into and plays from. */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "vodplayer");
        dir.mkdirs();
        return dir;
    }

    /** The cache file of an http(s) URL in {@code dir} (the player's naming). */
    public static File cacheFile(File dir, String url) {
        Uri uri = Uri.parse(url);
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + uri.getLastPathSegment());
    }

    public void preload(RecyclerView recyclerView, List<VideoBasicInfoDto> videos) {
        if (recyclerView == null || videos == null) {
            return;
        }
        File dir = getCacheDir(recyclerView.getContext());
        synchronized (this) {
            generation++;
            queue.clear();
            owner = new WeakReference<>(recyclerView);
            for (VideoBasicInfoDto dto : videos) {
                String url = dto == null ? null : dto.resUrl;
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    continue;
                }
                if (!queue.contains(url) && !cacheFile(dir, url).isFile()) {
                    queue.add(url);
                }
            }
            Logger.i(TAG, "preload " + queue.size() + " of " + videos.size());
            if (!queue.isEmpty() && (worker == null || !worker.isAlive())) {
                final int gen = generation;
                worker = new Thread(() -> run(dir), "SmallVideoPrepare");
                worker.start();
            }
        }
    }

    public void cancelPreload() {
        synchronized (this) {
            generation++;
            queue.clear();
        }
    }

    /** Called when a card opens the editor: drops the pending preloads. */
    public void prepare() {
        cancelPreload();
    }

    /** True while URLs wait or one is being fetched. */
    public synchronized boolean isPreloading() {
        return !queue.isEmpty() || (worker != null && worker.isAlive());
    }

    /** The URLs fetched so far (for the log and tests). */
    public synchronized List<String> getPreloaded() {
        return new ArrayList<>(done);
    }

    private void run(File dir) {
        while (true) {
            String url;
            int gen;
            synchronized (this) {
                url = queue.poll();
                gen = generation;
                if (url == null) {
                    worker = null;
                    return;
                }
            }
            if (fetch(dir, url, gen)) {
                synchronized (this) {
                    done.add(url);
                }
            }
        }
    }

    private boolean fetch(File dir, String url, int gen) {
        File file = cacheFile(dir, url);
        if (file.isFile()) {
            return true;
        }
        File part = new File(dir, file.getName() + ".pre");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    synchronized (this) {
                        if (gen != generation) {
                            break;
                        }
                    }
                    out.write(buffer, 0, n);
                }
            }
            synchronized (this) {
                if (gen != generation) {
                    part.delete();
                    return false;
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            Logger.w(TAG, "preload failed " + url + ": " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
