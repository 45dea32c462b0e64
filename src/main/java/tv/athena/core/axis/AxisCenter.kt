/*
 * Lazily builds and caches one service instance per requested class. On the first request it loads
 * the class named by the canonical name plus "$$AxisBinder" and uses it as an AxisPointFactory to
 * build the instance. If the instance is an AxisLifecycle, init is called before it is stored for
 * later requests.
 */
package tv.athena.core.axis

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class AxisCenter {

    companion object {

        private val mCenter = ConcurrentHashMap<Class<*>, Any?>()

        /**
         * 根据接口来获取服务，首次获取时通过生成的 $$AxisBinder 创建并初始化
         * @param clazz 类或接口
         */

        fun <T> getAxisPoint(clazz: Class<T>) : T? {
            var targetMain = mCenter[clazz]
            if (targetMain == null) {
                // Locks per class so different services don't block each other; the recheck stops
                // two threads building the same one.
                synchronized(clazz) {
                    try {
                        targetMain = mCenter[clazz]
                        if (targetMain == null) {
                            val binder = Class.forName(clazz.canonicalName + "\$\$AxisBinder").newInstance()
                            targetMain = if (binder is AxisPointFactory<*>) (binder as AxisPointFactory<T>).buildAxisPoint(clazz) else null
                            if (targetMain is AxisLifecycle) {
                                (targetMain as AxisLifecycle).init()
                            }
                            // ConcurrentHashMap rejects null, so a null result throws here and
                            // ends in the catch.
                            mCenter[clazz] = targetMain
                        }
                    } catch (e: Exception) {
                        Log.e("AxisCenter", "newInstance Axis Service fail, $e")
                        // Failures are not cached, so the next call tries again.
                        return null
                    }
                }
            }
            return targetMain as T
        }
    }

}
