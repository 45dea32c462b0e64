/*
 * Retries pausing the player of its enclosing handler. It pauses as soon as the player reports
 * playing; otherwise it reposts itself up to two more times and then gives up.
 */
package gs.template.list.player;

import gs.template.util.log.MLog;

class AbnormalOperationHandler$1 implements Runnable {
    AbnormalOperationHandler val$handler;

    /**
     * 播放器仍在播放时暂停，否则延迟100ms重试
     */
    @Override
    public void run() {
        MLog.info("PlayerAbnormalOperationHandler",
                "delayPausePlayer try to call mPlayer.pausePlay(), try times:%d", val$handler.pausePlayRetryCount + 1);
        // Dropping any queued copy first keeps at most one retry pending.
        val$handler.mHandler.removeCallbacks(this);
        if (!AbnormalOperationHandler.isActivityValid(val$handler.activity)) {
            MLog.info("PlayerAbnormalOperationHandler",
                    "delayPausePlayer return because activity invalid");
            return;
        }

        if (val$handler.player != null && val$handler.player.isPlaying()) {
            MLog.info("PlayerAbnormalOperationHandler", "delayPausePlayer call mPlayer.pausePlay()");
            val$handler.player.pausePlay();
            val$handler.pausePlayRetryCount = 0;
        } else {
            // A count of 0 or 1 reposts and a count of 2 resets, giving three attempts 100 ms
            // apart in total.
            if (val$handler.pausePlayRetryCount < 2) {
                val$handler.pausePlayRetryCount++;
                val$handler.mHandler.postDelayed(this, 100);
            } else {
                val$handler.pausePlayRetryCount = 0;
            }
        }
    }
}
