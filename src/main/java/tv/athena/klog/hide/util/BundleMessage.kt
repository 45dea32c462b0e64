/*
 * Holds the fields of one log request and keeps a shared free list of spent instances for reuse.
 * obtain pops the pool head or allocates a new object, and recycleUnchecked resets the fields and
 * pushes the object back. Both lock on the class object, so pool changes from several threads do
 * not interleave.
 */
package tv.athena.klog.hide.util

import tv.athena.klog.api.IKLogFlush

class BundleMessage {

    private val FLAG_IN_USE = 1
    private val MAX_POOL_SIZE = 50

    var what = 0
    var level = 0
    var tag = ""
    var fileName = ""
    var funcName = ""
    var msg = ""
    var line = 0
    var pid = 0
    var mid = 0L
    var tid = 0L
    var use = false
    var size = 0
    var namePrefix = ""
    var logDir = ""
    var mmapDir = ""
    var publicKey = ""
    var flushCallback: IKLogFlush? = null
    /**
     * Links pooled instances together; obtain clears it when handing an object out.
     */
    var next: BundleMessage? = null

    companion object {
        private var sPool: BundleMessage? = null
        private var sPoolSize = 0

        fun obtain(): BundleMessage {
            synchronized(BundleMessage::class.java) {
                // An empty pool falls through to a fresh allocation, so obtain never returns null.
                if (null != sPool) {
                    val m = sPool!!
                    sPool = m.next
                    m.next = null
                    sPoolSize--
                    return m
                }
                return BundleMessage()
            }
        }
    }

    fun recycleUnchecked() {
        level = 0
        tag = ""
        fileName = ""
        funcName = ""
        msg = ""
        line = 0
        pid = 0
        mid = 0
        tid = 0
        use = false
        size = 0
        namePrefix = ""
        logDir = ""
        mmapDir = ""
        publicKey = ""
        flushCallback = null
        synchronized(BundleMessage::class.java) {
            // When fifty instances are already pooled, the recycled object is not linked in and is
            // left to the garbage collector.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool
                sPool = this
                sPoolSize++
            }
        }
    }
}
