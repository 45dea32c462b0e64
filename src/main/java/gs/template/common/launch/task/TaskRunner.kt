package gs.template.common.launch.task

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import tv.athena.klog.api.Logger

/**
 * Runs launch tasks by their scheduler: [Task.Scheduler.ApplicationMain] ones at once on the calling
 * (main) thread, [Task.Scheduler.ApplicationIO] ones one after another on the start's background thread.
 */
object TaskRunner {
    private const val TAG = "TaskRunner"

    /** The start's background thread. */
    val io: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "launch-io") }

    fun start(context: Context, tasks: List<Task>) {
        tasks.filter { it.scheduler() == Task.Scheduler.ApplicationIO }
            .forEach { task -> io.execute { run(context, task) } }
        tasks.filter { it.scheduler() == Task.Scheduler.ApplicationMain }
            .forEach { task -> run(context, task) }
    }

    private fun run(context: Context, task: Task) {
        try {
            task.start(context)
            Logger.i(TAG, "${task.name()} done")
        } catch (t: Throwable) {
            Logger.e(TAG, "${task.name()} failed", t)
        }
    }
}
