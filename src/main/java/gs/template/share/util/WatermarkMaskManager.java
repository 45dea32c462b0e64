/*
 * Lays repeating text-ticker watermark filters across a video's length. A singleton keeps an
 * effect directory under the configured root. Each addOfficialWatermark call wipes that directory
 * and unzips a watermark asset package into it, with a remote config flag choosing the package. It
 * then adds one filter per 6-second window, alternating the text location, and returns the created
 * filter ids in window order.
 */
package gs.template.share.util;

import android.content.Context;
import android.text.TextUtils;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;

import gs.template.util.BasicConfig;
import gs.template.util.BasicFileUtils;
import gs.template.util.FileUtil;
import gs.template.util.Singleton;
import gs.template.util.log.MLog;
import tv.athena.config.manager.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 视频遮罩管理类
 */
public class WatermarkMaskManager {
    /**
     * 通用的特效文件地址.
     */
    private final String effectDir, effectPath;
    private static Singleton<WatermarkMaskManager> sInstance = new Singleton<WatermarkMaskManager>() {
        @Override
        protected WatermarkMaskManager newInstance() {
            return createInstance();
        }

        protected WatermarkMaskManager createInstance() {
            return new WatermarkMaskManager();
        }
    };

    public static WatermarkMaskManager getInstance() {
        return sInstance.get();
    }

    private WatermarkMaskManager() {
        // Both paths are fixed at construction: effectDir is the directory the asset zip is
        // unpacked into, and effectPath names effect0.ofeffect inside it, which every filter is
        // configured with.
        effectDir = BasicConfig.getInstance().getRootDir() + File.separator + "sodaEffect";
        effectPath = effectDir + File.separator + "effect0.ofeffect";
    }

    /**
     * 官方水印添加
     *
     * @param editor     editor
     * @param context    context
     * @param durationTimeMs 时长(ms)
     * @return 添加的特效id列表
     */
    public List<Integer> addOfficialWatermark(final PlayerFilterSessionWrapper editor, final Context context, final String userName, final double durationTimeMs) {
        final List<Integer> tickerEffectIdList = new ArrayList<>();
        // The effect directory is deleted and re-unzipped on every call, so files previously
        // placed there do not survive; userName is passed along but not used by the copy step.
        final String targetPath = prepareEffectFile(context, userName);

        MLog.info("MaskUtil", "addOfficialWaterMask begin nickNam=%s, duration=%.2f", userName, durationTimeMs);
        String text = userName;
        int endTime = 6000;
        int startTime = 0;
        boolean flag = true;
        // A null or empty userName is used unprefixed as the text; otherwise it becomes "NOIZZ
        // ID:" plus the name.
        if (!TextUtils.isEmpty(userName)) {
            text = "NOIZZ ID:" + userName;
        }
        // Windows advance 6000 ms until the previous end passes the duration. For 13000 ms:
        // [0,6000], then [6000,12000], then [12000,18000], after which 18000 > 13000 returns 3
        // ids. For exactly 6000 ms, 6000 <= 6000 adds a second window, so 2 ids. At least one
        // filter is always added, even for 0.
        while (true) {
            MLog.info("MaskUtil", "maskStartTime " + startTime + " maskEndTime " + endTime + " durationTime " + durationTimeMs);
            int editTickerEffectId = editor.addFilter(14, "-1");
            Map map = new HashMap(2);
            // Location alternates 0, 3, 0, 3… per window via flag.
            map.put("0:Location", flag ? 0 : 3);
            map.put("0:Text", text);
            Map editParam = new HashMap(3);
            // editParam bundles the effect path, the text parameters and the {start,end} window
            // array under the integer keys updateFilterConf reads.
            editParam.put(1, targetPath);
            editParam.put(2, map);
            long[] editDuration = {startTime, endTime};
            editParam.put(64, editDuration);
            editor.updateFilterConf(editTickerEffectId, editParam);
            MLog.info("MaskUtil", "official watermark editTickerEffectId " + editTickerEffectId + " startTime " + startTime + " endTime " + endTime);
            tickerEffectIdList.add(editTickerEffectId);
            int temp = endTime;
            endTime += 6000;
            flag = !flag;
            if (!(temp <= durationTimeMs)) {
                MLog.info("MaskUtil", "addOfficialWaterMask end nickNam=%s", text);
                return tickerEffectIdList;
            }
            startTime = temp;
        }
    }

    private String prepareEffectFile(Context context, String userName) {
        copyWatermarkAssets(context, userName);

        return effectPath;
    }

    private void copyWatermarkAssets(Context context, String userName) {
        BasicFileUtils.removeDir(effectDir);
        // The NOIZZ-branded zip is used only when the config flag is true; the default is false,
        // giving waterEffect.zip.
        FileUtil.copyAssetsAndUnZip(context, (AppConfig.INSTANCE.getBoolean("shell_use_noizz_watermark", false) ? "noizz_waterEffect.zip" : "waterEffect.zip"), effectDir);

    }

}
