/*
 * Resolves per-purpose storage directories for the app. Each CacheFileType pairs a subdirectory
 * name with a Category, whose cacheDir picks a base location (external or internal cache, files
 * dir, external root or DCIM), and with a flag for writing a .nomedia marker. getCacheFile joins
 * these, creates directories as needed, and returns null whenever a base is unavailable or mkdirs
 * fails. Also provides a free-space query on the external cache and a timestamped file name
 * helper.
 */
package gs.template.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.klog.api.Logger;

/**
 * 用于应用的缓存目录管理，
 * 缓存文件的缓存目录需要在CacheFileType中注明
 */
public class AppCacheFileUtil {

    /**
     * Extra directory level inserted under the base only for SDExtStorage types.
     */
    private static final String ROOT_DIR_NAME = "Biu";
    private static Context getContext() {
        return RuntimeContext.getApplicationContext();
    }

    /**
     * 获取指定类型的缓存文件目录
     *
     * @param type 需要生成的缓存文件特征
     * @return 具体的文件目录File对象
     */
    public static File getCacheFile(CacheFileType type) {
        // Categories that need mounted external storage return null when it is absent; for
        // example, MATERIAL_RESULT_VIDEO with no mounted card yields null here, so callers must
        // null-check.
        if (type.cacheDir() == null) {
            return null;
        }
        // Examples: TEMP gives <external cache>/temp, PUZZLE gives <files dir>/puzzle, and an
        // SDExtStorage type would give <external root>/Biu/<name>.
        File root = type.category == CacheFileType.Category.SDExtStorage ? new File(type.cacheDir(), ROOT_DIR_NAME) : type.cacheDir();
        if (root == null) {
            Logger.w("AppCacheFileUtil", "getCacheDir failed Type:" + type);
            return null;
        }

        // exists is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!root.exists() && !root.mkdirs()) {
            Logger.w("AppCacheFileUtil", "getCacheFile cache.mkdirs failed");
            return null;
        }

