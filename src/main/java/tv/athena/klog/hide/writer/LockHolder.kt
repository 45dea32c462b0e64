package tv.athena.klog.hide.writer

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * The lock and condition shared by LogWriter (signals a queued message) and WriteLogThread (waits).
 */
internal object LockHolder {
    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()
}
