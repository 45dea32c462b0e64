package gs.template.common.launch.task.applicationio

import gs.template.common.launch.task.BaseTask
import gs.template.common.launch.task.Task

/**
 * A launch task run on the start's background thread.
 */
abstract class BaseApplicationIOTask : BaseTask() {
    override fun scheduler(): Int = Task.Scheduler.ApplicationIO
}
