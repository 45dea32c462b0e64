/*
 * Measures and clears a fixed set of cache directories off the calling thread. CACHE_ARR resolves
 * five CacheFileType directories when the class initializes. Both async methods first check the
 * write-external-storage permission, then on a pool thread sum the sizes (and, for clearing,
 * delete the directories) and report the size to a weakly held listener. Without permission, the
 * no-permission callback runs at once on the caller's thread.
 */
package gs.template.util;

import android.Manifest;
import android.app.Activity;

import gs.template.util.thread.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

import tv.athena.klog.api.Logger;

public class AppCacheManager {

    private static final String TAG = "CacheManager";

    /**
     * Resolved once, at class initialization, and resolving also creates the directories; an entry
     * is null if its resolution failed then, and it is not retried later.
     */
    private static final File[] CACHE_ARR = new File[]{
            AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP),
            AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA),
            AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.UPGRADE),
            AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TakePhotoImg),
            AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LYRIC),
    };

    /**
     * 回调事件
     */
    public interface CacheHandleListener {
        /**
         * 处理缓存完成
         * @param size 缓存的大小
         */
        void onHandleCacheComplete(long size);
        /**
         * 用户尚未取得有效权限
         */
        void onHandleCacheNoPermission();
    }

    /**
     * 异步获取缓存大小
     * @param activity Activity
     * @param listener 回调事件
     */
    public static void asynGetCacheSize(Activity activity, final CacheHandleListener listener) {
        if (PermissionCheckUtil.checkHadPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only the weak reference reaches the pool task, so the listener (often an Activity)
            // can be collected meanwhile; in that case the result is dropped without a callback.
            final WeakReference<CacheHandleListener> handleListenerWeakReference = new WeakReference<>(listener);
            TaskExecutor.runInPoolThread(new Runnable() {
                @Override
                public void run() {
                    long size = 0;
                    size = sizeWithDir(CACHE_ARR);
                    Logger.d(TAG, "asynGetCacheSize.size:" + size);
                    if (handleListenerWeakReference != null && handleListenerWeakReference.get() != null) {
                        handleListenerWeakReference.get().onHandleCacheComplete(size);
                    }
                }
            });

        } else {
            // This path calls back synchronously on the caller's thread, while the permitted path
            // calls back on a pool thread.
            if (listener != null) {
                listener.onHandleCacheNoPermission();
            }
        }
    }

    /**
     * 计算目录大小
     *
     * @param arr 缓存目录
     * @return size 目录大小
     */
    private static long sizeWithDir(File[] arr) {
        // Null or missing entries add nothing; with all five absent the result is 0.
        long size = 0L;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].exists()) {
                String path = arr[i].getAbsolutePath();
                size += FileUtil.getFileOrDirSize(path);
            }
        }
        return size;
    }

    /**
     * 异步清理缓存
     *
     * @param activity Activity
     * @param listener 回调事件
     */
    public static void asynClearCache(Activity activity, final CacheHandleListener listener) {
        if (PermissionCheckUtil.checkHadPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final WeakReference<CacheHandleListener> handleListenerWeakReference = new WeakReference<>(listener);
            TaskExecutor.runInPoolThread(new Runnable() {
                @Override
                public void run() {
                    long size = 0L;
                    // Size is measured before deletion, so the reported value is the total that
                    // was present, not what remains.
                    size = sizeWithDir(CACHE_ARR);
                    Logger.i(TAG, "asynClearCache.size:" + size);
                    clearSubFileWithDir(CACHE_ARR);
                    if (handleListenerWeakReference != null && handleListenerWeakReference.get() != null) {
                        handleListenerWeakReference.get().onHandleCacheComplete(size);
                    }
                }
            });

        } else {
            if (listener != null) {
                listener.onHandleCacheNoPermission();
            }
        }
    }

    /**
     * 清理指定的缓存目录
     *
     * @param arr 需要清理的缓存目录
     */
    private static void clearSubFileWithDir(File[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].exists()) {
                // The directory itself is passed for deletion; a later getCacheFile for that type
                // recreates it, but CACHE_ARR keeps the earlier File objects.
                FileUtil.deleteFile(arr[i]);
            }
        }
    }
}