        final File result = new File(root, type.getDirName());
        if (!result.exists()) {
            if (result.mkdirs()) {
                // .nomedia is written only when the directory is created here; an existing
                // directory without it is left as is.
                if (type.noMedia) {
                    createNomediaFile(result);
                }
            } else {
                Logger.w("AppCacheFileUtil", "getCacheFile mkdirs failed :" + result.getAbsolutePath());
                return null;
            }
        }
        return result;
    }

    /**
     * 在目录下创建.nomedia文件，
     * 存在此文件的目录不会出现在媒体文件的管理中
     * @param dir 目标目录
     */
    public static void createNomediaFile(File dir) {
        // A null dir is ignored, an existing marker is not recreated, and an IOException is logged
        // rather than thrown.
        if (dir != null) {
            File nomediaFile = new File(dir, ".nomedia");
            if (!nomediaFile.exists()) {
                try {
                    boolean success = nomediaFile.createNewFile();
                    Logger.i("AppCacheFileUtil", "Create Nomedia Filed Success?" + success);
                } catch (IOException e) {
                    Logger.e("AppCacheFileUtil", "Create Nomedia Filed Failed!", e);
                }
            }
        }
    }

    /**
     * 得到的是SD卡的外部存储大小
     *
     * @return SDCacheSize
     */
    public static long getSDCacheAvailableSize() {
        final String state = Environment.getExternalStorageState();
        // Returns -1 when storage is unmounted or there is no external cache dir, otherwise free
        // megabytes.
        long sdCardSize = -1;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = getContext().getExternalCacheDir();
            if (null != sdDir) {
                StatFs fs = new StatFs(sdDir.getPath());
                // The long casts keep the product from overflowing int: 4096-byte blocks × 262144
                // available = 1073741824 bytes, /1024/1024 = 1024 MB.
                sdCardSize = (((long) fs.getBlockSize()) * ((long) fs.getAvailableBlocks())) / 1024 / 1024;
            }
        }
        return sdCardSize;
    }

    /**
     * 获取本地文件名
     *
     * @param suffix 文件后缀名
     * @return String 文件名
     */
    public static String getFileName(String suffix) {
        // The name is a fourteen-digit yyyyMMddHHmmss stamp plus suffix, at one-second resolution,
        // so two calls in the same second with the same suffix give the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return dateFormat.format(new Date()) + suffix;
    }

    /**
     * 缓存目录都需要在这里进行注册
     */
    public enum CacheFileType {
        TEMP("temp", Category.SDAndrCache, true), // 临时文件目录
        AiFace("AiFace", Category.SDAndrCache, true), // AI换脸相关目录
        DATA("data", Category.SDAndrCache, true), // 数据目录
        /**
         * The DCIM result types keep noMedia false, so their files stay visible to media scanning.
         */
        MATERIAL_RESULT_VIDEO("result_video", Category.SDDCIMExtStorage, false),//素材制作结果视频存放在DCIM目录中
        MATERIAL_RESULT_IMAGE("result_image", Category.SDDCIMExtStorage, false),//素材制作结果图片存放在DCIM目录中
        UPGRADE("upgrade", Category.SDAndrCache, false),//应用升级的相关目录
        TakePhotoImg("images", Category.SDAndrCache, true), //相机拍照图片
        ClipFace("clipface", Category.SDAndrCache, true),   // 头像裁剪
        LYRIC(".lyric", Category.SDAndrCache, true), // 歌词缓存目录
        LOCALVIDEO(".localVideo", Category.SDAndrCache, true),       // 本地视频缓存目录
        CAMERAEFFECT(".cameraEffect", Category.SDAndrCache, true),//摄像头特效资料根目录
        LOCALVIDEOEDIT("localVideoEdit", Category.DataFiles, true), // 本地视频编辑的目录
        PUZZLE("puzzle", Category.DataFiles, true), // 图片拼图的目录
        LOCALVIDEOLIBFONT(".localVideoLibFont", Category.SDAndrCache, true),
        WATEREFFECT(".waterEffect", Category.SDAndrCache, true), // 水印素材
        LOCALALBUMEDIT("localAlbumEdit", Category.DataFiles, true), // 本地图片编辑合成的目录
        /**
         * SIMPLE_CACHE and SIMPLE_CACHE_CACHE share the name "SimpleCache" but live under
         * different bases: the files dir and the cache dir.
         */
        SIMPLE_CACHE("SimpleCache", Category.DataFiles, true), // SimpleCache缓存目录
        SIMPLE_CACHE_CACHE("SimpleCache", Category.SDAndrCache, true), // SimpleCache缓存目录
        WALLPAPER("wallpaper", Category.SDAndrCache, true),//壁纸目录
        WALLPAPER_FLOW_MUSIC("wallpaper_flow_music", Category.SDAndrCache, true);

        private String mDirName;

        private Category category;

        private boolean noMedia;

        CacheFileType(String subDirName, Category category, boolean noMedia) {
            mDirName = subDirName;
            this.category = category;
            this.noMedia = noMedia;
        }

        public String getDirName() {
            return mDirName;
        }

        /**
         * A null category gives null, which getCacheFile treats as unavailable; every shown
         * constant passes a non-null category.
         */
        public File cacheDir() {
            return category == null ? null : category.cacheDir();
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return mDirName;
        }

        private enum Category {

            SDAndrCache {
                @Override
                File cacheDir() {
                    File baseDir = null;
                    //判断是否是sdcard还是手机内存
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
                        baseDir = getContext().getExternalCacheDir();
                    }
                    /**
                     * if the SD card cache is not available then use the internal
                     * storage location.
                     */
                    if (baseDir == null) {
                        baseDir = getContext().getCacheDir();
                    }
                    return baseDir;
                }
            },
            SDAndrFiles {
                @Override
                File cacheDir() {
                    File baseDir = null;
                    // Unlike SDAndrCache, there is no internal fallback: an unmounted card yields
                    // null.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        baseDir = getContext().getExternalFilesDir(null);
                    }
                    return baseDir;
                }
            },
            DataCache {
                @Override
                File cacheDir() {
                    return getContext().getCacheDir();
                }
            },
            DataFiles {
                @Override
                File cacheDir() {
                    return getContext().getFilesDir();
                }
            },
            SDExtStorage {
                @Override
                File cacheDir() {
                    File baseDir = null;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        baseDir = Environment.getExternalStorageDirectory();
                    }
                    return baseDir;
                }
            },
            SDDCIMExtStorage {
                @Override
                File cacheDir() {
                    File baseDir = null;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The public DCIM directory, so result media lands where gallery apps
                        // look.
                        baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    }
                    return baseDir;
                }
            };

            /**
             * @return getCacheFile root dir
             */
            abstract File cacheDir();
        }
    }
}
