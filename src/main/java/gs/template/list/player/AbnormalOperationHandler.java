/*
 * Tracks the foreground state and the last few started video ids for one activity and player. Its
 * package-private activity, player, handler and retry counter are shared with the delayed pause
 * runnable, which reads and updates them directly.
 */
package gs.template.list.player;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.yy.transvod.yyplayer.YYPlayerProtocol;

import gs.template.util.log.MLog;

import java.util.ArrayList;

/**
 * 处理播放器播放/暂停的异常逻辑
 */
public class AbnormalOperationHandler {
    Activity activity;
    YYPlayerProtocol player;
    private boolean inBackground;//退后台标，

    private ArrayList<Long> recentResIds;// 最近开始播放的视频id，最多保留3个
    Handler mHandler;
    int pausePlayRetryCount; //尝试 pausePlay 的次数

    /**
     * The retry counter starts at 0 and the background flag at false. The list is sized for the
     * three-id cap.
     */
    public AbnormalOperationHandler(Activity activity, YYPlayerProtocol player) {
        this.player = player;
        pausePlayRetryCount = 0;
        inBackground = false;
        this.activity = activity;
        this.recentResIds = new ArrayList<>(3);
    }

    /**
     * 处理view onResume
     * view onResume时，播放器前后台状态置回正常
     */
    public void handleOnResume(long resId) {
        MLog.info("PlayerAbnormalOperationHandler", "handleOnResume mIsInBackground:%b, resId:%d",
                inBackground, resId);
        inBackground = false;

    }

    /**
     * 记录开始播放的视频id
     *
     * @return true：当前处于后台
     */
    public boolean handleBeginPlay(long resId) {
        MLog.info("PlayerAbnormalOperationHandler", "handleBeginPlay mIsInBackground:%b, resId:%d",
                inBackground, resId);
        // The oldest id is dropped before the duplicate check, so [1,2,3] followed by id 2 becomes
        // [2,3].
        if (recentResIds.size() >= 3) {
            recentResIds.remove(0);
        }
        if (!recentResIds.contains(resId)) {
            recentResIds.add(resId);
        }
        if (inBackground) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 异常判断：当前Activity是否有效
     *
     * @return true，有效
     */
    public static boolean isActivityValid(Activity activity) {
        if (null == activity) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so on older devices the finishing check is the only
        // test.
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

}
