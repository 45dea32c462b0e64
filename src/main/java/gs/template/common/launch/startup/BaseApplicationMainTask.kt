package gs.template.common.launch.startup

import gs.template.common.launch.task.BaseTask
import gs.template.common.launch.task.Task

/**
 * A launch task run on the main thread while the application starts.
 */
abstract class BaseApplicationMainTask : BaseTask() {
    override fun scheduler(): Int = Task.Scheduler.ApplicationMain
}
