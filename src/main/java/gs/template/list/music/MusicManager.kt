package gs.template.list.music

import android.os.SystemClock

/**
 * Shared helpers of the music screens.
 */
class MusicManager {

    object Helper {
        private const val DOUBLE_CLICK_MS = 500L
        private var lastClickTime = 0L

        /**
         * True when the previous call was less than 500 ms ago (a second tap of a double tap).
         */
        @JvmStatic
        @Synchronized
        fun isFastDoubleClick(): Boolean {
            val now = SystemClock.elapsedRealtime()
            val fast = lastClickTime != 0L && now - lastClickTime < DOUBLE_CLICK_MS
            lastClickTime = now
            return fast
        }
    }
}
