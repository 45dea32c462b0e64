/*
 * Copies bundled model files from the APK assets into the app's private files directory as a
 * startup task, skipping any file that is present and whose recorded md5 matches. run calls
 * copyAsset once per model in a fixed order. copyAsset first runs a debug-only check of the
 * packaged asset against the expected md5, then compares that expected value with the md5 kept in
 * shared preferences. After a successful copy, the md5 of the written file is stored, so later
 * launches skip it.
 */
package gs.template.common.launch.startup

import android.content.Context
import gs.template.common.R
import gs.template.common.launch.task.applicationio.BaseApplicationIOTask
import gs.template.util.BasicConfig
import gs.template.util.FileUtil
import gs.template.util.MD5Utils
import gs.template.util.pref.SharedPrefUtils
import java.util.Locale
import tv.athena.klog.api.Logger
import tv.athena.util.file.FileUtils

class AssetsUnzipTask : BaseApplicationIOTask() {
    override fun run(context: Context) {
        Logger.w(TAG, "copy model assets start")
        val fileName0 = "model0.vnmodel"
        val fileName1 = "model1.vnmodel"
        val fileName2 = "model2.vnmodel"
        val fileName3 = "model3.vnmodel"
        val fileName4 = "model4.vnmodel"
        val fileName5 = "model5.vnmodel"
        val fileName6 = "model6.vnmodel"
        // asset name, preference key of the stored md5, expected md5
        copyAsset(context, fileName0, R.string.model0, "ab0b83f746d1037d684557fa8f53d4ad")
        copyAsset(context, fileName1, R.string.model1, "07826704d8d8804878b244380fbef3c7")
        copyAsset(context, fileName2, R.string.model2, "873bfa3a16b8f0636e35b46a82f348cb")
        copyAsset(context, fileName3, R.string.model3, "76e0f6cd7786643f3a2158394167e052")
        copyAsset(context, fileName4, R.string.model4, "241fe9e2d10bdf0e7154ecb6a44c88a2")
        copyAsset(context, fileName5, R.string.model5, "dc579796c2346f3313a0ba22a2ae0016")
        copyAsset(context, fileName6, R.string.model6, "a15fc6325b40854d633228ee36b06c60")
        Logger.w(TAG, "copy model assets end")

        Logger.w(TAG, "copy venus model assets start")
        copyAsset(context, "portrait_seg_m_net.vnmodel", R.string.assetname_venus_image_segment_m, "faba001c2f1e0a105fa24090f807fae8")
        copyAsset(context, "portrait_seg_t_net.vnmodel", R.string.assetname_venus_image_segment_t, "163ab7565c7cdb20df7169c8bce194b2")
        copyAsset(context, "venus_skysegment.vnmodel", R.string.assetname_venus_skysegment, "c7fe08049e181cb94c0585dab4f09112")
        Logger.w(TAG, "copy venus model assets end")
    }

    /**
     * Copies an asset into the app files directory when the file is missing
     * or the stored md5 differs from the expected one
     */
    private fun copyAsset(context: Context, assetName: String, md5Key: Int, versionMd5: String) {
        val assetsPath = context.filesDir.path
        val md5Value = SharedPrefUtils.getString(md5Key)
        // copyAssets receives the directory with a trailing slash, while fileInternalName is the
        // full target path, e.g. <filesDir>/model0.vnmodel.
        val filePath = "$assetsPath/"
        val fileInternalName = filePath + assetName
        // The debug check is wrapped so that an md5 mismatch is only printed and never stops the
        // copy logic below.
        try {
            checkAssetsValidDebug(assetName, versionMd5)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Copies when the stored hash differs from the expected one (case ignored) or the target
        // file is gone; a matching preference with a deleted file still triggers a copy.
        if (!versionMd5.equals(md5Value, ignoreCase = true) || !FileUtils.isFileExist(fileInternalName)) {
            Logger.i(TAG, "$assetName = $versionMd5 md5 = $md5Value");
            if (FileUtil.copyAssets(context, assetName, filePath)) {
                // Stores the md5 of the written file rather than versionMd5, so the two must match
                // for later launches to skip the copy. A copy returning false stores nothing and
                // is retried on the next run.
                SharedPrefUtils.put(md5Key, FileUtils.getFileMd5(fileInternalName))
            }
            // Logged whether or not the copy succeeded.
            Logger.i(TAG, "copyFileFromAssets $assetName end")
        }
    }

    /**
     * Check debug assets file md5 is valid
     * @param assetsFile assets file name
     * @param md5 assets file md5
     */
    private fun checkAssetsValidDebug(assetsFile: String, md5: String) {
        // Release builds skip hashing the packaged asset entirely; in debuggable builds a mismatch
        // with the expected md5 throws.
        if (BasicConfig.getInstance().isDebuggable) {
            val redMd5 = MD5Utils.getAssetsFileMD5(assetsFile).toLowerCase(Locale.ENGLISH)
            if (!md5.equals(redMd5, ignoreCase = true)) {
                // With no slash in the name, indexOf returns -1, so substring(0) keeps the whole
                // name, e.g. model0.vnmodel.
                throw RuntimeException("The MD5 of " + assetsFile
                        .substring(assetsFile.indexOf("/") + 1) + " is " + redMd5 + ", But MD5 of RecordAssetsFile.kt is " + md5)
            }
        }
    }

    companion object {
        private const val TAG = "AssetsUnzipTask"
    }
}
