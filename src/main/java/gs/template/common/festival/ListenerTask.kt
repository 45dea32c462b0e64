/*
 * Removes festival events from the calendar with the application context, on whichever thread runs
 * it. It then posts onComplete to the main thread, and a null listener gets no callback.
 */
package gs.template.common.festival

import com.ai.fly.settings.festival.IFestivalService
import gs.template.common.calendar2.CalendarManager
import gs.template.util.RuntimeContext
import gs.template.util.taskexecutor.YYTaskExecutor

internal class ListenerTask(private val listener: IFestivalService.ICompeleteListener?) : Runnable {
    override fun run() {
        // 移除节日数据
        CalendarManager.removeFestivalEvents(RuntimeContext.getApplicationContext())
        YYTaskExecutor.postToMainThread(object : Runnable {
            override fun run() {
                listener?.onComplete()
            }
        })
    }
}
