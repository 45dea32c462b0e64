/*
 * Merges two optional LiveData sources into one MediatorLiveData whose value is recomputed by the
 * combiner whenever either source emits. A null source is simply never observed.
 */
package gs.video.proxy.util

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import tv.athena.klog.api.Logger

object LiveDataUtils {

    fun <T1, T2, R> combineLatest(source1: LiveData<T1>?,
                                  source2: LiveData<T2>?,
                                  combiner: Combiner<T1, T2, R>): LiveData<R> {
        val result = MediatorLiveData<R>()

        // The observers ignore the emitted value and read both sources' current values. Until the
        // other source holds a value, or when it is null, the combiner receives null for it.
        val combinerFunction = {
            result.value = combiner.apply(source1?.value, source2?.value)
        }

        if (null != source1) {
            result.addSource(source1, object : Observer<T1> {
                override fun onChanged(it: T1?) {
                    Logger.w("LiveDataUtils", "combinerFunction source1")
                    combinerFunction.invoke()
                }
            })
        }

        if (null != source2) {
            result.addSource(source2, object : Observer<T2> {
                override fun onChanged(it: T2?) {
                    Logger.w("LiveDataUtils", "combinerFunction source2")
                    combinerFunction.invoke()
                }
            })
        }

        return result
    }
}
